/*
 * Timer task that does no tracking work on the timer thread itself: when fired, it posts an x_2 to
 * the accelerometer service's handler, picking the x_2 code from kind.
 */
package app.tracking2;

import app.tasks.x_2;

import com.synovia.mycartracks.service.AccelerometerAutoTrackingService;

import java.util.TimerTask;

public final class AccelerometerCheckTask extends TimerTask {
    public final int kind;
    public final AccelerometerAutoTrackingService service;

    public AccelerometerCheckTask(AccelerometerAutoTrackingService service, int kind) {
        super();
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        // Hands the work over to the service's handler thread
        switch (this.kind) {
            // kind 0 posts code 21; any other kind value falls to the default branch and posts
            // code 22.
            case 0:
                service.handler.post(new x_2(this, 21));
                return;
            default:
                service.handler.post(new x_2(this, 22));
        }
    }
}
