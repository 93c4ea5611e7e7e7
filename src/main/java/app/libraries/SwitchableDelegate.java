package app.libraries;

import app.tasks.e_2;
import app.tasks.p_2;
import app.tasks.t0_2;
import app.tasks.t_2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.u0_2;
import androidx.appcompat.view.menu.m_2;
import androidx.appcompat.view.menu.o_2;
import androidx.appcompat.view.menu.q_2;
import androidx.appcompat.widget.g2;
import androidx.compose.runtime.m1_2;
import androidx.compose.runtime.q3_2;

import c9.f_2;
import c9.j_2;
import c9.l0_2;

import app.callbacks.DeferredUpdateRunnable;
import app.callbacks.CallbackRef;
import app.callbacks.MainUiTask;
import app.callbacks.StatsMapFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.k_2;
import com.google.android.material.navigation.NavigationBarView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AlertCardView;
import com.synovia.mycartracks.fragment.JobMapFragment;
import com.synovia.mycartracks.fragment.MapStatsFragment2;
import com.synovia.mycartracks.service.AutoTracking2Service;
import com.synovia.mycartracks.support.AppUtils;

import de.r_2;

import app.logging.AppLog;
import logging.Logger;

import app.mycartracks.provider.n_2;

import j4.v_2;
import j4.z1_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

import ta.g_2;
import ta.h;
import ta.l_2;

import va.i_2;

/**
 * Each interface method casts target to the type that method expects, so an instance must only be
 * used through the interface matching its target. Only p and e check the type field.
 */
public final class SwitchableDelegate implements b8.b_2, t0_2, m_2, g2, e_2, a9.m_2, h, ja.a_2, i_2, k_2, v_2, xa.e_2, g_2, p_2, n_2 {

    public static volatile SwitchableDelegate instance;

    public final int type;

    public Object target;

    /**
     * The flag is not read, and target stays null until it is assigned.
     */
    public SwitchableDelegate(int type, boolean flag) {
        this.type = type;
    }

    private void ignorePanel(final o_2 menu) {

    }

