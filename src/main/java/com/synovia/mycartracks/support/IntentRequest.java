/*
 * Plain holder for a prompt's title, message, optional subtitle and the Intent it launches, with
 * visibility and dismissal flags.
 */
package com.synovia.mycartracks.support;

import android.content.Intent;

public final class IntentRequest {
    public String title;
    public String message;
    public String subtitle;
    public Intent intent;
    public Integer requestCode;
    public boolean visible;
    public boolean dismissed;

    /**
     * Starts visible and not dismissed, with requestCode left null; the no-argument constructor
     * leaves both flags false.
     */
    public IntentRequest(String title, String message, Intent intent) {
        this.visible = true;
        this.dismissed = false;
        this.title = title;
        this.message = message;
        this.subtitle = null;
        this.intent = intent;
    }

    public IntentRequest() {}
}
