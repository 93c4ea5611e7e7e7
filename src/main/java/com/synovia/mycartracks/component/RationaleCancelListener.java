package com.synovia.mycartracks.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity;
import com.synovia.mycartracks.activity.MainActivity2;
import com.synovia.mycartracks.activity.MainActivity3;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.listeners.DialogActionListener;
import listeners.SettingsClickListener;
import app.ui.listeners.WelcomeDialogClickListener;
import logging.AppLog;
import map.MapController;

/**
 * Cancel listener that either finishes the activity or shows the rationale dialog again.
 */
public final class RationaleCancelListener implements DialogInterface.OnCancelListener {
   /**
    * Selects the target's type. 0 needs a MapController, 1 a MainActivity, 2 a MainActivity2, and
    * any other value a MainActivity3. A mismatched target throws ClassCastException.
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
            ((Activity) ((MapController)this.target).activity).finish();
            return;
         case 1: {
            MainActivity activity = (MainActivity)this.target;
            Object[] args = new Object[0];
            AppLog.logger.debug("showRationaleAgainDialog()", args);
            Dialog rationaleDialog = new AlertDialog.Builder(activity)
               .setMessage(activity.getString(R.string.rationale_ask_again))
               .setIcon(null)
               .setPositiveButton(R.string.settings, new SettingsClickListener(activity, 2))
               .create();
            // The new dialog cannot be cancelled by back or an outside touch, so its settings
            // button is the only way out.
            rationaleDialog.setCancelable(false);
            rationaleDialog.setCanceledOnTouchOutside(false);
            // Showing is skipped for a finishing activity, so no window is attached to an activity
            // that is closing.
            if (!activity.isFinishing()) {
               rationaleDialog.show();
            }

            // The cancelled dialog is dismissed whether or not the replacement was shown.
            dialog.dismiss();
            return;
         }
         case 2: {
            MainActivity2 activity = (MainActivity2)this.target;
            Object[] args = new Object[0];
            AppLog.logger.debug("showRationaleAgainDialog()", args);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, 0);
            String message = activity.getString(R.string.rationale_ask_again);
            builder.setMessage(message);
            builder.setIcon(null);
            builder.setPositiveButton(R.string.settings, new DialogActionListener(activity, 2));
            Dialog rationaleDialog = builder.create();
            rationaleDialog.setCancelable(false);
            rationaleDialog.setCanceledOnTouchOutside(false);
            if (!activity.isFinishing()) {
               rationaleDialog.show();
            }

            dialog.dismiss();
            return;
         }
         default: {
            MainActivity3 activity = (MainActivity3)this.target;
            Object[] args = new Object[0];
            AppLog.logger.debug("showRationaleAgainDialog()", args);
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
