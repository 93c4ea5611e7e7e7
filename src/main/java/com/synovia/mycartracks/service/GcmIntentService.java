/*
 * Deprecated IntentService whose worker handler does nothing, so every intent delivered to it is
 * received and dropped; the constructor names the worker thread after the class.
 */
package com.synovia.mycartracks.service;

import android.app.IntentService;
import android.content.Intent;

@Deprecated
public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super(GcmIntentService.class.getName());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    public final void onHandleIntent(Intent intent) {
    }
}
