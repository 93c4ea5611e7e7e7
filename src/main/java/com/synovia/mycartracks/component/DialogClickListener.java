/*
 * Handles a dialog button press by dismissing the dialog and finishing the activity passed in.
 * Kind 0 first launches the system Bluetooth settings screen, and every other kind only dismisses
 * and finishes.
 */
package com.synovia.mycartracks.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import map.MapController;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final Activity activity;

   public DialogClickListener(MapController mapController, Activity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      switch(this.kind) {
         case 0:
            // The intent carries only an action string, so the system picks the screen that
            // handles it.
            Intent intent = new Intent();
            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
            this.activity.startActivity(intent);
            dialogInterface.dismiss();
            this.activity.finish();
            return;
         default:
            dialogInterface.dismiss();
            this.activity.finish();

      }
   }
}
