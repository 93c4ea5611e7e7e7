/*
 * Shows one job and, when the intent allows editing, lets the user create or change it. onCreate
 * reads the intent extras, binds the views and switches each one between its editable form and its
 * read-only form. onResume and every SyncEvent call refreshJobView, which loads the job through
 * MyTracksProviderUtilsImpl and fills the screen; SyncEvents arrive only while the activity is
 * registered with EventBus, between onStart and onStop. The shared formFilled flag stops later
 * refreshes from overwriting the description, state and assignee fields. The save button runs
 * validate, then saveJob, which inserts a row when jobId is negative and otherwise updates the
 * existing row, and then the activity finishes.
 */
package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.DispatchClickListener;
import app.callbacks.GeocodeTask;
import app.ui.listeners.CallbackDispatcher;
import app.ui.listeners.JobDetailDialogListener;
import observers.JobStateChangeListener;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import com.synovia.mycartracks.fragment.JobMapFragment;
import com.synovia.mycartracks.model.Geofence;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BorderedTextView;
import com.synovia.mycartracks.support.JobCustomerView;
import com.synovia.mycartracks.support.JobStateView;

import provider.JobContract;
import provider.JobState;

import events.SyncEvent;
import logging.AppLog;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as click listener for the save, cancel and edit-customer buttons, and as the state
 * listener of jobStateView.
 */
public class JobDetailActivity extends FragmentActivity implements View.OnClickListener, JobStateChangeListener {

  /**
   * Written to job.sync on insert, and on update only when a compared field changed.
   */
  public static final int DEFAULT_VALUE = 0;

  public Toolbar toolbar;
  /**
   * -1 when the intent carries no "jobId" extra; any negative value sends refreshJobView and
   * saveJob down the new-job path.
   */
  public Long jobId;
  /**
   * Copied from the loaded job in refreshJobView; -1 hides the customer section.
   */
  public Long customerId;
  public SharedPreferences preferences;

  public TextInputLayout descriptionLayout;
  public EditText descriptionInput;
  public EditText assigneeInput;
  public TextView descriptionText;
  public TextView userCreateView;
  public TextView startTimeView;
  public TextView endTimeView;
  public TextView realStartTimeView;
  public TextView realEndTimeView;
  public TextView dueDateView;
  public BorderedTextView dueDateInfoView;
  public TextView loggedDurationView;
  public TextView estimatedDurationView;
  public TextView createdView;
  public TextView updatedView;
  public Spinner stateSpinner;
  public BorderedTextView stateTextView;
  public JobCustomerView customerView;
  public JobStateView jobStateView;

  public View customerTitleParent;
  public TextView customerTitleView;
  public View customerLine;
  public Button editCustomerButton;
  public View mapView;

  public JobMapFragment mapFragment;
  public ArrayAdapter stateAdapter;

