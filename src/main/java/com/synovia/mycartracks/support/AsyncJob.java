/*
 * Recomputes a stored track's total distance and maximum speed from its trackpoints on a
 * background thread, writes them back, and reports the outcome to the main thread. call() takes
 * the track id and the provider from the owning RepairTrackTask, walks consecutive point pairs,
 * and updates the track only when the track exists and the sum is not negative. Every taskType
 * value goes to the same repair branch. The Boolean result is both returned and posted to
 * RepairTrackTask.mainHandler wrapped in an AsyncTaskResult.
 */
package com.synovia.mycartracks.support;

import android.location.Location;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.model.Trackpoint;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The background part of RepairTrackTask. Task types 1 and 2 (deleting a car and its tracks for
 * CarsActivity / cars.CarsActivity2) were dropped: only those old vehicle lists, which stay out of
 * the build, create them.
 */
public final class AsyncJob implements Callable {
    public Object[] params;
    public final RepairTrackTask job;

    public AsyncJob(RepairTrackTask taskVar) {
        this.job = taskVar;
    }

    @Override
    public final Object call() {
        RepairTrackTask task = job;
        task.cancelled.set(true);
        // Priority 10 is Android's background thread priority, so the repair yields to UI work.
        android.os.Process.setThreadPriority(10);

        Object obj;
        switch (task.taskType) {
            default: // task type 0
                Void[] voidArr = (Void[]) params;
                FirebaseManager firebaseManager = (FirebaseManager) task.owner;
                long j = task.trackId;
                boolean zResult = false;
                // The owner's store is expected to be the concrete provider implementation; any
                // other type fails this cast, which the catch below does not cover.
                MyTracksProviderUtilsImpl myTracksProviderUtilsImpl = (MyTracksProviderUtilsImpl) firebaseManager.store;
                // The label lets a negative total leave the block without writing anything, so
                // zResult stays false.
                repair:
                try {
                    Track trackR = myTracksProviderUtilsImpl.getTrackById(j);
                    // A missing track is only logged and reported as false; storage is left
                    // untouched.
                    if (trackR == null) {
                        ej.d_2.a.c("Select track: " + j + " does not exists!");
                    } else {
                        ArrayList arrayListA = myTracksProviderUtilsImpl.getTrackpoints(j);
                        int iJ = 0;
                        double d = 0.0d;
                        double d2 = 0.0d;
                        Location location = null;
                        if (arrayListA != null && arrayListA.size() > 0) {
                            for (Object obj3 : arrayListA) {
                                Location location2 = (Trackpoint) obj3;
                                // The first point only seeds the previous location, so N points
                                // give N-1 segments, and a single point gives a distance of 0.
                                if (iJ == 0) {
                                    iJ++;
                                    location = location2;
                                } else {
                                    double latitude = ((Location) location).getLatitude();
                                    double latitude2 = location2.getLatitude();
                                    double longitude = ((Location) location).getLongitude();
                                    double longitude2 = location2.getLongitude();
                                    double altitude = ((Location) location).getAltitude();
                                    double altitude2 = location2.getAltitude();
                                    // haversine distance between consecutive points, combined with the altitude difference
                                    double halfLatDelta = ((latitude2 - latitude) * 3.141592653589793d) / 180.0d / 2.0d;
                                    double halfLonDelta = ((longitude2 - longitude) * 3.141592653589793d) / 180.0d / 2.0d;
                                    double haversine = (Math.sin(halfLonDelta) * (Math.sin(halfLonDelta) * (Math.cos((latitude2 * 3.141592653589793d) / 180.0d) * Math.cos((latitude * 3.141592653589793d) / 180.0d)))) + (Math.sin(halfLatDelta) * Math.sin(halfLatDelta));
                                    // Uses an Earth radius of 6371 km expressed in metres, so the
                                    // distances summed into d are in metres.
                                    double dSqrt = Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0d - haversine)) * 2.0d * 6371.0d * 1000.0d;
                                    // Combines the ground distance and the altitude difference as
                                    // the sides of a right triangle. Example: 111.19 m of ground
                                    // and a 10 m climb give about 111.64 m.
                                    double dSqrt2 = Math.sqrt(Math.pow(altitude - altitude2, 2.0d) + Math.pow(dSqrt, 2.0d));
                                    ej.d_2.a.a("tempDistance: " + dSqrt2);
                                    d += dSqrt2;
                                    // The first point's speed is never compared, so maxSpeed is
                                    // the highest speed among the second and later points, with a
                                    // floor of 0.
                                    if (location2.getSpeed() > d2) {
                                        d2 = location2.getSpeed();
                                    }
                                    iJ++;
                                    location = location2;
                                }
                            }
                            // A negative total leaves the stored stats unchanged and the result
                            // false.
                            if (d < 0.0d) {
                                ej.d_2.a.a("Incorrect total distance: " + d + "!");
                                break repair;
                            }
                        } else {
                            // A null or empty point list still updates the track, with a distance
                            // and a maximum speed of 0.
                            d2 = 0.0d;
                            d = 0.0d;
                        }
                        logging.AppLog.logger.debug("previous total distance: " + trackR.stats.totalDistance);
                        ej.d_2.a.a("new total distance: " + d);
                        trackR.stats.totalDistance = d;
                        trackR.stats.maxSpeed = d2;
                        // The sync status is reset to 0 together with the new stats in the same
                        // update.
                        trackR.syncStatus = 0;
                        myTracksProviderUtilsImpl.updateTrack(trackR);
                        zResult = true;
                    }
                } catch (Exception e) {
                    // Any exception during lookup, calculation or update is logged, and the result
                    // stays false.
                    ej.d_2.a.d(e, "Failed to repair selected track: " + j + ", using previous calculated data!", new Object[0]);
                }
                obj = zResult;
                break;
        }
        // Message code 1 is posted on every path, including failures, before the value is returned
        // to the executor.
        RepairTrackTask.mainHandler.obtainMessage(1, new AsyncTaskResult(task, obj)).sendToTarget();
        return obj;
    }
}
