/*
 * Shows an hour-and-minute picker in a Material alert dialog, starting from dateTimeMillis.
 * newInstance sets the starting time, the title, the result callback and the cancel action. The
 * dialog wires TimePickerClickListener to OK and Cancel, and PickerCancelListener to dismissal.
 * Only the selected time is written to saved state, so title, listener and cancelAction stay as
 * the plain field values.
 */
package com.synovia.mycartracks.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.synovia.mycartracks.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import runnables.CancelRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    public TimePicker timePicker;
    public String title;
    public MillisCallback listener;
    public long dateTimeMillis;
    /**
     * Runs on both the Cancel button and a dismissal, and may be null.
     */
    public Runnable cancelAction;

    /**
     * Keeps the date of dateTimeMillis, replaces its hour and minute and clears the seconds and
     * milliseconds. Picking 14:30 returns that same day at 14:30:00.
     */
    public final long getSelectedMillis() {
        TimePicker picker = timePicker;
        SimpleDateFormat format = DateFormats.DATE_TIME_FORMAT;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeMillis);
        // Field 11 is HOUR_OF_DAY (0 to 23), and fields 12, 13 and 14 are MINUTE, SECOND and
        // MILLISECOND. getCurrentHour returns 24-hour values even in a 12-hour view.
        calendar.set(11, picker.getCurrentHour().intValue());
        calendar.set(12, picker.getCurrentMinute().intValue());
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Values are assigned straight to fields instead of an arguments Bundle. Only dateTimeMillis
     * is stored by onSaveInstanceState.
     */
    public static TimePickerFragment newInstance(long dateTimeMillis, String title, MillisCallback listener, CancelRunnable action) {
        TimePickerFragment instance = new TimePickerFragment();
        instance.dateTimeMillis = dateTimeMillis;
        instance.title = title;
        instance.listener = listener;
        instance.cancelAction = action;
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Context context = requireContext();
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.li_time_picker, (ViewGroup) null);
        timePicker = (TimePicker) layout.findViewById(R.id.picker_time);
        if (bundle != null) {
            // This key differs from the date picker's, and a restored value replaces the caller's
            // starting time.
            dateTimeMillis = bundle.getLong("DateTimePickerDialog.datetime");
        }

        long millis = this.dateTimeMillis;
        String timeSetting = Settings.System.getString(requireContext().getContentResolver(), "time_12_24");
        // The system setting must be exactly "24" for a 24-hour picker. A null value, "12" or
        // anything else gives a 12-hour view.
        timePicker.setIs24HourView("24".equals(timeSetting));

        TimePicker picker = timePicker;
        SimpleDateFormat format = DateFormats.DATE_TIME_FORMAT;
        Calendar minuteCalendar = Calendar.getInstance();
        minuteCalendar.setTimeInMillis(millis);
        // Both calendars are read from the same millis. The minute is set first, then the hour.
        // For example, 09:45 sets minute 45, then hour 9.
        picker.setCurrentMinute(minuteCalendar.get(12));
        Calendar hourCalendar = Calendar.getInstance();
        hourCalendar.setTimeInMillis(millis);
        picker.setCurrentHour(hourCalendar.get(11));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
        String dialogTitle = title;
        if (dialogTitle == null) {
            dialogTitle = context.getString(R.string.pick_time);
        }

        builder.setTitle(dialogTitle);
        builder.setView(layout);
        // Modes 0 and 1 select the OK and Cancel branches of TimePickerClickListener. Mode 0 of
        // PickerCancelListener runs cancelAction on dismissal.
        builder.setPositiveButton(R.string.ok, new TimePickerClickListener(this, 0));
        builder.setNegativeButton(R.string.cancel, new TimePickerClickListener(this, 1));
        builder.setOnCancelListener(new PickerCancelListener(this, 0));
        return builder.create();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // This saves the user's current pick merged into the original date, so a recreated dialog
        // reopens at that time.
        bundle.putLong("DateTimePickerDialog.datetime", getSelectedMillis());
    }
}
