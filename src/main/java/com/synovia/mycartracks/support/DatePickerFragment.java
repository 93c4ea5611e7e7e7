/*
 * Shows a date picker inside a Material alert dialog, starting from dateTimeMillis.
 * getSelectedDateMillis turns the picked day into local midnight. onSaveInstanceState stores that
 * value so a recreated dialog comes back to the user's choice instead of the original date.
 */
package com.synovia.mycartracks.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import app.callbacks.DialogButtonListener2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.DialogActionListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.listeners.JobLogDetailHandler;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    public DatePicker datePicker;
    public String title;
    public long dateTimeMillis;
    public JobLogDetailHandler listener;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Context context = requireContext();
        if (bundle != null) {
            // A saved value overrides whatever the caller put in dateTimeMillis, so the user's
            // last pick survives recreation.
            dateTimeMillis = bundle.getLong("DatePickerDialog.datetime");
        }
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.li_date_picker, (ViewGroup) null);
        datePicker = (DatePicker) layout.findViewById(R.id.picker_date);
        long millis = this.dateTimeMillis;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH, which match the
        // argument order of DatePicker.updateDate.
        datePicker.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
        String dialogTitle = title;
        // If no title was set, the localized pick_date string is used.
        if (dialogTitle == null) {
            dialogTitle = context.getString(R.string.pick_date);
        }

        builder.setTitle(dialogTitle);
        builder.setView(layout);
        // The OK button receives this fragment and mode 1, and the Cancel button receives this
        // fragment and mode 22.
        builder.setPositiveButton(R.string.ok, new DialogActionListener(this, 1));
        builder.setNegativeButton(R.string.cancel, new DialogButtonListener2(this, 22));
        builder.setOnCancelListener(new DatePickerCancelListener());
        return builder.create();
    }

    public final long getSelectedDateMillis() {
        DatePicker picker = datePicker;
        Calendar calendar = Calendar.getInstance();
        // The time of day is reset to 00:00:00, and field 14 (MILLISECOND) is cleared next. Any
        // pick therefore maps to the start of that local day.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // This stores the picker's current selection, not the starting dateTimeMillis.
        bundle.putLong("DatePickerDialog.datetime", getSelectedDateMillis());
    }
}