    @Override
    public void b() {
        JobMapFragment fragment = (JobMapFragment) this.target;
        // Locale.ENGLISH keeps '.' as the decimal separator, so the coordinates are not written
        // with commas in other locales.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", fragment.latitude, fragment.longitude, fragment.address);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // First tries the Maps activity explicitly, then any VIEW handler for the URI, and finally
        // shows a long toast if nothing can open it.
        try {
            fragment.startActivity(intent);
            return;
        } catch (ActivityNotFoundException unused) {
            try {
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
            } catch (ActivityNotFoundException unused2) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.google_maps_missing), 1).show();
            }
        }
    }

    @Override
    public void f(Object obj) {
        Object[] objArr = new Object[0];
        AppLog.logger.log("setupGeofence.onSuccess()", objArr);
        AppUtils appUtils = (AppUtils) this.target;
        if (appUtils != null) {
            appUtils.onGeofenceSetupSuccess();
        }
    }

    @Override
    public void a(z8.o_2 status) {
        l_2 taskCompletionSource = (l_2) this.target;
        ec.b_2.H((Status) status, null, taskCompletionSource);
    }

    @Override
    public void onCanceled() {
        j_2 callbacks = (j_2) this.target;
        try {
            // A RemoteException is swallowed, so cancellation is best effort and never reported.
            ba.a_2 proxy = (l0_2) callbacks;
            Parcel parcel = proxy.H();
            try {
                // one-way call to the remote service
                proxy.g.transact(2, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (RemoteException unused) {
        }
    }

    @Override
    public void v(ConnectionResult connectionResult) {
        t_2 task = (t_2) this.target;
        // Every write to task.p or task.q happens under task.r, so the three callbacks never
        // interleave.
        task.r.lock();
        try {
            task.p = connectionResult;
            t_2.m(task);
        } finally {
            task.r.unlock();
        }
    }

    @Override
    public void m(Bundle bundle) {
        t_2 task = (t_2) this.target;
        task.r.lock();
        try {
            task.p = ConnectionResult.w;
            t_2.m(task);
        } finally {
            task.r.unlock();
        }
    }

    @Override
    public void l(int i) {
        t_2 task = (t_2) this.target;
        Lock lock = task.r;
        lock.lock();
        try {
            // Calls alternate: one call sets q and forwards i to task.i, and the next clears q and
            // calls t_2.l.
            if (task.q) {
                task.q = false;
                t_2.l(task, i);
                return;
            }
            task.q = true;
            task.i.a(i);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Any failure, checked or not, is rethrown unchanged through rethrow.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        try {
            f_2 client = (e9.c_2) obj;
            l_2 completionSource = (l_2) obj2;
            ba.a_2 service = (e9.a_2) client.w();
            Parcelable telemetry = (TelemetryData) this.target;
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.h);
            int ignored = x9.a_2.a;
            // presence flag followed by the parcelable itself
            if (telemetry == null) {
                // An int 0/1 presence flag precedes the parcelable, so the receiver can tell null
                // from a value.
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                telemetry.writeToParcel(parcel, 0);
            }
            try {
                service.g.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            // Completes right after the one-way send, not when the remote side has processed the
            // data.
            completionSource.b(null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Object w() {
        // Target must be a parameterized type whose first argument is a concrete class. For
        // example, EnumMap<Color, V> yields new EnumMap(Color.class), while a raw EnumMap, a
        // wildcard or a type variable raises r_2.
        Type type2 = (Type) this.target;
        if (type2 instanceof ParameterizedType) {
            Type type3 = ((ParameterizedType) type2).getActualTypeArguments()[0];
            if (type3 instanceof Class) {
                return new EnumMap((Class) type3);
            }
            throw new r_2("Invalid EnumMap type: " + type2.toString(), 6);
        }
        throw new r_2("Invalid EnumMap type: " + type2.toString(), 6);
    }

    @Override
    public void p(o_2 menu) {
        Object target2 = this.target;
        if (this.type != 5) {
            return;
        }
        u0_2 actionBar = (u0_2) target2;
        Window.Callback callback = actionBar.b;
        // The same panel id is used to close the menu when the overflow is showing and to open it
        // otherwise. Opening happens only if onPreparePanel agrees.
        if (actionBar.a.a.isOverflowMenuShowing()) {
            callback.onPanelClosed(108, menu);
        } else if (callback.onPreparePanel(0, (View) null, menu)) {
            callback.onMenuOpened(108, menu);
        }
    }

    @Override
    public z1_2 onApplyWindowInsets(View view, z1_2 insets) {
        com.google.android.material.snackbar.f_2 snackbarLayout = (com.google.android.material.snackbar.f_2) this.target;
        // The insets are returned unconsumed, so views further down still receive them.
        snackbarLayout.m = insets.a();
        snackbarLayout.n = insets.b();
        snackbarLayout.o = insets.c();
        snackbarLayout.e();
        return insets;
    }

    @Override
    public int getWidth() {
        return ((ExtendedFloatingActionButton) this.target).getCollapsedSize();
    }

    @Override
    public int getHeight() {
        return ((ExtendedFloatingActionButton) this.target).getCollapsedSize();
    }

    @Override
    public ViewGroup.LayoutParams h() {
        ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) this.target;
        return new ViewGroup.LayoutParams(fab.getCollapsedSize(), fab.getCollapsedSize());
    }

    @Override
    public int j() {
        return ((ExtendedFloatingActionButton) this.target).getCollapsedPadding();
    }

    @Override
    public int d() {
        return ((ExtendedFloatingActionButton) this.target).getCollapsedPadding();
    }

    public q3_2 createState() {
        y4.j_2 compat = y4.j_2.a();
        // When c() is 1 a fixed state is returned. Otherwise the state starts at false and is
        // handed with this to d3.h registered on compat.
        if (compat.c() == 1) {
            return new d3.l_2(true);
        }

        m1_2 state = androidx.compose.runtime.l_2.n(Boolean.FALSE);
        compat.h(new d3.h(state, this));
        return state;
    }

    public synchronized a9.n_2 getClient() {
        return (a9.n_2) this.target;
    }

    @Override
    public void c(o_2 menu, q_2 item) {
        androidx.appcompat.view.menu.i_2 popup = (androidx.appcompat.view.menu.i_2) this.target;
        // The null token drops every pending callback on y, not only those for this menu.
        popup.y.removeCallbacksAndMessages((Object) null);
        int size = popup.A.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (menu == ((androidx.appcompat.view.menu.h) popup.A.get(i)).b) {
                break;
            } else {
                i++;
            }
        }
        // If the menu is not in A, nothing is posted. If it is the last entry, next is null.
        if (i != -1) {
            int i2 = i + 1;
            androidx.appcompat.view.menu.h next = i2 < popup.A.size() ? (androidx.appcompat.view.menu.h) popup.A.get(i2) : null;
            // Posting with menu as the token lets i() cancel exactly this delayed task, which runs
            // 200 ms later.
            popup.y.postAtTime(new androidx.appcompat.view.menu.g_2(this, next, item, menu, 0), menu, SystemClock.uptimeMillis() + 200);
        }
    }

    @Override
    public boolean e(o_2 menu, MenuItem menuItem) {
        // Returns true only when a listener exists and its b rejects the item. A missing listener
        // counts as false.
        if (this.type == 5) {
            return false;
        }
        NavigationBarView navigationBarView = (NavigationBarView) this.target;
        if (navigationBarView.selectedListener == null || navigationBarView.selectedListener.b(menuItem)) {
            return false;
        }
        return true;
    }

    public long clampVelocity(long j) {
        f2.b_2 tracker = (f2.b_2) this.target;
        // A negated comparison also catches NaN, not just zero or negative components.
        if (!(h3.q_2.b(j) > 0.0F) || !(h3.q_2.c(j) > 0.0F)) {
            h2.a_2.b("maximumVelocity should be a positive value. You specified=" + h3.q_2.f(j));
        }
        return si.l_2.g(tracker.a.b(h3.q_2.b(j)), tracker.b.b(h3.q_2.c(j)));
    }

    @Override
    public void g(Object obj) {
        CallbackRef ref = (CallbackRef) obj;
        Location location2 = (Location) this.target;

        int i = ref.code;
        // ref.code selects the receiver: 0 for MapStatsFragment2, 1 for StatsMapFragment, and any
        // other value for AutoTracking2Service.
        if (i == 0) {
            MapStatsFragment2 fragment = (MapStatsFragment2) ref.callbacks;
            if (fragment.isResumed()) {
                // True only for the first non-null fix after lastLocation was null. Updates are
                // dropped while the fragment is not resumed.
                boolean isFirstLocation = fragment.lastLocation == null && location2 != null;
                fragment.lastLocation = location2;
                fragment.getActivity().runOnUiThread(new DeferredUpdateRunnable(0, fragment, isFirstLocation));
            }
        } else if (i != 1) {
            AutoTracking2Service service = (AutoTracking2Service) ref.callbacks;
            Object[] objArr = new Object[0];
            Logger logger = AppLog.logger;
            logger.log("LocationListener.onLocationChanged()", objArr);
            if (location2 == null) {
                logger.warn("Anomaly, location is null! Skip processing");
                return;
            }
            logger.log(">>>>>>>>>>> LOCATION: " + location2.getLatitude() + "/" + location2.getLongitude() + " SPEED: " + location2.getSpeed() + " ACCURACCY: " + location2.getAccuracy());
            // A larger accuracy value means a worse fix, so fixes above minRequiredAccuracy are
            // discarded before touching any state.
            if (location2.getAccuracy() > service.minRequiredAccuracy) {
                logger.log("Bad accuracy: " + location2.getAccuracy() + ". Not using!");
                return;
            }
            // The fix time is replaced with wall-clock arrival time, so elapsed-time checks
            // measure when fixes were received.
            location2.setTime(System.currentTimeMillis());
            service.speedHistory.add(location2);
            if (service.recordingTrackId > 0) {
                if (service.lastLocation != null && service.averageSpeed() < service.minMovingSpeed) {
                    // Slow fixes return early without updating lastLocation, so elapsed time
                    // counts from the last fix before slowing. For example, a fix at T followed by
                    // slow ones at T+60 s and T+120 s all measure from T, stopping once the gap
                    // reaches maxWaitingTime in milliseconds.
                    long time = location2.getTime() - service.lastLocation.getTime();
                    if (time >= service.maxWaitingTime) {
                        logger.log(a3.s_2.o("Stoping track, stationary/walking time for: ", time));
                        service.stopAutoTracking();
                    } else {
                        return;
                    }
                }
            } else {
                logger.log("Not recording track");
                // Starts only when average speed strictly exceeds minMovingSpeed. A stop above
                // still falls through to record and publish this fix.
                if (service.averageSpeed() > service.minMovingSpeed) {
                    service.startAutoTracking(true);
                }
            }
            service.lastLocation = location2;
            service.locationUpdates.l(location2);

        } else {
            StatsMapFragment statsFragment = (StatsMapFragment) ref.callbacks;
            if (statsFragment.isResumed()) {
                boolean isFirstLocation2 = statsFragment.lastLocation == null && location2 != null;
                statsFragment.lastLocation = location2;
                statsFragment.runOnMain(new MainUiTask(0, ref, isFirstLocation2));
            }
        }
    }

    @Override
    public void n(View view) {
        AlertCardView alertCardView = (AlertCardView) this.target;
        alertCardView.onAlertMarkerDismiss(AlertCardView.getMatchTrackAlertOf(alertCardView));
    }

    @Override
    public void o(int i) {
    }

    @Override
    public void i(o_2 menu, MenuItem menuItem) {
        ((androidx.appcompat.view.menu.i_2) this.target).y.removeCallbacksAndMessages(menu);
    }

    @Override
    public Object get() {
        Context context = (Context) ((b8.c_2) this.target).s;
        return new a3.p_2(context, new tb.f_2(16), new id.e_2(16), 1);
    }

    public SwitchableDelegate(int i) {
        this.type = i;
        switch (i) {
            case 27:
                this.target = new f2.b_2();
                return;
            default:
                this.target = new HashSet();
                return;
        }
    }

    public SwitchableDelegate(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns normally. Callers write "throw rethrow(...)" only so their own control
        // flow ends.
        throw (T) thrown;
    }
}
