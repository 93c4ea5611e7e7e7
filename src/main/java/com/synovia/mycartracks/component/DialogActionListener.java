/*
 * Runs the positive action of several unrelated dialogs, with the target's type and the behavior
 * chosen by the mode given at construction. Mode 0 saves DaysPickerFragment's day selection and
 * mode 1 applies a picked date to a JobLogDetailActivity. Mode 2 clears a TracksFragment
 * selection, mode 3 deletes a job row through a content resolver, and mode 4 launches a file
 * picker. Any other mode applies a ColorPickerDialog color to a CarDetailActivity. Each branch
 * casts target to the type its mode expects, so mode and target must be paired correctly at
 * construction.
 */
package com.synovia.mycartracks.component;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import colorpicker.ColorPickerDialog;
import com.synovia.mycartracks.activity.CarDetailActivity;
import com.synovia.mycartracks.activity.JobLogDetailActivity;
import com.synovia.mycartracks.activity.JobsActivity;
import com.synovia.mycartracks.support.DatePickerFragment;

import app.geofence.PreferencesReset;
import app.lambdas.StringFormatter;
import app.ui.listeners.JobLogDetailHandler;
import logging.AppLog;
import app.notifications.TaggedHolder;
import provider.JobContract;
import app.support2.MultiTaskHolder;
import app.tracklist.TracksFragment;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;

    public DialogActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0:
                DaysPickerFragment fragment = (DaysPickerFragment) this.target;
                // Without a PreferencesHolder nothing is written and the dialog simply closes.
                if (fragment.settings == null) {
                    return;
                }

                // The selected days are stored as a ';'-separated list of booleans
                boolean[] selectedDays = fragment.selected;
                SharedPreferences preferences = fragment.settings.preferences;
                String joined = null;
                String value;
                // Example: selected {true, false, true} becomes "true;false;true"; a null or empty
                // array stores null instead.
                if (selectedDays != null && selectedDays.length != 0) {
                    int length = selectedDays.length;
                    String[] values = new String[length];
                    for (int i2 = 0; i2 < selectedDays.length; i2++) {
                        values[i2] = String.valueOf(selectedDays[i2]);
                    }
                    if (length != 0) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i3 = 0; i3 < length; i3++) {
                            String item = values[i3];
                            // A separator goes before every item except the first, so the result
                            // has no leading or trailing ';'.
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(";" + item);
                            } else {
                                stringBuffer.append(item);
                            }
                        }
                        joined = stringBuffer.toString();
                    }
                    value = joined;
                } else {
                    value = null;
                    AppLog.logger.log(StringFormatter.joinText("setting schedule in days: ", value), new Object[0]);
                    // Putting a null string is equivalent to removing the key, so an empty
                    // selection clears the stored schedule.
                    preferences.edit().putString("preference_schedule_in_day", value).commit();
                    return;
                }
                AppLog.logger.log(StringFormatter.joinText("setting schedule in days: ", value), new Object[0]);
                preferences.edit().putString("preference_schedule_in_day", value).commit();
                return;
            case 1:
                DatePickerFragment datePicker = (DatePickerFragment) this.target;
                AppLog.logger.log("DatePickerDialog: OK clicked", new Object[0]);
                JobLogDetailHandler handler = datePicker.listener;
                // The picked millis replace the activity's calendar, and the start-date label is
                // then formatted from that calendar, so the two stay in step.
                long timeInMillis = datePicker.getSelectedDateMillis();
                JobLogDetailActivity activity = handler.activity;
                activity.calendar.setTimeInMillis(timeInMillis);
                activity.dateStartedView.setText(activity.dateFormat.format(activity.calendar.getTime()));
                return;
            case 2:
                TracksFragment tracksFragment = (TracksFragment) this.target;
                // The dialog is dismissed first, and the fragment's selection is cleared
                // afterward.
                dialog.dismiss();
                tracksFragment.clearSelection();
                return;
            case 3:
                ContentResolver contentResolver = ((JobsActivity) ((androidx.appcompat.app.c_2) ((MultiTaskHolder) this.target).secondary).t)
                        .getContentResolver();
                // The where clause joins "_id=" with the job's id so only that job's row is
                // targeted; no selection arguments are passed.
                contentResolver.delete(JobContract.CONTENT_URI, StringFormatter.joinNumber("_id=", ((com.synovia.mycartracks.model.Job) ((MultiTaskHolder) this.target).primary).id), null);
                return;
            case 4:
                PreferencesReset preferencesReset = (PreferencesReset) this.target;
                // API 30 and later use ACTION_OPEN_DOCUMENT, and older versions fall back to
                // ACTION_GET_CONTENT. Any MIME type is allowed, but only openable documents are
                // offered. The pick returns to the host activity under request code 4002, so its
                // result handling must check that code.
                Intent intent = Build.VERSION.SDK_INT >= 30 ? new Intent("android.intent.action.OPEN_DOCUMENT") : new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.addCategory("android.intent.category.OPENABLE");
                ((Activity) preferencesReset.host).startActivityForResult(intent, 4002);
                return;
            default:
                ColorPickerDialog colorPickerDialog = (ColorPickerDialog) this.target;
                // The color is read at click time, then applied both as the swatch background and
                // to the activity's color field.
                int color = colorPickerDialog.colorPicker.getColor();
                TaggedHolder holder = colorPickerDialog.callback;
                AppLog.logger.log("colorPickerDialog.getColor(): " + color, new Object[0]);
                // The activity is reached through the callback's value, and the casts assume it is
                // a CarDetailActivity.
                androidx.appcompat.app.c_2 secondary = (androidx.appcompat.app.c_2) holder.value;
                ((CarDetailActivity) secondary.t).colorView.setBackgroundColor(color);
                ((CarDetailActivity) secondary.t).color = color;
                return;
        }
    }
}
