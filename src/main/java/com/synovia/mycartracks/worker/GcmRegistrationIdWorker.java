/*
 * Fetches the device's Firebase Cloud Messaging token and passes it to the user session manager to
 * send on. Tasks.await blocks until the token task completes, which is allowed because doWork runs
 * off the main thread. Any exception from the fetch or the send makes the work report failure. A
 * null token skips the send but still reports success.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.synovia.mycartracks.support.UserSessionManager;

import logging.AppLog;

public class GcmRegistrationIdWorker extends AbstractWorker {

    public GcmRegistrationIdWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public final Result doWork() {
        try {
            AppLog.logger.debug("doWork()", new Object[0]);
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            String registrationId = Tasks.await(messaging.getToken());
            if (registrationId != null) {
                AppLog.logger.debug("Device registered, registration ID: ".concat(registrationId));
                UserSessionManager.getInstance(getApplicationContext()).sendRegistrationId(registrationId);
            }
        } catch (Exception e) {
            AppLog.logger.error(e, "Unable to register GCM application!", new Object[0]);
            return new Result.Failure();
        }
        return Result.success();
    }
}
