/*
 * Background task that creates or updates a location share for one car and reports the outcome as
 * a message. doInBackground checks that a user email and a server car id are available, then calls
 * a static method on the owner's class with the email, both car ids and the share mode. It then
 * shows successMessage and calls the owner's q. Any exception shows errorMessage instead; every
 * failed path returns false, and success returns true.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import logging.AppLog;

public final class ShareLocationTask extends AsyncTask<Void, Void, Boolean> {

    public final androidx.appcompat.app.i0_2 owner;
    public final long serverCarId;
    public final long localCarId;
    public final int shareMode;
    public final String successMessage;
    public final String errorMessage;

    public ShareLocationTask(androidx.appcompat.app.i0_2 owner, long serverCarId, long localCarId, int shareMode,
                             String successMessage, String errorMessage) {
        this.owner = owner;
        this.serverCarId = serverCarId;
        this.localCarId = localCarId;
        this.shareMode = shareMode;
        this.successMessage = successMessage;
        this.errorMessage = errorMessage;
    }

    @Override
    public final Boolean doInBackground(Void... voids) {
        Context context = (Context) owner.a;
        try {
            AppLog.logger.debug("createOrUpdate()");

            String email = AppUtils.getUserEmail((SharedPreferences) owner.b);
            if (email == null) {
                AppLog.logger.error("Unable to create or update share location, user email is empty!");
                return false;
            }
            // -1 marks a car with no server id; this check returns before anything is sent.
            if (serverCarId == -1) {
                AppLog.logger.error("Unable to create or update share location, server car id is empty!");
                return false;
            }

            androidx.appcompat.app.i0_2.c(owner, email, localCarId, serverCarId, shareMode);

            AppUtils.showMessage(2, context, successMessage);

            owner.q();

            return true;
        }
        catch (Exception e) {
            AppLog.logger.error(e, "Unable to create or update share location!");
            AppUtils.showMessage(1, context, errorMessage);
        }
        return false;
    }
}
