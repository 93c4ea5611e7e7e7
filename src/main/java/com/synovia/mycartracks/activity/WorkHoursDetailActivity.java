/*
 * Shows the stored work-hours start and end for one weekday, given by the "day" intent extra, and
 * formats them as 12-hour clock times. Both times come from PreferenceStore and are keyed by
 * dayOfWeek, so onCreate must set dayOfWeek and prefs before updateTimeLabels runs. All four pick
 * and copy buttons share one ClickDispatcher. isStartBeforeEnd compares two stored times by
 * weekday, hour and minute only.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.ui.listeners.ClickDispatcher;

public class WorkHoursDetailActivity extends BaseToolbarActivity {

	public int dayOfWeek = -1;
	public TextView startTimeView;
	public TextView endTimeView;
	public SharedPreferences prefs;
	/**
	 * 12-hour pattern with an AM/PM marker, so 14:05 is shown as "02:05 PM".
	 */
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

	/**
	 * Click listener of the time pick and copy buttons.
	 */
	public final ClickDispatcher timePickerListener = new ClickDispatcher(this, 5);

	/**
	 * Returns true only when start falls strictly before end, so equal times give false. Example:
	 * a start of 09:00 and an end of 17:00 on the same weekday give true, while 18:00 to 08:00
	 * gives false.
	 */
	public static boolean isStartBeforeEnd(WorkHoursDetailActivity activity, long start, long end) {

		Calendar cStart1 = Calendar.getInstance();

		// Both calendars start from this single instant, so the fields that are not overwritten
		// (year, week, milliseconds) are equal in both and cannot affect the comparison.
		long timeInMillis = System.currentTimeMillis();
		cStart1.setTimeInMillis(start);

		Calendar cStart = Calendar.getInstance();
		cStart.setTimeInMillis(timeInMillis);

		// Copying DAY_OF_WEEK moves the date within the current week, so a start on a later
		// weekday counts as later even when its clock time is earlier.
		cStart.set(Calendar.DAY_OF_WEEK, cStart1.get(Calendar.DAY_OF_WEEK));
		cStart.set(Calendar.HOUR_OF_DAY, cStart1.get(Calendar.HOUR_OF_DAY));
		cStart.set(Calendar.MINUTE, cStart1.get(Calendar.MINUTE));
		cStart.set(Calendar.SECOND, 0);

		Calendar cEnd1 = Calendar.getInstance();
		cEnd1.setTimeInMillis(end);

		Calendar cEnd = Calendar.getInstance();
		cEnd.setTimeInMillis(timeInMillis);

		cEnd.set(Calendar.DAY_OF_WEEK, cEnd1.get(Calendar.DAY_OF_WEEK));
		cEnd.set(Calendar.HOUR_OF_DAY, cEnd1.get(Calendar.HOUR_OF_DAY));
		cEnd.set(Calendar.MINUTE, cEnd1.get(Calendar.MINUTE));
		cEnd.set(Calendar.SECOND, 0);

		return cStart.before(cEnd);

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MainTheme);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_work_hours_detail);

		setupToolbar(null, R.menu.work_hours_detail);

		// Any value that is not a Calendar day constant, including the -1 default when the extra
		// is missing, gets the Monday title, while dayOfWeek keeps the raw value for the
		// preference lookups.
		int day = getIntent().getIntExtra("day", -1);
		String selectedDay;
		switch (day) {
			case Calendar.MONDAY:
			default:
				selectedDay = getResources().getString(R.string.monday);
				break;
			case Calendar.TUESDAY:
				selectedDay = getResources().getString(R.string.tuesday);
				break;
			case Calendar.WEDNESDAY:
				selectedDay = getResources().getString(R.string.wednesday);
				break;
			case Calendar.THURSDAY:
				selectedDay = getResources().getString(R.string.thursday);
				break;
			case Calendar.FRIDAY:
				selectedDay = getResources().getString(R.string.friday);
				break;
			case Calendar.SATURDAY:
				selectedDay = getResources().getString(R.string.saturday);
				break;
			case Calendar.SUNDAY:
				selectedDay = getResources().getString(R.string.sunday);
				break;
		}

		setTitle(selectedDay);
		dayOfWeek = day;

		prefs = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

		{
			Button b = (Button) findViewById(R.id.a_work_hours_detail_pick_start_time);
			b.setOnClickListener(timePickerListener);
			b = (Button) findViewById(R.id.a_work_hours_detail_pick_end_time);
			b.setOnClickListener(timePickerListener);

			startTimeView = (TextView) findViewById(R.id.a_work_hours_detail_start_time);
			endTimeView = (TextView) findViewById(R.id.a_work_hours_detail_end_time);

			b = (Button) findViewById(R.id.a_work_hours_detail_use_for_other1);
			b.setOnClickListener(timePickerListener);
			b = (Button) findViewById(R.id.a_work_hours_detail_use_for_other2);
			b.setOnClickListener(timePickerListener);
		}

		updateTimeLabels();
	}

	/**
	 * Reads both times fresh from preferences on each call, so it can be called again after a time
	 * is changed to refresh the labels.
	 */
	public final void updateTimeLabels() {
		long start = PreferenceStore.getWorkHoursStartTime(dayOfWeek, prefs);
		long end = PreferenceStore.getWorkHoursEndTime(dayOfWeek, prefs);
		startTimeView.setText(timeFormat.format(new Date(start)));
		endTimeView.setText(timeFormat.format(new Date(end)));
	}
}
