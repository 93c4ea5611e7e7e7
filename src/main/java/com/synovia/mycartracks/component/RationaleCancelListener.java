package com.synovia.mycartracks.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.listeners.WelcomeDialogClickListener;
import logging.AppLog;

/**
 * Cancel listener that either finishes the activity or shows the rationale dialog again. Kinds 1
 * (MainActivity) and 2 (MainActivity2) were dropped: only those old main screens, which stay out of
 * the build, create them.
 */
public final class RationaleCancelListener implements DialogInterface.OnCancelListener {
   /**
    * Selects the target's type. 0 needs an AutoRecordingOnBTDevicesDialog, and any other value a
    * MainActivity3. A mismatched target throws ClassCastException.
    */
   public final int kind;
   public final Object target;

   public RationaleCancelListener(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      switch(this.kind) {
         case 0:
            ((Activity) ((AutoRecordingOnBTDevicesDialog)this.target).activity).finish();
            return;
         default: {
            MainActivity3 activity = (MainActivity3)this.target;
            Object[] args = new Object[0];
            AppLog.logger.log("showRationaleAgainDialog()", args);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,
               R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
            String message = activity.getString(R.string.rationale_ask_again);
            builder.setMessage(message);
            builder.setIcon(null);
            builder.setPositiveButton(R.string.settings, new WelcomeDialogClickListener(activity, 1));
            Dialog rationaleDialog = builder.create();
            rationaleDialog.setCancelable(false);
            rationaleDialog.setCanceledOnTouchOutside(false);
            if (!activity.isFinishing()) {
               rationaleDialog.show();
            }

            dialog.dismiss();
         }
      }
   }
}
