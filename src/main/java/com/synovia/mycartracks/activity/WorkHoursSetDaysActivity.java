/*
 * Shows one row per weekday for work hours, each with the day name, a checkbox for whether that
 * day is enabled, and its start-end time. Rows are refilled from the shared preferences file on
 * every resume, and every row and checkbox is wired to listeners created once per activity
 * instance.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.ui.listeners.ClickDispatcher;

public class WorkHoursSetDaysActivity extends BaseToolbarActivity {

    /**
     * The pattern uses 12-hour hours with an AM/PM marker, so 17:30 prints as "05:30 PM"; the
     * marker text follows the default locale.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a");

    /**
     * Opened in onCreate and read by onResume and formatTimeRange, so neither of those may run
     * before onCreate.
     */
    public SharedPreferences preferences;

    /**
     * References to the seven day checkboxes, replaced on every resume by the views found inside
     * each day row.
     */
    public CheckBox mondayCheck;
    public CheckBox tuesdayCheck;
    public CheckBox wednesdayCheck;
    public CheckBox thursdayCheck;
    public CheckBox fridayCheck;
    public CheckBox saturdayCheck;
    public CheckBox sundayCheck;

    /**
     * One click listener instance is shared by all seven rows and one check listener by all seven
     * checkboxes, both built with this activity.
     */
    public final ClickDispatcher dayClickListener = new ClickDispatcher(this, 6);
    public final androidx.preference.a_2 checkChangeListener = new androidx.preference.a_2(this, 4);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_work_hours_set_days);

        setupToolbar(getString(R.string.work_hours), R.menu.work_hours_set_days);

        // Mode 0 is Context.MODE_PRIVATE. The file name matches the one the work hours settings
        // fragment binds to, so both screens read the same values.
        preferences = getSharedPreferences("com.synovia.mycartracks", 0);
    }

    @Override
    public final void onResume() {
        // Rows are filled here rather than in onCreate, so any values changed while the screen was
        // hidden are shown when it returns.
        super.onResume();

        // Every row uses the same child ids for name, checkbox and time, so each lookup is scoped
        // to that row's container rather than to the whole activity.
        View container = findViewById(R.id.a_work_hours_set_days_monday);
        container.setOnClickListener(dayClickListener);
        TextView text = container.findViewById(R.id.li_item_work_hours_name);
        text.setText(R.string.monday);
        mondayCheck = container.findViewById(R.id.li_item_work_hours_check);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not report a change. Day keys are Calendar constants, where Sunday is 1 and Monday
        // is 2.
        mondayCheck.setChecked(PreferenceStore.isWorkHoursDayEnabled(Calendar.MONDAY, preferences));
        mondayCheck.setOnCheckedChangeListener(checkChangeListener);
        text = container.findViewById(R.id.li_item_work_hours_time);
        text.setText(formatTimeRange(Calendar.MONDAY));

        container = findViewById(R.id.a_work_hours_set_days_tuesday);
        container.setOnClickListener(dayClickListener);
        text = container.findViewById(R.id.li_item_work_hours_name);
        text.setText(R.string.tuesday);
        tuesdayCheck = container.findViewById(R.id.li_item_work_hours_check);
        tuesdayCheck.setChecked(PreferenceStore.isWorkHoursDayEnabled(Calendar.TUESDAY, preferences));
        tuesdayCheck.setOnCheckedChangeListener(checkChangeListener);
        text = container.findViewById(R.id.li_item_work_hours_time);
        text.setText(formatTimeRange(Calendar.TUESDAY));

        container = findViewById(R.id.a_work_hours_set_days_wednesday);
        container.setOnClickListener(dayClickListener);
        text = container.findViewById(R.id.li_item_work_hours_name);
        text.setText(R.string.wednesday);
        wednesdayCheck = container.findViewById(R.id.li_item_work_hours_check);
        wednesdayCheck.setChecked(PreferenceStore.isWorkHoursDayEnabled(Calendar.WEDNESDAY, preferences));
        wednesdayCheck.setOnCheckedChangeListener(checkChangeListener);
        text = container.findViewById(R.id.li_item_work_hours_time);
        text.setText(formatTimeRange(Calendar.WEDNESDAY));

        container = findViewById(R.id.a_work_hours_set_days_thursday);
        container.setOnClickListener(dayClickListener);
        text = container.findViewById(R.id.li_item_work_hours_name);
        text.setText(R.string.thursday);
        thursdayCheck = container.findViewById(R.id.li_item_work_hours_check);
        thursdayCheck.setChecked(PreferenceStore.isWorkHoursDayEnabled(Calendar.THURSDAY, preferences));
        thursdayCheck.setOnCheckedChangeListener(checkChangeListener);
        text = container.findViewById(R.id.li_item_work_hours_time);
        text.setText(formatTimeRange(Calendar.THURSDAY));

        container = findViewById(R.id.a_work_hours_set_days_friday);
        container.setOnClickListener(dayClickListener);
        text = container.findViewById(R.id.li_item_work_hours_name);
        text.setText(R.string.friday);
        fridayCheck = container.findViewById(R.id.li_item_work_hours_check);
        fridayCheck.setChecked(PreferenceStore.isWorkHoursDayEnabled(Calendar.FRIDAY, preferences));
        fridayCheck.setOnCheckedChangeListener(checkChangeListener);
        text = container.findViewById(R.id.li_item_work_hours_time);
        text.setText(formatTimeRange(Calendar.FRIDAY));

        container = findViewById(R.id.a_work_hours_set_days_saturday);
        container.setOnClickListener(dayClickListener);
        text = container.findViewById(R.id.li_item_work_hours_name);
        text.setText(R.string.saturday);
        saturdayCheck = container.findViewById(R.id.li_item_work_hours_check);
        saturdayCheck.setChecked(PreferenceStore.isWorkHoursDayEnabled(Calendar.SATURDAY, preferences));
        saturdayCheck.setOnCheckedChangeListener(checkChangeListener);
        text = container.findViewById(R.id.li_item_work_hours_time);
        text.setText(formatTimeRange(Calendar.SATURDAY));

        container = findViewById(R.id.a_work_hours_set_days_sunday);
        container.setOnClickListener(dayClickListener);
        text = container.findViewById(R.id.li_item_work_hours_name);
        text.setText(R.string.sunday);
        sundayCheck = container.findViewById(R.id.li_item_work_hours_check);
        // Sunday comes last on screen even though Calendar numbers it 1.
        sundayCheck.setChecked(PreferenceStore.isWorkHoursDayEnabled(Calendar.SUNDAY, preferences));
        sundayCheck.setOnCheckedChangeListener(checkChangeListener);
        text = container.findViewById(R.id.li_item_work_hours_time);
        text.setText(formatTimeRange(Calendar.SUNDAY));
    }

    /**
     * Builds a row's label from the day's stored start and end times; for example, a 9:00 start
     * and 17:00 end give "09:00 AM - 05:00 PM".
     */
    public final String formatTimeRange(int day) {
        return TIME_FORMAT.format(PreferenceStore.getWorkHoursStartTime(day, preferences)) + " - " + TIME_FORMAT.format(PreferenceStore.getWorkHoursEndTime(day, preferences));
    }

}