  /**
   * Overwritten from the intent in onCreate; decides which view of each input/text pair is shown
   * and whether saving is possible.
   */
  public boolean editable = true;
  /**
   * Set once refreshJobView has filled the form, or when the views restore it after a rotation;
   * later refreshes keep what the user typed.
   */
  public boolean formFilled;

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    setTheme(R.style.MainTheme_NoActionBar);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_job_detail);
    // A recreated activity gets its typed text back from saved view state, so the first refresh
    // must not overwrite it; a fresh start leaves this false so that refresh fills the form.
    formFilled = savedInstanceState != null;

    jobId = getIntent().getLongExtra("jobId", -1L);
    if (jobId < 0) {
      AppLog.logger.debug("Adding new job.", new Object[0]);
    }
    // Read here but overridden below: a read-only job hides cancel whatever this extra says.
    boolean hasCancelButton = getIntent().getBooleanExtra("hasCancelButton", true);
    editable = getIntent().getBooleanExtra("editable", true);

    // If the job was opened from a notification, cancel that notification.
    if (getIntent().hasExtra("notificationId")) {
      int notificationId = getIntent().getIntExtra("notificationId", -1);
      if (notificationId != -1) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
      }
    }

    toolbar = (Toolbar) findViewById(R.id.a_job_detail_toolbar);
    String titleText = getString(R.string.job_first_uppercase);
    if (titleText != null) {
      toolbar.setTitle(titleText);
    }
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    toolbar.setNavigationOnClickListener(new DispatchClickListener(this, 11));

    // Inflate the menu into the toolbar.
    toolbar.getMenu().clear();
    toolbar.inflateMenu(R.menu.job_detail_menu);

    // Show save only for an editable job, job logs only for a read-only one.
    Menu toolbarMenu = toolbar.getMenu();
    if (toolbarMenu != null) {
      MenuItem menuItem = toolbarMenu.findItem(R.id.menu_save);
      MenuItem menuJobActivities = toolbarMenu.findItem(R.id.menu_job_logs);
      if (menuItem != null) {
        menuItem.setVisible(editable);
      }
      if (menuJobActivities != null) {
        menuJobActivities.setVisible(!editable);
      }
    }

    toolbar.setOnMenuItemClickListener(new CallbackDispatcher(this, 0));

    // Only used to look up the signed-in user's email, for the creator field and for validation.
    preferences = getApplicationContext().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    descriptionInput = (EditText) findViewById(R.id.manage_jobs_detail_description);
    // The description is edited through the input and its layout when editable, and shown as plain
    // text in the text panel otherwise; exactly one of the two is visible.
    descriptionInput.setVisibility(editable ? View.VISIBLE : View.GONE);

    descriptionLayout = (TextInputLayout) findViewById(R.id.manage_jobs_detail_description_input_layout);
    descriptionLayout.setVisibility(editable ? View.VISIBLE : View.GONE);

    View descriptionTextPanel = findViewById(R.id.manage_jobs_detail_description_text_panel);
    descriptionTextPanel.setVisibility(editable ? View.GONE : View.VISIBLE);

    descriptionText = (TextView) findViewById(R.id.manage_jobs_detail_description_text);
    userCreateView = (TextView) findViewById(R.id.manage_jobs_detail_user_create);
    assigneeInput = (EditText) findViewById(R.id.manage_jobs_detail_assignee);
    startTimeView = (TextView) findViewById(R.id.manage_jobs_detail_start_time);
    endTimeView = (TextView) findViewById(R.id.manage_jobs_detail_end_time);
    realStartTimeView = (TextView) findViewById(R.id.manage_jobs_detail_real_start_time);
    realEndTimeView = (TextView) findViewById(R.id.manage_jobs_detail_real_end_time);
    dueDateView = (TextView) findViewById(R.id.manage_jobs_detail_due_date);
    dueDateInfoView = (BorderedTextView) findViewById(R.id.manage_jobs_detail_due_date_info);
    loggedDurationView = (TextView) findViewById(R.id.manage_jobs_detail_logged_duration);
    estimatedDurationView = (TextView) findViewById(R.id.manage_jobs_detail_estimated_duration);
    createdView = (TextView) findViewById(R.id.manage_jobs_detail_created);
    updatedView = (TextView) findViewById(R.id.manage_jobs_detail_updated);

    stateSpinner = (Spinner) findViewById(R.id.manage_jobs_detail_state);
    stateSpinner.setVisibility(editable ? View.VISIBLE : View.GONE);

    stateTextView = (BorderedTextView) findViewById(R.id.manage_jobs_detail_state_text);
    stateTextView.setVisibility(editable ? View.GONE : View.VISIBLE);

    customerView = (JobCustomerView) findViewById(R.id.manage_jobs_detail_customer_view);
    // The state view is shown only in read-only mode; in editable mode the spinner takes its
    // place.
    jobStateView = (JobStateView) findViewById(R.id.manage_jobs_detail_job_state);
    jobStateView.setOnJobStateChangeListener(this);
    jobStateView.setVisibility(editable ? View.GONE : View.VISIBLE);

    customerTitleParent = findViewById(R.id.manage_jobs_detail_edit_customer_title_parent);
    customerTitleView = (TextView) findViewById(R.id.manage_jobs_detail_edit_customer_title);
    customerLine = findViewById(R.id.manage_jobs_detail_edit_customer_line);
    // The customer line and edit button start visible only when editable; refreshJobView hides
    // them again when the job has no customer.
    customerLine.setVisibility(editable ? View.VISIBLE : View.GONE);

    editCustomerButton = (Button) findViewById(R.id.manage_jobs_detail_edit_customer);
    editCustomerButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    editCustomerButton.setOnClickListener(this);

    mapView = findViewById(R.id.a_job_detail_map_view);
    mapView.setVisibility(editable ? View.GONE : View.VISIBLE);

    // refreshJobView writes geofence coordinates into this fragment and toggles its map and
    // coordinate views.
    mapFragment = (JobMapFragment) getSupportFragmentManager().findFragmentById(R.id.a_job_detail_map_fragment);

    // Create an ArrayAdapter using the string array and a custom row layout.
    stateAdapter = ArrayAdapter.createFromResource(this, R.array.job_state_values, R.layout.li_job_status_selected_row);
    // Specify the layout to use when the list of choices appears.
    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Apply the adapter to the spinner.
    stateSpinner.setAdapter(stateAdapter);

    // button2 is save (or OK when read-only), button1 is cancel; onClick switches on these ids.
    Button saveButton = (Button) findViewById(R.id.button2);
    Button cancelButton = (Button) findViewById(R.id.button1);
    if (hasCancelButton) {
      cancelButton.setOnClickListener(this);
      cancelButton.setVisibility(View.VISIBLE);
    } else {
      cancelButton.setVisibility(View.GONE);
    }

    // Read-only setup: the save button becomes an OK button, the keyboard stays hidden, and the
    // parent layout takes focus before its children so that no disabled field gets initial focus.
    if (!editable) {
      saveButton.setText(R.string.ok_uppercase);
      cancelButton.setVisibility(View.GONE);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      LinearLayout mainLayout = (LinearLayout) findViewById(R.id.manage_jobs_parent_layout);
      mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
      mainLayout.setFocusableInTouchMode(true);

      stateSpinner.setEnabled(false);
      descriptionInput.setEnabled(false);
      assigneeInput.setEnabled(false);
    }
    saveButton.setOnClickListener(this);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Sum of logged time for this job; for a new job the id is -1. refreshJobView sets the same
    // value again for existing jobs.
    loggedDurationView.setText(AppUtils.formatDuration(
        new MyTracksProviderUtilsImpl(
            getContentResolver(),
            22)
            .getJobLogDuration(jobId)));
    refreshJobView();
  }

  @Override
  public final void onStart() {
    super.onStart();
    AppLog.logger.debug("onStart()", new Object[0]);
    // Registering here and unregistering in onStop limits sync refreshes to the time the activity
    // is started.
    EventBus.getDefault().register(this);
  }

  @Override
  public final void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /**
   * MAIN thread mode is needed because refreshJobView touches views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleSyncEvent(SyncEvent event) {
    if (event == null) {
      AppLog.logger.debug("Sync event is empty.", new Object[0]);
    } else {
      refreshJobView();
    }
  }

  @Override
  public final void setTitle(CharSequence title) {
    // Titles go to the toolbar instead of the window; calls made before the toolbar is bound are
    // ignored.
    if (toolbar != null) {
      toolbar.setTitle(title);
    }
  }

  @Override
  public final void setTitle(int titleId) {
    if (toolbar != null) {
      toolbar.setTitle(titleId);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button1:
        finish();
        break;
      case R.id.manage_jobs_detail_edit_customer:
        Intent intent = new Intent(this, JobCustomerActivity.class);
        intent.putExtra("jobId", jobId);
        intent.putExtra("editable", editable);
        startActivity(intent);
        break;
      case R.id.button2:
        // Editable: an invalid form leaves the activity open with an error showing. Read-only: the
        // button only closes the screen.
        if (editable) {
          if (validate()) {
            saveJob();
            finish();
          }
        } else {
          finish();
        }
        break;
      default:
        // Do nothing.
    }
  }

  /**
   * Runs on every resume and sync event. The flagged fields are written only on the first pass;
   * read-only texts, times, visibility and badges are recomputed every time so that synced changes
   * appear.
   */
  public final void refreshJobView() {
    if (jobId < 0) {
      // New job: empty description, creator set to the current account email, state preset to
      // "open".
      if (!formFilled) descriptionInput.setText("");
      String googleAccount = AppUtils.getUserEmail(preferences);
      userCreateView.setText(googleAccount);
      if (!formFilled) stateSpinner.setSelection(stateAdapter.getPosition("open"));
    } else {
      Job job = new MyTracksProviderUtilsImpl(
          getContentResolver(),
          22).getJob(jobId);
      // The job row is gone, for example after a sync removed it, so the screen closes.
      if (job == null) {
        finish();
        return;
      }

      if (!formFilled) descriptionInput.setText(job.description);
      // Always refreshed, since the read-only text cannot hold user edits.
      descriptionText.setText(job.description);

      startTimeView.setText(AppUtils.formatDateTime(job.startTime, this));
      endTimeView.setText(AppUtils.formatDateTime(job.endTime, this));
      realStartTimeView.setText(AppUtils.formatDateTime(job.realStartTime, this));
      realEndTimeView.setText(AppUtils.formatDateTime(job.realEndTime, this));
      loggedDurationView.setText(AppUtils.formatDuration(
          new MyTracksProviderUtilsImpl(
              getContentResolver(),
              22)
              .getJobLogDuration(jobId)));
      // -1 means no estimate, shown as "-".
      estimatedDurationView.setText(job.durationEstimated != -1
          ? AppUtils.formatDuration(job.durationEstimated)
          : "-");
      createdView.setText(AppUtils.formatDateTime(job.serverCreated, this));
      updatedView.setText(AppUtils.formatDateTime(job.serverChanged, this));

      customerId = job.customerId;
      // With a customer, the customer view, title and parent are shown; the edit button and line
      // keep the visibility onCreate gave them.
      if (customerId != -1) {
        customerView.setVisibility(View.VISIBLE);
        customerView.setCustomerId(customerId);
        customerTitleView.setVisibility(View.VISIBLE);
        customerTitleParent.setVisibility(View.VISIBLE);
      } else {
        customerView.setVisibility(View.GONE);
        customerTitleView.setVisibility(View.GONE);
        editCustomerButton.setVisibility(View.GONE);
        customerLine.setVisibility(View.GONE);
        customerTitleParent.setVisibility(View.GONE);
      }

      long geofenceId = job.geofenceId;
      // Only the read-only screen shows the map.
      if (!editable) {
        if (geofenceId != -1) {
          // Show geofence.
          Geofence geofence = new MyTracksProviderUtilsImpl(
              getContentResolver(),
              22).getGeofence(geofenceId);

          JobMapFragment fragment = mapFragment;
          double latitude = geofence.latitude;
          double longitude = geofence.longitude;
          // The map is skipped only when both values are -1; for example, latitude 0 and longitude
          // -1 still pass. mapView is still made visible below.
          if (latitude != -1.0 || longitude != -1.0) {
            fragment.latitude = latitude;
            fragment.longitude = longitude;
            boolean connected = false;
            // A failure while checking the network is logged and treated as offline.
            try {
              NetworkInfo activeNetworkInfo = fragment.connectivityManager.getActiveNetworkInfo();
              connected = activeNetworkInfo != null
                  && activeNetworkInfo.isAvailable()
                  && activeNetworkInfo.isConnected();
            } catch (Exception e) {
              AppLog.logger.error(e, "Unable to check if network is available!", new Object[0]);
            }
            // The map needs a network connection and OpenGL ES 2.0.
            if (connected && ((ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000) {
              fragment.latLonLayout.setVisibility(View.GONE);
              fragment.mapView.setVisibility(View.VISIBLE);
              new GeocodeTask(fragment, latitude, longitude).execute(new Void[0]);
            } else {
              fragment.latLonLayout.setVisibility(View.VISIBLE);
              fragment.mapView.setVisibility(View.GONE);
              fragment.latitudeView.setText(String.valueOf(latitude));
              fragment.longitudeView.setText(String.valueOf(longitude));
            }
          }
          mapView.setVisibility(View.VISIBLE);
        } else {
          mapView.setVisibility(View.GONE);
        }
      }

      String state = job.state;
      // Selection uses the exact state string, so a state missing from job_state_values finds no
      // position.
      if (!formFilled) stateSpinner.setSelection(stateAdapter.getPosition(state));
      stateTextView.setText(AppUtils.getStateLabel(this, state));
      stateTextView.setColor(AppUtils.getStateColor(JobState.fromLabel(state), this));

      jobStateView.setJobState(JobState.fromLabel(state));

      dueDateView.setText(AppUtils.formatDate(job.dueDate, this));
      // The delayed badge appears when the job is not RESOLVED, has a due date (-1 means none) and
      // the AppUtils.endOfDay value for that date is already past; a job due yesterday and still
      // open shows it today.
      if (JobState.fromLabel(state) != JobState.RESOLVED
          && (job.dueDate != -1 && AppUtils.endOfDay(new Date(job.dueDate)).compareTo(new Date()) < 0)) {
        dueDateInfoView.setVisibility(View.VISIBLE);
        dueDateInfoView.setText(getString(R.string.delayed).toUpperCase());
        dueDateInfoView.setColor(getResources().getColor(R.color.white));
        dueDateInfoView.setBackgroundColor(getResources().getColor(R.color.state_bad));
      } else {
        dueDateInfoView.setVisibility(View.GONE);
      }

      // Stored lists use ";" as separator and are shown with ", ", so "a;b" is displayed as "a,
      // b".
      if (!formFilled) assigneeInput.setText(job.assignedUsers == null ? null : job.assignedUsers.replace(";", ", "));
      userCreateView.setText(job.createUser == null ? null : job.createUser.replace(";", ", ")); // NOPMD - null is clear.
    }
    // Set after either branch, so every later refresh keeps what the user typed.
    formFilled = true;
  }

  /**
   * Called only after validate succeeded. Negative jobId inserts a new row, otherwise the stored
   * job is reloaded, changed and updated by id.
   */
  public final void saveJob() {
    if (jobId < 0) {
      Job job = new Job();
      job.createUser = AppUtils.getUserEmail(preferences);
      job.description = descriptionInput.getText().toString();
      job.sync = DEFAULT_VALUE;
      // Splitting and rejoining turns the typed list into the stored assignee format used by
      // AppUtils.
      String assignedUsers = AppUtils.joinEmails(AppUtils.splitEmails(assigneeInput.getText().toString()));

      AppLog.logger.debug(StringFormatter.concat("assignedUsers: ", assignedUsers), new Object[0]);
      // The stored state is the adapter string at the selected position, not the position itself.
      String stateValue = ((CharSequence) stateAdapter.getItem(stateSpinner.getSelectedItemPosition())).toString();
      AppLog.logger.debug(StringFormatter.concat("stateValue: ", stateValue));

      job.state = stateValue;
      job.description = descriptionInput.getText().toString();
      job.assignedUsers = assignedUsers;
      getContentResolver().insert(
          JobContract.CONTENT_URI,
          MyTracksProviderUtilsImpl.jobToContentValues(job));
    } else {
      Job job = new MyTracksProviderUtilsImpl(
          getContentResolver(),
          22).getJob(jobId);
      String assignedUsers = AppUtils.joinEmails(AppUtils.splitEmails(assigneeInput.getText().toString()));

      AppLog.logger.debug(StringFormatter.concat("assignedUsers: ", assignedUsers), new Object[0]);
      String stateValue = ((CharSequence) stateAdapter.getItem(stateSpinner.getSelectedItemPosition())).toString();
      AppLog.logger.debug(StringFormatter.concat("stateValue: ", stateValue));
      // sync is reset only when description, assignees, creator text or state differ from the
      // stored job; saving an unchanged job keeps its sync value. The creator is compared against
      // the displayed text, which refreshJobView wrote with ", " in place of ";".
      if (!(job.description.equals(descriptionInput.getText().toString())
          && TextUtils.equals(job.assignedUsers, assignedUsers)
          && job.createUser.equals(userCreateView.getText().toString())
          && job.state.equals(stateValue))) {
        job.sync = DEFAULT_VALUE;
      }
      job.state = stateValue;
      job.description = descriptionInput.getText().toString();
      job.assignedUsers = assignedUsers;
      AppLog.logger.debug("MyTracksProviderUtilsImpl.updateJob", new Object[0]);

      // The where clause selects the row by the numeric id of the reloaded job.
      getContentResolver().update(JobContract.CONTENT_URI,
          MyTracksProviderUtilsImpl.jobToContentValues(job), "_id=" + job.id, null);
    }
  }

  /**
   * Checks run in order and stop at the first failure: non-empty description, a single typed
   * address being valid, a selected account, each split address valid, and then every address on a
   * gmail.com or googlemail.com domain. Each failure shows a dialog or field error and returns
   * false.
   */
  public final boolean validate() {
    String googleAccount = AppUtils.getUserEmail(preferences);
    boolean hasUnsupportedEmail = false;

    String assigneeRaw = assigneeInput.getText().toString();
    // An empty description is reported on the input layout; a non-empty one clears any earlier
    // error.
    if (TextUtils.isEmpty(descriptionInput.getText().toString())) {
      descriptionLayout.setErrorEnabled(true);
      descriptionLayout.setError(getString(R.string.error_job_description_empty));
      return false;
    } else {
      descriptionLayout.setError(null);
      descriptionLayout.setErrorEnabled(false);
    }

    // Validate assigned users
    if (assigneeRaw != null && assigneeRaw.length() > 0) {
      String mail = assigneeRaw.trim();
      if (!mail.contains(",")) {
        if (!AppUtils.isValidEmail(mail)) {
          showMessageDialog(
              R.string.unable_save_job,
              R.string.error_share_to_is_not_valid_email, false, mail);
          return false;
        }
      }
    }

    // Validate Google Account
    if (googleAccount == null) {
      showMessageDialog(
          R.string.unable_save_job,
          R.string.error_google_account_not_selected, false);
      return false;
    } else {
      googleAccount.toLowerCase();
    }

    String[] assigneeList = AppUtils.splitEmails(assigneeInput.getText().toString());
    if (assigneeList != null && assigneeList.length > 0) {
      for (String assigneeRawLowerCase : assigneeList) {
        String assigneeLowerCase = assigneeRawLowerCase.toLowerCase();
        AppLog.logger.debug(StringFormatter.concat("assigneeLowerCase: ", assigneeLowerCase), new Object[0]);
        if (!AppUtils.isValidEmail(assigneeLowerCase)) {
          showMessageDialog(
              R.string.unable_save_job,
              R.string.error_share_to_is_not_valid_email, false, assigneeLowerCase);
          return false;
        } else if (!assigneeLowerCase.endsWith("@gmail.com")
            && !assigneeLowerCase.endsWith("@googlemail.com")) {
          hasUnsupportedEmail = true;
        }
      }
    }

    // Any non-Google address blocks saving and shows a warning dialog with okButtonPressed set to
    // true.
    if (hasUnsupportedEmail) {
      showMessageDialog(
          R.string.warning,
          R.string.error_share_must_be_google_account, true);
      return false;
    }

    return true;
  }

  /**
   * The message resource is formatted with params, for example the rejected address. The dialog
   * cannot be cancelled, so its single OK button, handled by JobDetailDialogListener with the
   * okButtonPressed flag, is the only way to close it.
   */
  public final void showMessageDialog(int title, int message, boolean okButtonPressed, Object... params) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(title);
    alertDialog.setMessage(getString(message, params));
    alertDialog.setCancelable(false);

    alertDialog.setNegativeButton(
        R.string.ok,
        new JobDetailDialogListener(this, okButtonPressed));

    alertDialog.show();
  }
}
