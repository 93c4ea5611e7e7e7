/*
 * Timer task that hands its work to the service's handler instead of running it on the Timer
 * thread. It posts a TaskRunnable2 carrying this task and code 24 when kind is 0, or 25 for any
 * other kind.
 */
package app.tracking2;

import app.tasks.TaskRunnable2;

import com.synovia.mycartracks.service.AutoTrackingService;

import java.util.TimerTask;

public final class ServiceTimerTask extends TimerTask {

    public final int kind;
    public final AutoTrackingService service;

    public ServiceTimerTask(AutoTrackingService parent, int moduleKind) {
        this.kind = moduleKind;
        this.service = parent;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.service.handler.post(new TaskRunnable2(this, 24));
                break;
            }

            default: {
                this.service.handler.post(new TaskRunnable2(this, 25));
                break;
            }
        }
    }
}
