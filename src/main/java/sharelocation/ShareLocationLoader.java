/*
 * Loads the user's location sharings from the server in the background and caches the last
 * delivered list. loadInBackground posts the user email and turns each returned entry whose car
 * exists locally into a StatusRecord. It then sorts the list and returns it after a one-second
 * pause. deliverResult stores the list in results. onStartLoading resends that cache at once and
 * starts a new load only when the content has changed or nothing is cached. carStore, preferences
 * and activity must all be set before the first load, because loadInBackground reads all three.
 */
package sharelocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import provider.StatusRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.sync.ServerSync;

import logging.AppLog;

import androidx.loader.content.AsyncTaskLoader;

import sorting.SwitchComparator;

public final class ShareLocationLoader
        extends AsyncTaskLoader<List> {

    public ShareLocationLoader(Context context) {
        super(context);
    }

    @Override
    public final void deliverResult(List list) {
        results = list;
        super.deliverResult(list);
    }

    @Override
    public final List loadInBackground() {
        // The request body is a JSON object with the user email under the key "ue".
        final String email = AppUtils.getUserEmail(preferences);

        Context context = activity;

        ArrayList<StatusRecord> list;
        list = new ArrayList<>();

        try {
            final JSONObject json = new JSONObject();
            json.put("ue", email);

            String url = "https://www.tracker.example/shareLocationServlet";
            JSONObject jsonResults = ServerSync.postJson(url, json);
            // A missing code is only logged here; the later getInt on code then throws and sends
            // control to the catch block.
            if (!jsonResults.has("code")) {
                Object[] objects;
                objects = new Object[0];
                AppLog.logger.warn("Result does not contains response code!", objects);
            }

            if (jsonResults.has("sl")) {
                JSONArray sl = jsonResults.getJSONArray("sl");

                if (sl != null) {
                    // Each entry supplies the id idl, the expiry esl, the car server id scisl and
                    // the note usl; a missing key throws and ends the loop, and entries already
                    // added are kept.
                    for (int i = 0; i < sl.length(); i++) {
                        JSONObject slItem = sl.getJSONObject(i);
                        final long id = slItem.getLong("idl");
                        final long expires = slItem.getLong("esl");
                        final long carId = slItem.getLong("scisl");
                        final String note = slItem.getString("usl");

                        Car car;
                        // Entries whose car server id has no local car are logged and skipped.
                        car = carStore.getCarByServerId(carId);

                        if (car == null) {
                            final StringBuilder message = new StringBuilder();
                            message.append("Car with server id: ")
                                    .append(carId)
                                    .append(" not exists. Skip!");

                            Object[] objects;
                            objects = new Object[0];
                            AppLog.logger.debug(message.toString(), objects);
                        } else {
                            final StatusRecord sharing;

                            sharing = new StatusRecord();
                            sharing.id = id;
                            // The expiry is kept in startTime and the car server id in endTime;
                            // ShareMenuListener later passes endTime to ShareLocationTask.
                            sharing.startTime = expires;
                            sharing.note = note;
                            sharing.endTime = carId;
                            sharing.count = car.year;

                            StringBuilder builder = new StringBuilder();
                            // The name is the brand, followed by " - " and the model when the
                            // model is not empty: brand A with an empty model gives "A", and with
                            // model B gives "A - B".
                            builder.append(car.brand)
                                    .append(!TextUtils.isEmpty(car.model) ? " - " + car.model : "");
                            String name = builder.toString();

                            sharing.name = name;
                            list.add(sharing);
                        }
                    }
                }
            }

            int resultCode = jsonResults.getInt("code");
            Object[] objects;
            objects = new Object[0];
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Share location response code: ").append(q1_2.v(q1_2.a(resultCode)));
            AppLog.logger.info(stringBuilder.toString(), objects);
        } catch (final Exception localException) {

            final Object[] objects;
            objects = new Object[0];
            AppLog.logger.error(localException, "Unable to send share location request to server!", objects);

            AppUtils.showMessage(1,
                    context,
                    context.getString(R.string.share_location_load_problem));

        }
        Collections.sort(list, new SwitchComparator(16));
        try {
            // If the pause is interrupted, the list is still returned.
            Thread.sleep(1000L);
            return list;
        } catch (InterruptedException e) {
            return list;
        }
    }

    @Override
    public final void onStopLoading() {
    }

    @Override
    public final void onStartLoading() {
        if (results != null) {
            results = results;
            super.deliverResult(results);
        }
        final boolean abandon;

        // The content-changed flag is taken (cleared and kept as processing). A new load starts if
        // it was set or nothing is cached.
        abandon = takeContentChanged();
        if (abandon || results == null) {
            forceLoad();
        }
    }

    public List results;
    public MyTracksProviderUtilsImpl carStore;
    public SharedPreferences preferences;

    public ShareLocationActivity activity;
}
