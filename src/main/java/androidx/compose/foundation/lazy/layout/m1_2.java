package androidx.compose.foundation.lazy.layout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.util.Log;

import androidx.appcompat.widget.g4_2;
import androidx.compose.runtime.x2_2;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.transition.Transition;

import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.EnhancedIntentService;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.AutoRecordingSettingsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.PlanUpgradeActivity;
import com.synovia.mycartracks.activity.RecordingSettingsActivity2;
import com.synovia.mycartracks.activity.WebViewActivity;
import com.synovia.mycartracks.fragment.PlanUpgradeMessageFragment;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.DateFormats;
import com.synovia.mycartracks.support.ExportTask;
import com.synovia.mycartracks.support.MillisCallback;
import com.synovia.mycartracks.support.UserSessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class m1_2 implements x2_2, lc.e_2, Observer, h8.b_2, g8.e_2, e4.a_2, kd.a_2, ta.e_2, ta.c_2, androidx.preference.n_2, MillisCallback, ta.j_2, m3.j_2 {
    public final Object primary;
    public final Object secondary;
    // Selects which callback body runs.
    public final int kind;

    public m1_2(int i, Object primary, Object secondary) {
        this.kind = i;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void onCancel() {
        Transition transition = (Transition) this.primary;
        androidx.fragment.app.c_2 c2 = (androidx.fragment.app.c_2) this.secondary;
        // d() is called on the transition before the stored runnable runs.
        transition.d();
        c2.run();
    }

    @Override
    public void onChanged(Object object) {
        switch (this.kind) {
            case 3: {
                PlanUpgradeMessageFragment fragment = (PlanUpgradeMessageFragment) this.primary;
                Context context = (Context) this.secondary;
                x6.j0_2 workInfo = (x6.j0_2) object;
                if (workInfo != null) {
                    x6.i0_2 state = workInfo.b;
                    // Only states for which a() holds are handled. Other states are ignored, and a
                    // null value is ignored too.
                    if (state.a()) {
                        // SUCCEEDED opens the returned link. Any other handled state shows an
                        // error toast.
                        if (state.equals(x6.i0_2.SUCCEEDED)) {
                            String linkUrl = workInfo.d.e("linkUrl");
                            String message = a3.s_2.q("linkUrl: ", linkUrl);
                            logging.Logger logger = logging.AppLog.logger;
                            logger.debug(message, new Object[0]);
                            try {
                                Uri uri = Uri.parse(linkUrl).buildUpon()
                                        .appendQueryParameter("utm_source", "mct_android")
                                        .appendQueryParameter("utm_medium", "plan_upgrade_card")
                                        .appendQueryParameter("utm_campaign", "free_users").build();
                                logger.debug("updatedUrl: " + uri.toString());
                                fragment.startActivity(new Intent("android.intent.action.VIEW", uri));
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                AppUtils.showMessage(context, fragment.getString(R.string.no_browser_to_open_page));
                            }
                            // Runs after the try block in either case, so the card is hidden even
                            // when no browser could open the link.
                            fragment.parentView.setVisibility(8);
                            fragment.setCardVisible2(false);
                        } else {
                            AppUtils.showMessage(R.string.plan_upgrade_error, context);
                        }
                    }
                }
                return;
            }
            case 13: {
                OnlineTrackingSettingsActivity activity = (OnlineTrackingSettingsActivity) this.primary;
                Context context = (Context) this.secondary;
                x6.j0_2 workInfo = (x6.j0_2) object;
                if (workInfo != null) {
                    x6.i0_2 state = workInfo.b;
                    if (state.a()) {
                        if (state.equals(x6.i0_2.SUCCEEDED)) {
                            String linkUrl = workInfo.d.e("linkUrl");
                            String message = a3.s_2.q("linkUrl: ", linkUrl);
                            logging.Logger logger = logging.AppLog.logger;
                            logger.debug(message, new Object[0]);
                            try {
                                Uri uri = Uri.parse(linkUrl).buildUpon()
                                        .appendQueryParameter("utm_source", "mct_android")
                                        .appendQueryParameter("utm_medium", "plan_upgrade_settings")
                                        .appendQueryParameter("utm_campaign", "free_users").build();
                                logger.debug("updatedUrl: " + uri.toString());
                                activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                AppUtils.showMessage(context, activity.getString(R.string.no_browser_to_open_page));
                            }
                        } else {
                            AppUtils.showMessage(context, context.getString(R.string.plan_upgrade_error));
                        }
                    }
                }
                return;
            }
            default: {
                PlanUpgradeActivity planUpgradeActivity = (PlanUpgradeActivity) this.primary;
                String email = (String) this.secondary;
                x6.j0_2 workInfo = (x6.j0_2) object;
                if (workInfo != null) {
                    x6.i0_2 state = workInfo.b;
                    if (state.a()) {
                        if (state.equals(x6.i0_2.SUCCEEDED)) {
                            String linkUrl = workInfo.d.e("linkUrl");
                            String message = a3.s_2.q("linkUrl: ", linkUrl);
                            logging.AppLog.logger.debug(message, new Object[0]);
                            // The status is hidden before the web view starts. On failure it is
                            // hidden after the toast.
                            planUpgradeActivity.setStatusVisible(false);
                            try {
                                boolean fromNotification = planUpgradeActivity.getIntent()
                                        .getBooleanExtra("from_notification", false);
                                String registrationId = UserSessionManager.getInstance(planUpgradeActivity)
                                        .getSavedRegistrationId(planUpgradeActivity);
                                String language = Locale.getDefault().getLanguage();
                                Uri uri = Uri.parse(linkUrl).buildUpon()
                                        .appendQueryParameter("utm_source", "mct_android")
                                        .appendQueryParameter("utm_medium",
                                                fromNotification ? "plan_upgrade_notification" : "plan_upgrade_screen")
                                        .appendQueryParameter("utm_campaign", "free_users")
                                        .appendQueryParameter("uid", Uri.encode(registrationId))
                                        .appendQueryParameter("ue", email)
                                        .appendQueryParameter("hh", "1").appendQueryParameter("mav", "1")
                                        .appendQueryParameter("lang", language).build();
                                Intent intent = new Intent(planUpgradeActivity, WebViewActivity.class);
                                intent.putExtra("extra_url", uri.toString());
                                intent.putExtra("extra_title", planUpgradeActivity.getString(R.string.upgrade_your_plan));
                                planUpgradeActivity.startActivity(intent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                AppUtils.showMessage(planUpgradeActivity, planUpgradeActivity.getString(R.string.no_browser_to_open_page));
                            }
                            // The activity finishes after a success even if opening the page
                            // failed.
                            planUpgradeActivity.finish();
                        } else {
                            AppUtils.showMessage(planUpgradeActivity, planUpgradeActivity.getString(R.string.plan_upgrade_error));
                            planUpgradeActivity.setStatusVisible(false);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onComplete(ta.k_2 task) {
        switch (this.kind) {
            case 9: {
                EnhancedIntentService enhancedIntentService = (EnhancedIntentService) this.primary;
                Intent intent = (Intent) this.secondary;
                enhancedIntentService.a(intent);
                return;
            }
            default: {
                MainActivity3 mainActivity3 = (MainActivity3) this.primary;
                com.google.android.play.core.review.c_2 reviewManager = (com.google.android.play.core.review.c_2) this.secondary;
                // The review dialog is only launched when the request task succeeded. Otherwise
                // the exception is logged.
                if (task.j()) {
                    reviewManager.a(mainActivity3, (ReviewInfo) task.h()).b(new lc.p_2(17));
                } else {
                    Exception exception = task.g();
                    logging.AppLog.logger.error(exception, "Unable to show in-app rate dialog!", new Object[0]);
                }
                return;
            }
        }
    }

    @Override
    public ta.k_2 then(Object object) {
        vd.d_2 cache = (vd.d_2) this.primary;
        vd.e_2 container = (vd.e_2) this.secondary;
        // The cache field is written while holding the cache's own lock, so a concurrent reader
        // sees either the old value or the new one.
        synchronized (cache) {
            cache.c = si.l_2.I(container);
        }
        return si.l_2.I(container);
    }

    // Stores the outcome of a fetch in the shared metadata.
    private Object recordFetchStatus(ta.k_2 task) {
        vd.h handler = (vd.h) this.primary;
        Date fetchTime = (Date) this.secondary;
        if (task.j()) {
            vd.k_2 metadata = handler.g;
            // Each write is made while holding metadata.b, so status updates are serialized.
            synchronized (metadata.b) {
                // A successful fetch stores status -1 together with the fetch time. Failures store
                // only a status: 2 for ud.e_2, 1 for any other exception.
                metadata.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", fetchTime.getTime()).apply();
                return task;
            }
        }
        Exception exception = task.g();
        // A task that failed without an exception leaves the stored fetch status unchanged.
        if (exception == null) {
            return task;
        }
        if (exception instanceof ud.e_2) {
            vd.k_2 metadata = handler.g;
            synchronized (metadata.b) {
                metadata.a.edit().putInt("last_fetch_status", 2).apply();
                return task;
            }
        }
        vd.k_2 metadata = handler.g;
        synchronized (metadata.b) {
            metadata.a.edit().putInt("last_fetch_status", 1).apply();
            return task;
        }
    }

    @Override
    public Object then(ta.k_2 task) {
        switch (this.kind) {
            case 10: {
                rd.i_2 requests = (rd.i_2) this.primary;
                String key = (String) this.secondary;
                synchronized (requests) {
                    ((q.e_2) requests.b).remove(key);
                }
                return task;
            }
            case 19: {
                recordFetchStatus(task);
                return task;
            }
            case 20:
                return ((vd.h) this.primary).c(task, 0L, (HashMap) this.secondary);
            default: {
                vd.m_2 client = (vd.m_2) this.primary;
                ta.t_2 connectionTask = (ta.t_2) this.secondary;
                Integer responseCode = null;
                HttpURLConnection connection = null;
                try {
                    if (!connectionTask.j()) {
                        // A failed connection task becomes an IOException, so it is logged in the
                        // catch and the finally block still decides whether to retry.
                        throw new IOException(connectionTask.g());
                    }
                    synchronized (client) {
                        // Set only while a connection is being opened or read, and cleared in
                        // finally on every path.
                        client.b = true;
                    }
                    connection = (HttpURLConnection) connectionTask.h();
                    responseCode = connection.getResponseCode();
                    // Only a 200 response resets the counters and starts reading the stream.
                    if (responseCode == 200) {
                        synchronized (client) {
                            client.c = 8;
                        }
                        client.o.d(0, vd.k_2.f);
                        client.j(connection).e();
                    }
                } catch (IOException iOException) {
                    Log.d("FirebaseRemoteConfig", "Exception connecting to real-time RC backend. Retrying the connection...", iOException);
                } finally {
                    vd.m_2.b(connection);
                    synchronized (client) {
                        client.b = false;
                    }
                    // Without a response code the connection is always retried.
                    boolean retryable = responseCode == null || vd.m_2.d(responseCode);
                    if (retryable) {
                        long currentTimeMillis = System.currentTimeMillis();
                        client.k(new Date(currentTimeMillis));
                    }
                    // Only a response that is neither retryable nor 200 takes the error path. A
                    // 200 or a retryable code takes the other path.
                    if (!retryable && responseCode != 200) {
                        String message = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d", responseCode);
                        if (responseCode == 403) {
                            message = vd.m_2.f(connection.getErrorStream());
                        }
                        new ud.f_2(responseCode, 0, message);
                        client.g();
                    } else {
                        client.h();
                    }
                }
                return si.l_2.I(null);
            }
        }
    }

    @Override
    public boolean c() {
        o1_2 throttler = (o1_2) this.primary;
        b_2 backoff = (b_2) this.secondary;
        // Once q is true, later calls skip the recomputation and keep returning true.
        if (!throttler.q) {
            throttler.j();
            // The new delay is stored back into backoff.a before it is used, so the next call
            // starts from it.
            long delay = backoff.a = b_2.a(throttler.o, backoff.a);
            throttler.q = !throttler.i(throttler.n, delay + backoff.b);
        }
        return throttler.q;
    }

    @Override
    public void accept(long l) {
        com.synovia.mycartracks.activity.ScheduleTimePickerListener listener = (com.synovia.mycartracks.activity.ScheduleTimePickerListener) this.primary;
        SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
        String message = a3.s_2.q("formattedDatetime: ", DateFormats.DATE_TIME_FORMAT.format(Long.valueOf(l)));
        logging.Logger logger = logging.AppLog.logger;
        logger.debug(message, new Object[0]);
        logger.debug("setting schedule in time: " + l);
        nd.e_2.v(sharedPreferences, "preference_schedule_in_time", l);
        AppUtils.updateScheduleInTimeAndDay(listener.host.getContext());
    }

    @Override
    public Object b(wc.b_2 registry) {
        switch (this.kind) {
            case 1: {
                String sectionName = (String) this.primary;
                lc.b_2 component = (lc.b_2) this.secondary;
                try {
                    // endSection runs in finally, so the trace section is closed even if creating
                    // the component throws.
                    Trace.beginSection(sectionName);
                    return component.f.b(registry);
                } finally {
                    Trace.endSection();
                }
            }
            default: {
                String libraryName = (String) this.primary;
                a3.o0_2 extractor = (a3.o0_2) this.secondary;
                Context context = (Context) registry.a(Context.class);
                String value;
                switch (extractor.s) {
                    case 13: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        // A null ApplicationInfo yields an empty value instead of failing.
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        value = "";
                        break;
                    }
                    case 14: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.minSdkVersion);
                            break;
                        }
                        value = "";
                        break;
                    }
                    case 15: {
                        int n = Build.VERSION.SDK_INT;
                        // Checks run in a fixed order and the first match wins: tv, then watch,
                        // then auto, then embedded. A device matching none yields an empty string.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                        } else if (n >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                        } else {
                            value = "";
                        }
                        break;
                    }
                    default: {
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        // When no installer is recorded, the value is an empty string.
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                        value = "";
                        break;
                    }
                }
                return new td.a_2(libraryName, value);
            }
        }
    }

    @Override
    public Object apply(Object object) {
        g8.g_2 store = (g8.g_2) this.primary;
        z7.i_2 transportContext = (z7.i_2) this.secondary;
        SQLiteDatabase database = (SQLiteDatabase) object;
        g8.a_2 config = store.v;
        // Fills one batch of at most config.b events. The context's own priority is queried first,
        // then every other priority in enum order, each asked only for the room still left. For
        // example, with config.b = 200 and 150 events found first, the next priority is asked for
        // at most 50. The loop stops once nothing is left.
        ArrayList events = store.i(database, transportContext, config.b);
        for (w7.d_2 priority : w7.d_2.values()) {
            // Skips the priority that the first query already covered, so its events are not added
            // twice.
            if (priority == transportContext.c) continue;
            int remaining = config.b - events.size();
            if (remaining <= 0) break;
            events.addAll(store.i(database, transportContext.b(priority), remaining));
        }
        HashMap metadataById = new HashMap();
        // Builds the id list for the metadata query. Events with ids 3, 7 and 9 give "event_id IN
        // (3,7,9)". With no events the clause is "event_id IN ()", which SQLite accepts and which
        // matches no row.
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); ++i) {
            builder.append(((g8.b_2) events.get(i)).a);
            if (i < events.size() - 1) {
                builder.append(',');
            }
        }
        builder.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, builder.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Groups metadata rows by event id, so one event can carry several name/value
                // pairs.
                Set set = (Set) metadataById.get(id);
                if (set == null) {
                    set = new HashSet();
                    metadataById.put(id, set);
                }
                set.add(new g8.f_2(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            g8.b_2 event = (g8.b_2) iterator.next();
            long id = event.a;
            // Events without metadata stay in the list unchanged.
            if (!metadataById.containsKey(id)) continue;
            g4_2 payloadBuilder = event.c.c();
            for (g8.f_2 metadataEntry : (Set<g8.f_2>) metadataById.get(id)) {
                payloadBuilder.a(metadataEntry.a, metadataEntry.b);
            }
            z7.h payload = payloadBuilder.c();
            // Replaced in place through the iterator, so the batch keeps its order and size.
            iterator.set(new g8.b_2(id, event.b, payload));
        }
        return events;
    }

    @Override
    public void g(kd.b_2 provider) {
        kd.a_2 first = (kd.a_2) this.primary;
        kd.a_2 second = (kd.a_2) this.secondary;
        // Both receive the same provider, first before second.
        first.g(provider);
        second.g(provider);
    }

    @Override
    public Object e() {
        switch (this.kind) {
            case 4: {
                f8.j_2 uploader = (f8.j_2) this.primary;
                Iterable events = (Iterable) this.secondary;
                g8.g_2 store = (g8.g_2) (g8.d_2) uploader.c;
                // No statement is compiled when the batch is empty.
                if (events.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + g8.g_2.q(events);
                    store.d().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                f8.j_2 uploader = (f8.j_2) this.primary;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.secondary).entrySet()) {
                    g8.c_2 clientHealth = (g8.c_2) uploader.i;
                    // The Integer count is widened to long before it is recorded.
                    long count = ((Integer) entry.getValue()).intValue();
                    String logSource = (String) entry.getKey();
                    ((g8.g_2) clientHealth).m(count, c8.c_2.INVALID_PAYLOD, logSource);
                }
                return null;
            }
        }
    }

    @Override
    public Object h(m3.i_2 completer) {
        switch (this.kind) {
            case 22: {
                Executor executor = (Executor) this.primary;
                g7.n_2 work = (g7.n_2) this.secondary;
                // The flag is created and hooked to cancellation before the task is queued, so a
                // cancellation that arrives before the task runs is still seen.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                x6.q_2 cancelCallback = new x6.q_2(atomicBoolean, 0);
                x6.l_2 directExecutor = x6.l_2.INSTANCE;
                m3.h cancellation = completer.c;
                // With no cancellation hook on the completer, no callback is registered and the
                // task runs without one.
                if (cancellation != null) {
                    // The direct executor runs the callback on the cancelling thread.
                    cancellation.a(cancelCallback, directExecutor);
                }
                executor.execute(new ExportTask(atomicBoolean, completer, work, 10));
                return "setForegroundAsync";
            }
            default: {
                Executor executor = (Executor) this.primary;
                Function0 block = (Function0) this.secondary;
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                x6.q_2 cancelCallback = new x6.q_2(atomicBoolean, 1);
                x6.l_2 directExecutor = x6.l_2.INSTANCE;
                m3.h cancellation = completer.c;
                if (cancellation != null) {
                    cancellation.a(cancelCallback, directExecutor);
                }
                executor.execute(new ExportTask(atomicBoolean, completer, block, 11));
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public boolean j(Preference preference, Object object) {
        switch (this.kind) {
            default: {
                RecordingSettingsActivity2.RecordingSettingsFragment recordingSettingsFragment = (RecordingSettingsActivity2.RecordingSettingsFragment) this.primary;
                SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
                Object[] args = {(Boolean) object};
                logging.AppLog.logger.debug("activityRecognitionPreference.onPreferenceChange(): %s", args);
                // The broadcast is sent only when activity recognition is enabled and the mode is
                // "move". The check reads the stored preferences, not the new value passed in
                // object.
                if (AppUtils.isActivityRecognitionBatterySave(sharedPreferences) && "move".equals(AppUtils.getAutoRecordingAction(sharedPreferences))) {
                    Context context = recordingSettingsFragment.getContext();
                    Intent intent = new Intent(context, AutoTrackingReceiver.class);
                    intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
                    context.sendBroadcast(intent);
                }
                // Always true, so the preference change is always accepted.
                return true;
            }
            case 11: {
                AutoRecordingSettingsActivity.AutoRecordingPreferenceFragment autoRecordingPreferenceFragment = (AutoRecordingSettingsActivity.AutoRecordingPreferenceFragment) this.primary;
                SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
                Object[] args = {(Boolean) object};
                logging.AppLog.logger.debug("activityRecognitionPreference.onPreferenceChange(): %s", args);
                if (AppUtils.isActivityRecognitionBatterySave(sharedPreferences) && "move".equals(AppUtils.getAutoRecordingAction(sharedPreferences))) {
                    Context context = autoRecordingPreferenceFragment.getContext();
                    Intent intent = new Intent(context, AutoTrackingReceiver.class);
                    intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
                    context.sendBroadcast(intent);
                }
                return true;
            }
        }
    }
}
