/*
 * Shows one job log entry so it can be viewed, created or edited, based on the intent extras.
 * "jobLogId" picks an existing log, and a negative or missing id means a new one. "jobId" names
 * the owning job, and "editable" and "hasCancelButton" decide which controls appear. onCreate
 * fills the time-spent, description, date and time fields from the content provider, then builds
 * date and time picker fragments whose listener is a JobLogDetailHandler holding this activity.
 * The calendar field carries the chosen start moment from onCreate through the pickers to saveLog.
 * saveLog stores the start from the calendar and the end as start plus the parsed time spent, and
 * sets the job's sync flag to 0. The OK button and the save menu item both validate time spent
 * before saving and finishing.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.DispatchClickListener;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.DatePickerFragment;
import com.synovia.mycartracks.support.TimePickerFragment;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.ui.listeners.JobLogDetailHandler;

import logging.AppLog;

import pickers.TimeSpanCallback;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class JobLogDetailActivity extends FragmentActivity implements View.OnClickListener {

	public static final int DEFAULT_VALUE = 0;

	//Our application preferences
	public SharedPreferences preferences;

	/**
	 * Holds -1 until onCreate reads the "jobId" extra. It stays -1 when the extra is absent.
	 * saveLog writes it into the log and loads the job by it.
	 */
	public long jobId = -1L;
	/**
	 * Boxed, but every check here is "jobLogId < 0", which auto-unboxes. onCreate assigns it from
	 * getLongExtra with a -1 default, so it is never null after onCreate.
	 */
	public Long jobLogId;

	/* Toolbar */
	public Toolbar toolbar;

	/* Time Spent */
	public EditText timeSpentEditText;
	/**
	 * Wraps the time-spent field, and validateTimeSpent shows or clears its error text.
	 */
	public TextInputLayout timeSpentLayout;

	/* Description */
	public EditText descriptionEditText;


	/* Date Started */
	public TextView dateStartedView;
	/**
	 * Start moment of the log. It is set in both branches of onCreate, and saveLog reads it for
	 * both the start time and the end time.
	 */
	public Calendar calendar;
	/**
	 * Both formats come from android.text.format.DateFormat and follow the device's locale and
	 * 12/24-hour setting.
	 */
	public DateFormat dateFormat, timeFormat;
	/**
	 * Created at the end of onCreate, seeded with the calendar's time, and shown from onClick.
	 */
	public DatePickerFragment datePicker;
	public TimePickerFragment timePicker;
	public TextView timeStartedView;

	/**
	 * From the "editable" extra, defaulting to true. When false, the picker buttons are hidden,
	 * the fields are disabled, OK only closes, and the save menu item does nothing.
	 */
	public boolean editable;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated layout
		// uses it.
		setTheme(com.synovia.mycartracks.R.style.MainTheme_NoActionBar);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_job_log_detail);
		final Intent intent = getIntent();

		// A missing extra yields -1, which every "jobLogId < 0" check treats as a new log.
		jobLogId = intent.getLongExtra("jobLogId", -1L);

		jobId = intent.getLongExtra("jobId", -1L);

		AppLog.logger.debug("jobId: " + jobId);

		if (jobLogId < 0) {
			AppLog.logger.debug("add new job log");
		}

		/* Toolbar */
		toolbar = findViewById(R.id.a_job_log_detail_toolbar);
		String title = getString(R.string.job_log);
		if(title != null) {
			toolbar.setTitle(title);
		}
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new DispatchClickListener(this, 12));
		// Clearing first keeps items from appearing twice if the toolbar already carries a menu.
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.job_log_detail_menu);
		JobLogDetailHandler jobLogDetailHandler = new JobLogDetailHandler(this);
		toolbar.setOnMenuItemClickListener(jobLogDetailHandler);

		// saveLog reads the user email from this file and stores it as the log's createUser.
		preferences = getApplicationContext().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

		dateFormat = android.text.format.DateFormat.getDateFormat(this);
		timeFormat = android.text.format.DateFormat.getTimeFormat(this);

		//Check if we have to show cancel button
		final boolean hasCancelButton = intent.getBooleanExtra("hasCancelButton", true);

		//Should the log be editable?
		editable = intent.getBooleanExtra("editable", true);

		/* Time Spent */
		timeSpentLayout = findViewById(R.id.manage_job_log_detail_time_spent_input_layout);
		timeSpentEditText = findViewById(R.id.manage_job_log_detail_time_spent);

		/* Description */
		descriptionEditText = findViewById(R.id.manage_job_log_detail_description);

		final TextInputLayout desc = findViewById(R.id.manage_job_log_detail_description_input_layout);

		/* Date Started */
		dateStartedView = findViewById(R.id.manage_job_log_detail_date_started);
		final Button pickDateButton = findViewById(R.id.manage_job_log_detail_pick_date);

		// Read-only mode hides the picker buttons rather than disabling them, so the start date
		// cannot be changed.
		if (editable) {
			pickDateButton.setOnClickListener(this);
		} else {
			pickDateButton.setVisibility(View.GONE);
		}

		timeStartedView = findViewById(R.id.manage_job_log_detail_time_started);
		final Button pickTimeButton =  findViewById(R.id.manage_job_log_detail_pick_time);
		if (editable) {
			pickTimeButton.setOnClickListener(this);
		} else {
			pickTimeButton.setVisibility(View.GONE);
		}

		final Button cancelButton = findViewById(R.id.button1);
		if (hasCancelButton) {
			cancelButton.setOnClickListener(this);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		final Button okButton = findViewById(R.id.button2);

		// Runs after the cancel-button branch, so a read-only screen hides cancel even when
		// "hasCancelButton" is true.
		if (!editable) {
			//Not editable, we have an ok-button and no cancel button
			okButton.setText(R.string.ok_uppercase);
			cancelButton.setVisibility(View.GONE);

			//This will prevent to popup the keyboard immediately
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Letting the parent layout take focus before its children keeps the edit fields from
			// grabbing focus and raising the keyboard.
			final LinearLayout linearLayout = findViewById(R.id.a_device_info_parent);
			linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			linearLayout.setFocusableInTouchMode(true);

			timeSpentEditText.setEnabled(false);
			dateStartedView.setEnabled(false);
			timeSpentEditText.setEnabled(false);
			descriptionEditText.setEnabled(false);
		}

		okButton.setOnClickListener(this);

		// A new log starts with empty fields and a calendar set to the current moment.
		if (jobLogId < 0) {
			//New job log
			timeSpentEditText.setText("");
			dateStartedView.setText("");
			descriptionEditText.setText("");
			calendar = Calendar.getInstance();
		} else {
			final MyTracksProviderUtilsImpl myTracksProviderUtilsImpl = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
			final JobLog jobLog = myTracksProviderUtilsImpl.getJobLog(jobLogId);

			final long startTime = jobLog.startTime;
			final long endTime = jobLog.endTime;

			// A start or end of -1 means the stored time is missing. In that case the time-spent
			// field stays empty.
			if (startTime == -1 || endTime == -1) {
				AppLog.logger.warn("Failed to get log time, invalid log: " + jobLog);
			} else {

				// Get time spent value in seconds
				final long timeSpent = (endTime - startTime) / 1000L;

				//Warn about negative log times
				if (timeSpent < 0) {
					AppLog.logger.warn("Failed to get log time, end time is before start time, skip!");
				}

				// The difference is converted from milliseconds to seconds before formatting. For
				// example, start 1,000,000 and end 4,600,000 give 3,600 seconds. A negative result
				// is only logged and is still shown.
				timeSpentEditText.setText(AppUtils.formatTimeSpent(timeSpent));
			}

			// The calendar is positioned at the stored start so that the pickers and saveLog begin
			// from it.
			calendar = Calendar.getInstance();
			calendar.setTime(new Date(startTime));

			dateStartedView.setText(AppUtils.formatDateTime(jobLog.startTime, this));

			//Set the description
			descriptionEditText.setText(jobLog.description);
		}
		// Initialize the date when log did start
		{
			calendar.get(Calendar.YEAR);
			calendar.get(Calendar.MONTH);
			calendar.get(Calendar.DATE);
			calendar.get(Calendar.HOUR_OF_DAY);
			calendar.get(Calendar.MINUTE);

			// The date and time of the calendar are shown in two separate labels, each in its
			// locale format.
			dateStartedView.setText(dateFormat.format(calendar.getTime()));
			timeStartedView.setText(timeFormat.format(calendar.getTime()));
		}
		final String datePickTitle = getString(R.string.pick_date);
		// Both pickers open at the same moment the labels show.
		final long timeInMillis = calendar.getTimeInMillis();

		datePicker = new DatePickerFragment();
		datePicker.dateTimeMillis = timeInMillis;
		datePicker.title = datePickTitle;
		datePicker.listener = new JobLogDetailHandler(this);
		timePicker = TimePickerFragment.newInstance(timeInMillis, getString(R.string.pick_time), new JobLogDetailHandler(this), new TimeSpanCallback(2));
	}

	/**
	 * Writes the form into the content provider. A negative jobLogId inserts a new log; otherwise
	 * the stored log is loaded and overwritten. It assumes onCreate has set the calendar and that
	 * the time-spent text is readable by AppUtils.parseTimeSpent. Callers only check that the text
	 * is not empty.
	 */
	public final void saveLog() {
		// The current user email is written as createUser on both insert and update.
		final String userName = AppUtils.getUserEmail(preferences);

		if (jobLogId < 0) {
			//Insert new log
			final JobLog jobLog = new JobLog();

			jobLog.jobId = jobId;
			jobLog.startTime = calendar.getTimeInMillis();

			final long timeSpentSeconds = AppUtils.parseTimeSpent(timeSpentEditText.getText().toString());
			// End = start + seconds × 1000. For example, 5,400 seconds entered with a start of T
			// gives an end of T + 5,400,000 ms.
			jobLog.endTime = (timeSpentSeconds * 1000) + (calendar.getTimeInMillis());

			jobLog.description = descriptionEditText.getText().toString();
			
			jobLog.createUser = userName;

			AppLog.logger.debug("jobLog: " + jobLog);
			final MyTracksProviderUtilsImpl myTracksProviderUtilsImpl = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
			myTracksProviderUtilsImpl.insertJobLog(jobLog);

			//Job must be synced
			final Job job = myTracksProviderUtilsImpl.getJob(jobId);
			// A newly inserted log resets the job's sync flag to 0 unconditionally.
			job.sync = 0;
			myTracksProviderUtilsImpl.updateJob(job);
		} else {
			//Update existing log
			final MyTracksProviderUtilsImpl myTracksProviderUtilsImpl = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
			final JobLog jobLog = myTracksProviderUtilsImpl.getJobLog(jobLogId);

			final long timeSpentSeconds = AppUtils.parseTimeSpent(timeSpentEditText.getText().toString());
			final long startTimeMillis = calendar.getTimeInMillis();

			final long endTimeMillis = (timeSpentSeconds * 1000) + (calendar.getTimeInMillis());

			//Was log changed?
			final boolean changed = !(jobLog.startTime == startTimeMillis && jobLog.endTime == endTimeMillis && jobLog.description.equals(descriptionEditText.getText().toString()));

			// The changed flag was computed before these fields are overwritten. It compares only
			// the start, end and description, so jobId or createUser differences alone do not
			// count as a change.
			jobLog.jobId = jobId;
			jobLog.startTime = startTimeMillis;
			jobLog.endTime = endTimeMillis;
			jobLog.description = descriptionEditText.getText().toString();
			jobLog.createUser = userName;

			AppLog.logger.debug("jobLog: " + jobLog);
			final MyTracksProviderUtilsImpl myTracksProviderUtilsImpl2 = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
			myTracksProviderUtilsImpl2.updateJobLog(jobLog);

			final Job job = myTracksProviderUtilsImpl2.getJob(jobId);

			//Set sync flag to 0, job was changed (if log was changed)
			if (changed) {
				job.sync = 0;
			}
			// The job is written back even when nothing changed. Its sync flag is only reset when
			// the log differs.
			myTracksProviderUtilsImpl2.updateJob(job);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.manage_job_log_detail_pick_date:
			datePicker.show(getSupportFragmentManager(), "DATE_PICK");
			break;
		case R.id.manage_job_log_detail_pick_time:
			timePicker.show(getSupportFragmentManager(), "TIME_PICKER");
			break;
		// Cancel closes without saving anything.
		case R.id.button1:
			//Cancel pressed?
			finish();
			break;
		case R.id.button2:
			if (editable) {
				// An invalid entry leaves the screen open with the error shown on the time-spent
				// layout.
				if (validateTimeSpent()) {
					//First validate fields, if valid save log and close activity
					saveLog();
					finish();
				}
			} else {
				//Not editable, just close activity
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks only that the time-spent text is non-empty. A string of spaces has length above zero
	 * and passes. On success the error is cleared and its space disabled.
	 */
	public final boolean validateTimeSpent() {
		if (TextUtils.isEmpty(timeSpentEditText.getText().toString())) {
			timeSpentLayout.setErrorEnabled(true);
			timeSpentLayout.setError(getString(R.string.time_spent_required));
			return false;
		}

		timeSpentLayout.setError(null);
		timeSpentLayout.setErrorEnabled(false);
		return true;
	}

	/**
	 * Save happens only for the menu_save item on an editable screen with a valid time spent. That
	 * item returns true even when nothing is saved, and every other item is passed to
	 * onOptionsItemSelected.
	 */
	public static boolean handleMenuItemSelected(JobLogDetailActivity jobLogDetailActivity, MenuItem menuItem) {

		int resId = menuItem.getItemId();
		if(resId == R.id.menu_save) {
			if (jobLogDetailActivity.editable) {
				//First validate fields, if valid save log and close activity
				if (jobLogDetailActivity.validateTimeSpent()) {
					jobLogDetailActivity.saveLog();
					jobLogDetailActivity.finish();
				}
			}
		}
		else {
			return jobLogDetailActivity.onOptionsItemSelected(menuItem);
		}
		return true;
	}

}
