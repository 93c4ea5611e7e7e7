/*
 * Serves the recording service's remote interface as a local Binder: it decodes each transaction
 * code by hand from the Parcel and calls into the service it holds. Each handled call first checks
 * the interface token, then asks isCallerInSameProcess, which throws when no service is attached
 * and otherwise compares process ids. Calls from other processes still get an empty success reply
 * with default results such as -1 or 0. Liveness and the result of unlinkToDeath depend only on
 * whether the service field is set.
 */
package app.recording;

import app.lambdas.StringFormatter;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.material.datepicker.d_2;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;

import logging.AppLog;

// Binder of the track recording service; the service only acts on calls
// coming from its own process.
public final class TrackRecordingBinder extends Binder implements IInterface {

    /**
     * Holds at most one recipient: linkToDeath replaces it, and unlinkToDeath clears it.
     */
    public IBinder.DeathRecipient deathRecipient;
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Setting this to null detaches the binder. isBinderAlive then turns false, and every handled
     * transaction except the descriptor query throws IllegalStateException.
     */
    public TrackRecording2Service service;

    @Override
    final public IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean pingBinder() {
        return isBinderAlive();
    }

    @Override
    public final boolean isBinderAlive() {
        boolean z = true;
        if (service == null) {
            z = false;
        }
        return z;
    }

    @Override
    public final void linkToDeath(IBinder.DeathRecipient deathRecipient2, int i) {
        // The flags argument is ignored, and a later call overwrites the earlier recipient.
        deathRecipient = deathRecipient2;
    }

    @Override
    public final boolean unlinkToDeath(IBinder.DeathRecipient deathRecipient2, int i) {
        // Returns false once the service is detached, even if a recipient is still stored; the
        // given recipient is never compared with the stored one.
        if (!isBinderAlive()) {
            return false;
        }
        deathRecipient = null;
        return true;
    }

    public final boolean isCallerInSameProcess() {
        if (service == null)
            throw new IllegalStateException("The track recording service has been detached!");
        else
            return Process.myPid() == Binder.getCallingPid();
    }

