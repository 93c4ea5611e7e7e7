/*
 * Session callback used by the online tracking click: when the user's email change finishes it
 * opens the tour screen, and when the email stays the same it does nothing.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.Intent;

import com.synovia.mycartracks.support.UserSessionManager;

public final class TourStartAction extends UserSessionManager {

    public final OnlineTrackingClickListener clickListener;

    public TourStartAction(OnlineTrackingClickListener clickListener, Context context) {
        super(context, 0);
        this.clickListener = clickListener;
    }

    @Override
    public final void onEmailChangeFinished() {
        Intent intent = new Intent(clickListener.fragment.getContext(), TourActivity2.class);
        // CLEAR_TOP removes any activities above an existing tour screen in its task, and NEW_TASK
        // lets the screen start in a new task if no task holds it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        clickListener.fragment.startActivity(intent);
    }

    @Override
    public final void onEmailUnchanged() {
    }

}
