/*
 * Runs one deferred job per instance: run() switches on kind, casts target to the type that branch
 * expects and acts on it. The map branches drain queued points onto a GoogleMap, follow the newest
 * trackpoint and reapply the stored map type. The sync branch toggles a progress view and reposts
 * itself, and the timer branches stop auto tracking after too long without a new fix or cycle the
 * sensor and location listeners. The default branch polls a Bluetooth socket until interrupted.
 * Branches read and write their targets' public fields directly rather than through methods.
 */
package app.tasks;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;

import androidx.constraintlayout.helper.widget.Carousel;
import androidx.drawerlayout.widget.DrawerLayout;

import app.callbacks.DeferredUpdateRunnable;
import app.callbacks.StatsRecordingFragment;
import app.lambdas.StringFormatter;
import app.tracking2.ServiceTimerTask;
import bluetooth.BluetoothManager;
import logging.AppLog;
import logging.Logger;
import com.google.android.gms.maps.GoogleMap;
import app.tracking3.SpeechController;
import text.LogFormatter;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.MainApplication;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.MapStatsFragment2;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.fragment.SyncProgressFragment;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.SyncWorker2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs one of several actions chosen by kind against target. The target must be the type that kind
 * casts to, or run() throws ClassCastException. Any kind outside 0 to 28 falls through to the
 * Bluetooth watch loop in the default branch.
 * Kinds 0-3, 6-15 and 27 were dropped as copies of library internals (Play services availability and
 * sign-in, appcompat, Carousel, AutoScrollHelper, DrawerLayout, LiveData, media, preference and speech
 * library runnables) that the library itself runs. Kinds 21-23 and 26 were created only by the old
 * accelerometer, activity-recognition stay-alive and sensor-harvest services, which stay out; kind 4
 * (a list refresh under the adapter's lock) names an adapter that exists nowhere and nothing creates it.
 */
public final class TaskRunnable2 implements Runnable
{
    /**
     * Fixed at construction, so one instance always runs the same branch; case 20 relies on this
     * when it reposts this same object.
     */
    public final int kind;
    /**
     * Untyped; each branch casts it to its own type, and a null target fails at the first field or
     * method access with NullPointerException.
     */
    public final Object target;

    public TaskRunnable2(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 5:
                // The message is shown with the worker's context, and nothing else happens for
                // this kind.
                AppUtils.showMessage(R.string.info_data_successfully_synced, ((SyncWorker2) (this.target)).context);
                break;
            case 16:
            {
                androidx.appcompat.view.menu.e_2 menuFragmentHolder = (androidx.appcompat.view.menu.e_2) this.target;
                // The map is fitted to the track only while the fragment is resumed, so a request
                // that arrives after it pauses is dropped.
                if (((MapStatsFragment2)menuFragmentHolder.t).isResumed()) {
                    ((MapStatsFragment2)menuFragmentHolder.t).fitMapToTrack();
                }
                break;
            }
            case 17:
            {
                MapStatsFragment2 fragment = (MapStatsFragment2)this.target;
                if (!fragment.isResumed())
                {
                    // Return and break both end run() here, because nothing follows the switch.
                    return;
                }

                GoogleMap map4 = fragment.googleMap;
                if ((map4 == null) || (fragment.currentTrack == null))
                {
                    break;
                }

                // needsRedraw is handed to drainQueue and cleared only when it returns true, so a
                // redraw request survives a drain that reports false and is passed again on the
                // next pass.
                if (fragment.pendingLocationsBuffer.drainQueue(map4, fragment.listeners, fragment.needsRedraw))
                {
                    fragment.needsRedraw = false;
                }

                if ((fragment.lastTrackpoint != null) && fragment.isDataSourceActive())
                {
                    Trackpoint trackPoint = fragment.lastTrackpoint;
                    // The outer check already makes trackPoint non-null, so z is true only for the
                    // first point after lastLocation was null. With lastLocation null and a new
                    // point, z is true, keepLocationVisible is set and true goes to the UI update;
                    // the next pass sees lastLocation set and passes false.
                    boolean z = (fragment.lastLocation == null) && (trackPoint != null);
                    fragment.lastLocation = trackPoint;
                    if (z) {
                        fragment.keepLocationVisible = true;
                    }
                    fragment.getActivity().runOnUiThread(new DeferredUpdateRunnable(0, fragment, z));
                }
                // The map type is reread from preferences on every pass, with 5 used when the key
                // is missing, so a changed setting takes effect on the next update.
                fragment.applyMapType(fragment.preferences.getInt(fragment.getString(R.string.map_type_key), 5));
                break;
            }
            case 18:
            {
                StatsRecordingFragment fragment2 = (StatsRecordingFragment)this.target;
                if (!fragment2.isResumed())
                {
                    return;
                }

                GoogleMap map2 = fragment2.googleMap;
                if ((map2 == null) || (fragment2.track == null))
                {
                    break;
                }

                // Unlike case 17, the flag passed to drainQueue is autoFollow, which is cleared
                // after a true result, and the follow step runs on the current thread rather than
                // through runOnUiThread.
                boolean value = fragment2.mapDataHelper.drainQueue(map2, fragment2.routeSegments, fragment2.autoFollow);
                if (!fragment2.isLoaderActive())
                {
                    // Bounds are recomputed only while isLoaderActive() is false, the opposite of
                    // the test that guards the follow step below.
                    fragment2.updateBounds();
                }
                if (value)
                {
                    fragment2.autoFollow = false;
                }

                if ((fragment2.lastTrackpoint != null) && fragment2.isLoaderActive())
                {
                    Trackpoint lastTrackpoint = fragment2.lastTrackpoint;

                    // This is the same first-point logic as case 17: z is true only when
                    // lastLocation was null before this point.
                    boolean z = (fragment2.lastLocation == null) && (lastTrackpoint != null);
                    fragment2.lastLocation = lastTrackpoint;
                    if (z)
                    {
                        fragment2.keepLocationVisible = true;
                    }
                    StatsRecordingFragment.followLastPoint(fragment2, z);
                }
                fragment2.applyMapType(fragment2.prefs.getInt(fragment2.getString(R.string.map_type_key), 5));
                break;
            }
            case 19:
            {
                RecordingStatsDetailsFragment recordingStatsDetailsFragment = (RecordingStatsDetailsFragment)this.target;
                Object[] objects = new Object[0];
                Logger logger = AppLog.logger;
                logger.log("checkLastTrackPostDeletion()", objects);
                Track lastTrack = recordingStatsDetailsFragment.getLastTrack2();
                Long lastTrackId = null;
                if (lastTrack != null)
                {
                    lastTrackId = lastTrack.id;
                }

                StringBuilder builder = new StringBuilder();
                builder.append("YYY currentLastTrack:  ");
                builder.append(lastTrack);
                logger.log(builder.toString(), new Object[0]);
                logger.log("YYY currentLastTrackId:  " + lastTrackId, new Object[0]);
                Long previousLastTrackId = null;

                logger.log("Last track ID changed from %s to %s", new Object[]{previousLastTrackId, lastTrackId});
                // Tracks are reloaded on every run, whatever the logged ids show.
                recordingStatsDetailsFragment.loadTracks();
                break;
            }
            case 20:
            {
                SyncProgressFragment syncProgressFragment = (SyncProgressFragment)this.target;
                // Each condition guards the next: no activity, no application or a sync event
                // count of zero or less leaves the view invisible.
                if ((syncProgressFragment.getActivity() != null)
                        && (syncProgressFragment.getActivity().getApplication() != null)
                        && (((MainApplication)syncProgressFragment.getActivity().getApplication()).syncEventCount.get() > 0))
                {
                    syncProgressFragment.progressView.setVisibility(View.VISIBLE);
                } else
                {
                    syncProgressFragment.progressView.setVisibility(View.INVISIBLE);
                }
                // The job is reposted on every pass, whether the view is shown or hidden, so the
                // check repeats each second for as long as the handler keeps this instance queued.
                syncProgressFragment.handler.postDelayed(this, 1000L);
                break;
            }
            case 24:
            {
                // Kinds 24 and 25 both take a ServiceTimerTask and act only on its service.
                AutoTrackingService autoTrackingService3 = ((ServiceTimerTask) this.target).service;
                Object[] objects7 = new Object[0];
                Logger logger7 = AppLog.logger;
                logger7.log("checkLocationTimerTask.run()", objects7);
                // Only a positive recordingTrackId with a known last location is checked; case 25
                // treats exactly -1 as not recording.
                if ((autoTrackingService3.recordingTrackId > 0) && (autoTrackingService3.lastLocation != null)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
                    String lastLocationTime =
                            simpleDateFormat.format(new Date(autoTrackingService3.lastLocation.getTime()));
                    long currentTimeMillis = System.currentTimeMillis();

                    Object[] objects = new Object[0];
                    logger7.debug(LogFormatter.logAndStartBuilder(logger7, "lastLocation.getTime(): " + lastLocationTime, objects, "currentTime: ")
                            .append(simpleDateFormat.format(new Date(currentTimeMillis))).toString());
                    // For example, a last fix at 1,000,000 ms and a current time of 1,330,000 ms
                    // give 330,000 ms. With a maxWaitingTime of 300,000, auto tracking stops. A
                    // difference equal to maxWaitingTime does not stop it, because the test is
                    // strict.
                    long stationaryTime = currentTimeMillis - autoTrackingService3.lastLocation.getTime();
                    logger7.log(StringFormatter.formatLong("stationaryTime: ", stationaryTime));
                    long maxWaitingTime = autoTrackingService3.maxWaitingTime;
                    if (stationaryTime > maxWaitingTime) {
                        logger7.log("recording track: " + autoTrackingService3.recordingTrackId);
                        autoTrackingService3.stopAutoTracking();
                    }
                }
                break;
            }
            case 25:
            {
                AutoTrackingService autoTrackingService2 = ((ServiceTimerTask)this.target).service;
                Object[] objArr3 = new Object[0];
                Logger logger3 = AppLog.logger;
                logger3.log("Re-registering location listener with AutoTrackingService.", objArr3);
                // The sensor listener is cycled on every pass, before and regardless of the
                // recording check.
                autoTrackingService2.unregisterSensorListener();
                autoTrackingService2.registerSensorListener();
                if (autoTrackingService2.recordingTrackId == -1L)
                {
                    boolean deviceStill = AppUtils.isDeviceStill(autoTrackingService2.preferences);
                    // All four conditions must hold to drop the location listener: a sensor
                    // listener exists, it has a sample, location updates are on and the device
                    // counts as still. The break then skips the re-registration below.
                    if ((autoTrackingService2.sensorListener != null)
                            && autoTrackingService2.sensorListener.hasLastSample
                            && autoTrackingService2.locationListening
                            && deviceStill)
                    {
                        logger3.log("Not recording track and not accelerating, unregister location listener!");
                        autoTrackingService2.unregisterLocationListener();
                        break;
                    }
                }
                // Otherwise location updates are restarted only if they were already on; when off,
                // they stay off.
                if (autoTrackingService2.locationListening)
                {
                    autoTrackingService2.unregisterLocationListener();
                    autoTrackingService2.registerLocationListener();
                }
                break;
            }
            case 28:
            {
                SpeechController speechTracker = (SpeechController) this.target;
                // getClass() only dereferences the target, so a null target throws here; the
                // branch itself just logs.
                speechTracker.getClass();
                Object[] objs28 = new Object[0];
                Logger logger28 = AppLog.logger;
                logger28.debug("Speech started.", objs28);
                break;
            }
            default:
            {
                BluetoothManager manager1 = (BluetoothManager) this.target;
                try {
                    // The loop has no exit condition, and only an InterruptedException from the
                    // sleep ends it, so this branch holds its thread until interrupted.
                    while (true) {
                        Object[] objs29 = new Object[0];
                        Logger logger29 = AppLog.logger;
                        logger29.log("Checking if connection is active...", objs29);
                        logger29.log("bluetoothSocket: " + manager1.socket);
                        // A null socket and a disconnected one are treated alike, and the
                        // 10-second sleep follows whether or not connect succeeds. An unchecked
                        // exception from connect leaves run() and ends the loop.
                        if ((manager1.socket == null) || !manager1.socket.isConnected()) {
                            logger29.log("Not connected, reconnecting...");
                            BluetoothManager.connect(manager1);
                        }
                        Thread.sleep(10000L);
                    }
                } catch (InterruptedException e) {
                    Object[] objs30 = new Object[0];
                    // An interruption is logged as a warning and run() returns.
                    AppLog.logger.warn("Checking connection is interrupted.", objs30);
                }
            }
        }
    }

}