    @Override
    public final boolean onTransact(int code, Parcel source, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // insertTrackPoint()
            case 12:
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                // A leading int of 0 means no location was sent, and null is then passed on to the
                // listener.
                Location locFromIBinder = source.readInt() != 0 ? Location.CREATOR.createFromParcel(source) : null;

                AppLog.logger.info("XXX ServiceBinder.insertTrackPoint()");
                if (isCallerInSameProcess()) {
                    service.locationListener.onLocationChanged(locFromIBinder);
                }
                reply.writeNoException();
                return true;
            case 1: {
                // startGps()
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.startGps()");
                // The GPS starts only for an in-process caller while no track is recording.
                if (!isCallerInSameProcess() || service.isRecording()) {
                } else {
                    service.startGps2();
                }
                reply.writeNoException();
                return true;
            }
            case 2: {
                // stopGps()
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.stopGps()");
                // This uses the same condition as startGps, so stopGps2(true) runs only while no
                // track is recording; during a recording the call does nothing.
                if (!isCallerInSameProcess() || service.isRecording()) {
                } else {
                    service.stopGps2(true);
                }
                reply.writeNoException();
                return true;
            }
            case 3: {
                // startNewTrack()
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.startNewTrack()");
                // Callers outside this process receive -1 instead of a new track id.
                long trackId = -1L;
                if (isCallerInSameProcess()) {
                    trackId = service.startNewTrack2();
                }
                reply.writeNoException();
                reply.writeLong(trackId);
                return true;
            }
            case 4: {
                // pauseCurrentTrack()
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.pauseCurrentTrack()");
                if (isCallerInSameProcess()) {
                    AppLog.logger.info("XXX pauseCurrentTrack()");
                    if (service.isRecording()) {
                        Track track = service.trackProvider.getTrackById(service.recordingTrackId);
                        if (track != null) {
                            // The last known location is written first, passed with the track's
                            // last trackpoint, so it lands in the track before the pause marker.
                            service.insertLocation2(track, service.lastLocation, service.getLastTrackpoint(track.id));
                            // A point with an out-of-range latitude marks the pause.
                            Location pauseLocation = new Location("gps");
                            pauseLocation.setLongitude(0.0);
                            pauseLocation.setLatitude(100.0);
                            pauseLocation.setTime(System.currentTimeMillis());
                            service.insertLocation2(track, pauseLocation, null);
                        }
                        AppLog.logger.info(StringFormatter.format("XXX endRecording(), trackId: ", service.recordingTrackId));
                        service.lastLocation = null;
                        service.stopGps2(false);
                    } else {
                        AppLog.logger.info("Ignore pauseCurrentTrack. Not recording or paused.");
                    }
                }
                reply.writeNoException();
                return true;
            }
            case 5: {
                // resumeCurrentTrack()
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.resumeCurrentTrack()");
                if (isCallerInSameProcess()) {
                    AppLog.logger.info("XXX resumeCurrentTrack()");
                    // No resume happens here: an in-process call only writes two log lines, and
                    // the reply carries no result.
                    AppLog.logger.info("Ignore resumeCurrentTrack. Not recording or not paused.");
                }
                reply.writeNoException();
                return true;
            }
            case 6: {
                // endCurrentTrack()
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.endCurrentTrack()");
                if (isCallerInSameProcess()) {
                    service.endCurrentTrack2();
                }
                reply.writeNoException();
                return true;
            }
            case 7: {
                // isRecording()
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.isRecording()");
                // Writes 1 only for an in-process caller while recording, and 0 in every other
                // case.
                int recording = 0;
                if (isCallerInSameProcess()) {
                    if (service.isRecording()) {
                        recording = 1;
                    }
                }
                reply.writeNoException();
                reply.writeInt(recording);
                return true;
            }
            case 8: {
                // isPaused(); the service never reports a paused track.
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                AppLog.logger.info("XXX ServiceBinder.isPaused()");
                // The result is unused, but the call still throws IllegalStateException when the
                // service is detached.
                isCallerInSameProcess();
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }
            case 9: {
                // Id of the recording track.
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                // Stays -1 for callers from other processes; otherwise it is the service's current
                // recordingTrackId as stored.
                long trackId = -1L;
                if (isCallerInSameProcess()) {
                    trackId = service.recordingTrackId;
                }
                reply.writeNoException();
                reply.writeLong(trackId);
                return true;
            }
            case 10: {
                // Total time of the current trip statistics, updated to now.
                source.enforceInterface("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                // Stays 0 for other processes or when no trip statistics builder exists.
                long j = 0;
                if (isCallerInSameProcess()) {
                    d_2 tripStatsBuilder = service.tripStatsBuilder;
                    if (tripStatsBuilder != null) {
                        // Writes now into stopTime and now minus startTime into totalTime before building. For
                        // example, startTime = 1000 and now = 61000 give totalTime = 60000.
                        long now = System.currentTimeMillis();
                        TripStatistics tripStatistics = (TripStatistics) tripStatsBuilder.b;
                        // tripStatistics is the object the builder references, so setting stopTime
                        // and totalTime here changes it in place, and the new stop time remains
                        // after this query.
                        tripStatistics.stopTime = now;
                        tripStatistics.totalTime = now - tripStatistics.startTime;
                        j = tripStatsBuilder.b().totalTime;
                    }
                }
                reply.writeNoException();
                reply.writeLong(j);
                return true;
            }
            // Matches IBinder.INTERFACE_TRANSACTION: it replies with the interface descriptor
            // string and writes no exception header.
            case 1598968902: {
                reply.writeString("com.synovia.mycartracks.service.v2.ITrackRecording2Service");
                return true;
            }
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, source, reply, flags);
        }
    }
}
