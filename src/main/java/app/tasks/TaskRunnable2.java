package app.tasks;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;

import androidx.constraintlayout.helper.widget.Carousel;
import androidx.drawerlayout.widget.DrawerLayout;

import api.GoogleApiClientBuilder;
import app.callbacks.DeferredUpdateRunnable;
import app.callbacks.StatsRecordingFragment;
import app.lambdas.StringFormatter;
import app.tracking2.AccelerometerCheckTask;
import app.tracking2.ServiceTimerTask;
import bluetooth.BluetoothManager;
import logging.AppLog;
import logging.Logger;
import com.google.android.gms.maps.GoogleMap;
import recognition.ActivityApi;
import app.tracking3.SpeechController;
import strings.Builders;
import text.LogFormatter;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.MainApplication;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.MapStatsFragment2;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.fragment.SyncProgressFragment;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.service.AccelerometerAutoTrackingService;
import com.synovia.mycartracks.service.ActivitRecognitionStayAliveService;
import com.synovia.mycartracks.service.AutoTracking2Service;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.service.SensorHarvestService;
import com.synovia.mycartracks.support.ActivityRecognitionRegistrar;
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
 * library runnables) that the library itself runs.
 */
public final class TaskRunnable2 implements Runnable
{
    public final int kind;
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
            case 4:
            {
                TrackListAdapter trackListAdapter = (TrackListAdapter) this.target;
                // The return inside try still runs the finally block, so the lock is released on
                // every path, including when refreshList throws.
                trackListAdapter.lock.lock();
                try {
                    TrackListAdapter.refreshList(trackListAdapter);
                    return;
                } finally {
                    trackListAdapter.lock.unlock();
                }
            }
            case 5:
                AppUtils.showMessage(R.string.info_data_successfully_synced, ((SyncWorker2) (this.target)).context);
                break;
            case 16:
            {
                androidx.appcompat.view.menu.e_2 menuFragmentHolder = (androidx.appcompat.view.menu.e_2) this.target;
                // The map is fitted only while the fragment is resumed. Otherwise the call is
                // dropped.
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
                    return;
                }

                GoogleMap map4 = fragment.googleMap;
                if ((map4 == null) || (fragment.currentTrack == null))
                {
                    break;
                }

                // needsRedraw is cleared only when drawPending returns true. A false result leaves
                // it set for the next pass.
                if (fragment.pendingLocationsBuffer.drainQueue(map4, fragment.listeners, fragment.needsRedraw))
                {
                    fragment.needsRedraw = false;
                }

                if ((fragment.lastTrackpoint != null) && fragment.isDataSourceActive())
                {
                    Trackpoint trackPoint = fragment.lastTrackpoint;
                    // z is true only for the first trackpoint seen while lastLocation is null.
                    // Only that point forces keepLocationVisible.
                    boolean z = (fragment.lastLocation == null) && (trackPoint != null);
                    fragment.lastLocation = trackPoint;
                    if (z) {
                        fragment.keepLocationVisible = true;
                    }
                    // The follow-up is posted to the UI thread with z, so it knows whether this
                    // was the first point.
                    fragment.getActivity().runOnUiThread(new DeferredUpdateRunnable(0, fragment, z));
                }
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

                boolean value = fragment2.mapDataHelper.drainQueue(map2, fragment2.routeSegments, fragment2.autoFollow);
                // Bounds are recomputed only while the loader is inactive.
                if (!fragment2.isLoaderActive())
                {
                    fragment2.updateBounds();
                }
                if (value)
                {
                    // autoFollow is cleared only after drawPending returns true.
                    fragment2.autoFollow = false;
                }

