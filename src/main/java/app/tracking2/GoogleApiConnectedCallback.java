/*
 * Connection callback for the Google API client. When D is called, both kinds log the connection;
 * kind 0 then asks the service for location updates, and any other kind removes activity updates.
 */
package app.tracking2;

import android.os.Bundle;

import com.synovia.mycartracks.service.AutoTracking2Service;

import ej.AppLog;

public final class GoogleApiConnectedCallback extends ServiceCallbacks {
    public final int kind2;
    public final AutoTracking2Service service2;

    public GoogleApiConnectedCallback(AutoTracking2Service service, int kind) {
        // The superclass is always built with kind 0, whatever kind is passed here; the passed
        // value is kept in kind2.
        super(service, 0);
        this.kind2 = kind;
        this.service2 = service;
    }

    @Override
    public final void D(Bundle bundle) {
        int kind = this.kind2;
        AutoTracking2Service service = this.service2;
        switch (kind) {
            case 0:
                AppLog.logger.info("Connected to Google API");
                service.requestLocationUpdates();
                return;
            default:
                AppLog.logger.info("Connected to Google API");
                service.removeActivityUpdates();

        }
    }
}
