/*
 * Dialog click handler in which kind selects one of two actions on a trip id. Kind 0 deletes the
 * track through MyTracksProviderUtilsImpl and finishes the activity. Any other kind asks
 * FirebaseManager to repair the track, then relaunches the activity by finishing it and starting
 * its current intent. The dialog is dismissed first in both cases.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.synovia.mycartracks.support.FirebaseManager;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final FragmentActivity activity;
    public final long tripId;

    public ConfirmClickListener(FragmentActivity activtiy, long tripId, int kind) {
        this.kind = kind;
        this.activity = activtiy;
        this.tripId = tripId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                dialogInterface.dismiss();
                FragmentActivity activtiy = this.activity;
                new MyTracksProviderUtilsImpl(
                        activtiy.getContentResolver(),
                        22
                ).deleteTrack(this.tripId);
                activtiy.finish();
                break;
            default:
                dialogInterface.dismiss();
                Activity host = this.activity;
                FirebaseManager manager = new FirebaseManager(host);
                manager.repairTrack2(tripId);
                // The activity's current intent is reused, so the relaunched screen receives the
                // same extras and can show the same trip.
                Intent intent = host.getIntent();
                host.finish();
                host.startActivity(intent);
        }
    }
}