                if ((fragment2.lastTrackpoint != null) && fragment2.isLoaderActive())
                {
                    Trackpoint lastTrackpoint = fragment2.lastTrackpoint;

                    // Same first-point rule as kind 17, except that followLastPoint2 is called
                    // directly instead of being posted.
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
                recordingStatsDetailsFragment.loadTracks();
                break;
            }
            case 20:
            {
                SyncProgressFragment syncProgressFragment = (SyncProgressFragment)this.target;
                // The progress view is shown while at least one sync event is counted. INVISIBLE
                // keeps its layout space, so nothing shifts when it toggles.
                if ((syncProgressFragment.getActivity() != null)
                        && (syncProgressFragment.getActivity().getApplication() != null)
                        && (((MainApplication)syncProgressFragment.getActivity().getApplication()).syncEventCount.get() > 0))
                {
                    syncProgressFragment.progressView.setVisibility(View.VISIBLE);
                } else
                {
                    syncProgressFragment.progressView.setVisibility(View.INVISIBLE);
                }
                // Reposts itself every 1000 ms without end. Stopping it requires removing this
                // runnable from the handler.
                syncProgressFragment.handler.postDelayed(this, 1000L);
                break;
            }
            case 21:
            {
                AccelerometerCheckTask accelerometerCheckTask = (AccelerometerCheckTask)this.target;
                Object[] objects4 = new Object[0];
                Logger logger4 = AppLog.logger;
                logger4.log("Re-registering sensor listener with AccelermeterAutoTrackingService.", objects4);

                AccelerometerAutoTrackingService accelerometerAutoTrackingService = accelerometerCheckTask.service;
                SensorManager sensorManager = accelerometerAutoTrackingService.sensorManager;
                if (sensorManager == null)
                {
                     logger4.error("AutoTrackingService: Do not have any sensor manager.");
                } else {
                    // The listener is unregistered before re-registering, so it is not registered
                    // twice. Registration is attempted even when sensorManager is null.
                    sensorManager.unregisterListener(accelerometerAutoTrackingService);
                    logger4.log("Location listener now unregistered w/ AutoTrackingService.");
                }

                accelerometerCheckTask.service.registerSensorListener();
                break;
            }
            case 22:
            {
                AccelerometerCheckTask accelerometerCheckTask2 = (AccelerometerCheckTask) this.target;
                Object[] objects3 = new Object[0];
                Logger logger3 = AppLog.logger;
                logger3.log("checkLocationTimerTask.run()", objects3);
                AccelerometerAutoTrackingService accelerometerAutoTrackingService2 = accelerometerCheckTask2.service;
                // This check applies only while a track is recording (id > 0) and a sensor time
                // exists.
                if ((accelerometerAutoTrackingService2.recordingTrackId > 0) && (accelerometerAutoTrackingService2.lastSensorTime != null)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
                    String lastUpdate = dateFormat.format(new Date(accelerometerCheckTask2.service.lastSensorTime));
                    long currentTimeMillis = System.currentTimeMillis();
                    Object[] objects5 = new Object[0];
                    logger3.debug(LogFormatter.logAndStartBuilder(logger3, "lastUpdate: " + lastUpdate, objects5, "currentTime: ")
                            .append(dateFormat.format(new Date(currentTimeMillis))).toString());
                    long stationaryTime = currentTimeMillis - accelerometerCheckTask2.service.lastSensorTime;
                    logger3.log(StringFormatter.formatLong("stationaryTime: ", stationaryTime));
                    long maxWaitingTime = accelerometerAutoTrackingService2.maxWaitingTime;
                    // The comparison is strict. Example: last sensor event 60000 ms ago with
                    // maxWaitingTime 45000 stops recording; exactly 45000 does not.
                    if (stationaryTime > maxWaitingTime) {
                        logger3.log("recording track: " + accelerometerAutoTrackingService2.recordingTrackId);
                        accelerometerAutoTrackingService2.stopRecording();
                    }
                }
                break;
            }
            case 23:
            {
                ActivitRecognitionStayAliveService activitRecognitionStayAliveService = (ActivitRecognitionStayAliveService)this.target;
                String autoTrackingMode = AppUtils.getAutoTrackingMode(activitRecognitionStayAliveService.preferences);
                Class<?> serviceClass = AutoTrackingService.class;

                // Unknown modes, and "move" with on-move disabled, fall back to
                // AutoTrackingService.
                if ("move".equals(autoTrackingMode)) {
                    serviceClass = AppUtils.isActivityRecognitionBatterySave(activitRecognitionStayAliveService.preferences) ? AutoTracking2Service.class : AutoTrackingService.class;
                } else {
                    if ("charger".equals(autoTrackingMode)) {
                        serviceClass = ChargerAutoTrackingService.class;
                    }
                    else if ("bluetooth".equals(autoTrackingMode)) {
                        serviceClass = BluetoothAutoTrackingService.class;
                    }
                }
                boolean activityRecognitionEnabled = AppUtils.isActivityRecognitionEnabled(activitRecognitionStayAliveService.preferences);
                boolean onMode = AppUtils.isActivityRecognitionBatterySave(activitRecognitionStayAliveService.preferences);
                // serviceClass can only be AutoTracking2Service when mode is "move" and on-move is
                // enabled. Activity recognition must also be enabled; in every other case the
                // service stops itself.
                if (activityRecognitionEnabled && (serviceClass == AutoTracking2Service.class) && onMode)
                {
                    Context applicationContext = activitRecognitionStayAliveService.getApplicationContext();
                    // The registrar is created lazily once and kept in a static field. Its
                    // application context is captured on first creation only.
                    if (ActivityRecognitionRegistrar.instance == null)
                    {
                        ActivityRecognitionRegistrar activityRecognitionRegistrar = new ActivityRecognitionRegistrar();
                        activityRecognitionRegistrar.listeners = new HashSet();
                        Object[] objects1 = new Object[0];
                        AppLog.logger.log("ActivityRecognitionRequester()", objects1);
                        activityRecognitionRegistrar.context = applicationContext;
                        ActivityRecognitionRegistrar.instance = activityRecognitionRegistrar;
                    }
                    ActivityRecognitionRegistrar activityRecognitionRegistrar2 = ActivityRecognitionRegistrar.instance;
                    activityRecognitionRegistrar2.getClass();

                    Logger logger1 = AppLog.logger;
                    logger1.log("connectGoogleApiClient()", new Object[0]);
                    synchronized (activityRecognitionRegistrar2.listeners)
                    {
                        HashSet listenersSet = activityRecognitionRegistrar2.listeners;
                        if ((listenersSet != null) && (listenersSet.size() > 0))
                        {
                            Iterator iterator = activityRecognitionRegistrar2.listeners.iterator();
                            if (iterator.hasNext())
                            {
                                if (iterator.next() == null)
                                {
                                    throw null;
                                }

                                throw new ClassCastException();
                            }
                        }

                    }
                    logger1.log("buildGoogleApiClient()");
                    logger1.log("Building the Google Api Client");
                    // A new client is built and connected on every run. The registrar is added as
                    // both the connection callback and the failure listener.
                    GoogleApiClientBuilder googleApiClientBuilder = new GoogleApiClientBuilder(activityRecognitionRegistrar2.context);
                    googleApiClientBuilder.connectionCallbacks.add(activityRecognitionRegistrar2);
                    googleApiClientBuilder.connectionFailedListeners.add(activityRecognitionRegistrar2);
                    googleApiClientBuilder.addApi(ActivityApi.API);
                    activityRecognitionRegistrar2.client = googleApiClientBuilder.build();
                    activityRecognitionRegistrar2.client.connect();
                }
                else
                {
                    Object[] objects1 = new Object[0];
                    AppLog.logger.warn("Stop this service, auto tracking mode is not 'on move' or si not enabled or activity recognition is disabled", objects1);
                    activitRecognitionStayAliveService.stopSelf();
                }
                break;
            }
            case 24:
            {
                AutoTrackingService autoTrackingService3 = ((ServiceTimerTask) this.target).service;
                Object[] objects7 = new Object[0];
                Logger logger7 = AppLog.logger;
                logger7.log("checkLocationTimerTask.run()", objects7);
                // Same rule as kind 22, except that stationary time is measured from the last
                // location fix and stopAutoTracking is called.
                if ((autoTrackingService3.recordingTrackId > 0) && (autoTrackingService3.lastLocation != null)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
                    String lastLocationTime =
                            simpleDateFormat.format(new Date(autoTrackingService3.lastLocation.getTime()));
                    long currentTimeMillis = System.currentTimeMillis();

                    Object[] objects = new Object[0];
                    logger7.debug(LogFormatter.logAndStartBuilder(logger7, "lastLocation.getTime(): " + lastLocationTime, objects, "currentTime: ")
                            .append(simpleDateFormat.format(new Date(currentTimeMillis))).toString());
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
                autoTrackingService2.unregisterSensorListener();
                // The sensor listener is always re-registered, unregistering first to avoid a
                // double registration.
                autoTrackingService2.registerSensorListener();
                // When not recording (id -1) and the device is still, with a sensor sample already
                // taken, location updates are dropped and not re-registered.
                if (autoTrackingService2.recordingTrackId == -1L)
                {
                    boolean deviceStill = AppUtils.isDeviceStill(autoTrackingService2.preferences);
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
                // The location listener is re-registered only if it was already listening, so this
                // never starts location updates.
                if (autoTrackingService2.locationListening)
                {
                    autoTrackingService2.unregisterLocationListener();
                    autoTrackingService2.registerLocationListener();
                }
                break;
            }
            case 26:
            {
                Object[] objArr2 = new Object[0];
                Logger logger2 = AppLog.logger;
                logger2.log("checkCountersRunnable.run()", objArr2);
                SensorHarvestService sensorHarvestService = (SensorHarvestService) this.target;
                // Harvesting ends only when all three counters are at least 100.
                if ((sensorHarvestService.walkingCount >= 100)
                        && (sensorHarvestService.inVehicleCount >= 100)
                        && (sensorHarvestService.stillCount >= 100)) {
                    logger2.log("All counters reached MAX values! Send harvested data and kill the service.");
                    // The writers are closed before zipping so the files hold everything written.
                    sensorHarvestService.closeWriters();
                    String absolutePath = sensorHarvestService.getApplicationContext().getCacheDir().getAbsolutePath();
                    String pathToFile = absolutePath + "/is-data";
                    logger2.log(StringFormatter.formatPair(">>> dirAbsolutePath: ", pathToFile));
                    String zipFile = LogFormatter.appendAll(new StringBuilder().append(pathToFile).append("/"),
                            sensorHarvestService.harvestDirName, ".zip");
                    // The archive is <cache>/is-data/<harvestDirName>.zip. An existing archive is
                    // kept rather than rebuilt.
                    if (!new File(zipFile).exists()) {
                        String testFolder = LogFormatter.appendAll(Builders.of(pathToFile, "/"),
                                sensorHarvestService.harvestDirName, "/");
                        File sourceDirectory = new File(testFolder);
                        try {
                            FileOutputStream fos = new FileOutputStream(zipFile);
                            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
                            // A plain file becomes a single entry named after its last path
                            // segment. A directory is added through zipDirectory, which gets the
                            // length of the parent path.
                            if (!sourceDirectory.isDirectory()) {
                                byte[] buffer = new byte[2048];
                                FileInputStream fis = new FileInputStream(testFolder);
                                BufferedInputStream origin = new BufferedInputStream(fis, 2048);
                                String[] parts = testFolder.split("/");
                                String entryName = parts.length == 0 ? "" : parts[parts.length - 1];
                                ZipEntry entry = new ZipEntry(entryName);
                                zos.putNextEntry(entry);
                                int count;
                                while ((count = origin.read(buffer, 0, 2048)) != -1) {
                                    zos.write(buffer, 0, count);
                                }
                            } else {
                                SensorHarvestService.zipDirectory(zos, sourceDirectory, sourceDirectory.getParent().length());
                            }
                            zos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        File outboxFile = new File(pathToFile + "/" + sensorHarvestService.harvestDirName + ".zip");
                        HashMap<String, String> headerParams = new HashMap<>();
                    } catch (Exception e) {
                        Object[] objArr5 = new Object[0];
                        logger2.error(e, "Unable to send file to server!", objArr5);
                    }
                }
                break;
            }
            case 28:
            {
                SpeechController speechTracker = (SpeechController) this.target;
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
                    // Loops until interrupted. Every 10000 ms it reconnects when the socket is
                    // null or not connected.
                    while (true) {
                        Object[] objs29 = new Object[0];
                        Logger logger29 = AppLog.logger;
                        logger29.log("Checking if connection is active...", objs29);
                        logger29.log("bluetoothSocket: " + manager1.socket);
                        if ((manager1.socket == null) || !manager1.socket.isConnected()) {
                            logger29.log("Not connected, reconnecting...");
                            BluetoothManager.connect(manager1);
                        }
                        Thread.sleep(10000L);
                    }
                } catch (InterruptedException e) {
                    Object[] objs30 = new Object[0];
                    AppLog.logger.warn("Checking connection is interrupted.", objs30);
                }
            }
        }
    }

}
