package common;

import com.synovia.mycartracks.service.v2.TrackRecording2Service;
import com.synovia.mycartracks.worker.TrackingChecklistIssueNotificationWorker;

import logging.AppLog;

/**
 * Background work of a service, chosen by kind. Kind 19: TrackRecording2Service, after each start
 * command, renews the tracking-checklist checks (periodic and one now), as AutoTrackingReceiver
 * does after it starts an auto-recording service.
 */
public final class ServiceTask implements Runnable {
    public final Object target;
    public final int kind;

    public ServiceTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 19:
            default:
                TrackRecording2Service service = (TrackRecording2Service) target;
                AppLog.logger.debug("Tracking checklist check after start command.");
                TrackingChecklistIssueNotificationWorker.schedulePeriodicCheck(service, service.preferences);
                TrackingChecklistIssueNotificationWorker.enqueueOneTimeCheck(service, service.preferences);
                break;
        }
    }
}
