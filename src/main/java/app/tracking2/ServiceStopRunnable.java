/*
 * Runnable that processes a start or stop intent for an auto-tracking service on whatever thread
 * runs it. Stopping also removes the foreground notification and stops the service.
 */
package app.tracking2;

import app.lambdas.DeferredTask;

import android.content.Intent;

import com.synovia.mycartracks.service.AbstractAutoTrackingService;

public final class ServiceStopRunnable implements Runnable {
    // 0 handles the start intent, any other value the stop intent
    public final int action;
    public final AbstractAutoTrackingService service;
    public final Intent intent;

    public ServiceStopRunnable(AbstractAutoTrackingService service, Intent intent, int action) {
        this.action = action;
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.service.handleStartIntent(this.intent);
                // The deferred task runs on its own new thread, so run() returns without waiting
                // for it.
                Thread thread = new Thread(new DeferredTask(this.service, 18));
                thread.start();
                return;
            default:
                this.service.handleStopIntent(this.intent);
                this.service.stopForeground(true);
                this.service.stopSelf();
        }
    }
}
