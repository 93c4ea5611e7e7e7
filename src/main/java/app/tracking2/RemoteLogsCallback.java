/*
 * On success, logs, schedules the next remote-logs job from the service's context, then tells the
 * scheduler the current job is done without asking for a reschedule.
 */
package app.tracking2;

import android.app.job.JobParameters;

import app.log.AppLog;

import com.synovia.mycartracks.service.RemoteLogsJobService;

public final class RemoteLogsCallback {
    public final RemoteLogsJobService service;
    public final JobParameters jobParams;

    public RemoteLogsCallback(RemoteLogsJobService service, JobParameters jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    public final void handleSuccess() {

        AppLog.logger.debug("HLCallback.onSuccess()", new Object[0]);
        RemoteLogsJobService.scheduleRemoteLogsJob(service.context);
        service.jobFinished(jobParams, false);
    }
}
