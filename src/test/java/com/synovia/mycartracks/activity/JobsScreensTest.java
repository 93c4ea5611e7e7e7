/*
 * Tests the job screens against real content providers. Jobs are inserted through JobContract, and
 * each screen is built from the intent the previous one started. Results are read back through
 * MyTracksProviderUtilsImpl or by querying the job-log provider. The stored user email decides
 * what a screen allows: opening a job as its creator gives the editable form, while a tap from the
 * list shows it read-only. The h2000dp qualifier gives the lists room to lay out every row as a
 * child, which the getChildAt lookups rely on.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.support.AppUtils;

import events.SyncEvent;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import provider.JobContract;
import start.StartHost;

/** The jobs list (JobsActivity, from the more-menu), a job in JobDetailActivity and its time logs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class JobsScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MyTracksProviderUtilsImpl utils;

    @Before
    public void createProviders() throws Exception {
        StartHost.createProviders(context);
        // Built on the app's content resolver, so it reads the same rows the screens write.
        utils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);
    }

    /**
     * Inserts a job with the given description and state, -1 in due date, estimated duration and
     * start time, and a creator and assignee, then returns the id parsed from the insert URI.
     */
    private long job(String description, String state) {
        Job job = new Job();
        job.description = description;
        job.state = state;
        job.dueDate = -1L;
        job.durationEstimated = -1L;
        job.startTime = -1L;
        job.createUser = "boss@example.org";
        job.assignedUsers = "driver@gmail.com";
        return ContentUris.parseId(context.getContentResolver().insert(JobContract.CONTENT_URI, MyTracksProviderUtilsImpl.jobToContentValues(job)));
    }

    /**
     * Five main-looper passes without sleeping, used after list loads and dialogs that are posted
     * to the main thread.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theListGoesByStateAndAJobOpensReadOnlyWhereItsStateButtonsMoveIt() {
        job("Paint fence", "done");
        long roof = job("Fix roof", "open");
        job("Mow lawn", "in_progress");

        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        idle();
        ListView list = jobs.getListView();
        // The list orders by state, in_progress first, then open, then done, whatever the
        // insertion order.
        assertEquals(3, list.getChildCount());
        assertEquals("Mow lawn", text(list.getChildAt(0), R.id.manage_jobs_item_name));
        assertEquals("Fix roof", text(list.getChildAt(1), R.id.manage_jobs_item_name));
        assertEquals("Paint fence", text(list.getChildAt(2), R.id.manage_jobs_item_name));
        // A job inserted directly and never synced shows the not-synchronized label.
        assertEquals(context.getString(R.string.manage_jobs_not_synchronized), text(list.getChildAt(1), R.id.manage_jobs_item_sync));

        // performItemClick passes the row view, position and id to the list's click listener; the
        // intent it starts carries the job id.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(jobs).getNextStartedActivity();
        assertEquals(roof, open.getLongExtra("jobId", -1L));
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, open).setup().get();
        assertEquals("Fix roof", text(detail.getWindow().getDecorView(), R.id.manage_jobs_detail_description_text));
        // Opened by a tap from the list the detail is read-only: the editable description is gone
        // and, for an open job, only the start button shows.
        assertEquals(View.GONE, detail.findViewById(R.id.manage_jobs_detail_description).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.manage_jobs_detail_start_job).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.manage_jobs_detail_done_job).getVisibility());

        // Starting the job moves it to in_progress, stamps a start time, leaves sync at 0 and
        // closes the screen.
        detail.findViewById(R.id.manage_jobs_detail_start_job).performClick();
        Job started = utils.getJob(roof);
        assertEquals("in_progress", started.state);
        assertTrue(started.startTime > 0);
        assertEquals(0, started.sync);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aTickedJobsContextBarEditsAndDeletesIt() {
        // The email stored here is the one job() puts in assignedUsers.
        AppUtils.setUserEmail(context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE), "driver@gmail.com");
        long roof = job("Fix roof", "open");
        job("Mow lawn", "in_progress");
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        idle();

        // Ticking a row's selector opens the context bar; row 1 is Fix roof, since in_progress
        // sorts first.
        jobs.getListView().getChildAt(1).findViewById(R.id.li_items_jobs_selector).performClick();
        Toolbar bar = jobs.findViewById(R.id.context_toolbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getMenu().findItem(R.id.menu_delete).isEnabled());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_edit, 0));
        // Running an action hides the context bar again, so the row is ticked a second time before
        // deleting.
        assertEquals(View.GONE, bar.getVisibility());
        Intent edit = shadowOf(jobs).getNextStartedActivity();
        assertEquals(roof, edit.getLongExtra("jobId", -1L));

        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, edit).setup().get();
        // Opened from the edit action, the description field is visible and prefilled.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.manage_jobs_detail_description).getVisibility());
        assertEquals("Fix roof", text(detail.getWindow().getDecorView(), R.id.manage_jobs_detail_description));

        jobs.getListView().getChildAt(1).findViewById(R.id.li_items_jobs_selector).performClick();
        // Delete asks for confirmation; the positive button of that dialog removes the job.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_delete, 0));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, utils.getJob(roof));
    }

    @Test
    public void aTimeLogIsAddedWithItsPickedDateAndIsRefusedWithoutItsTimeSpent() {
        long roof = job("Fix roof", "in_progress");
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(context, JobDetailActivity.class).putExtra("jobId", roof).putExtra("editable", false)).setup().get();
        assertTrue(detail.toolbar.getMenu().performIdentifierAction(R.id.menu_job_logs, 0));
        JobLogsActivity logs = Robolectric.buildActivity(JobLogsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(logs.toolbar.getMenu().performIdentifierAction(R.id.menu_add_job_log, 0));
        JobLogDetailActivity log = Robolectric.buildActivity(JobLogDetailActivity.class, shadowOf(logs).getNextStartedActivity()).setup().get();

        // button2 saves; with no time spent the form stays open, shows the error and writes no
        // log.
        log.findViewById(R.id.button2).performClick();
        assertFalse(log.isFinishing());
        assertEquals(context.getString(R.string.time_spent_required),
                ((TextInputLayout) log.findViewById(R.id.manage_job_log_detail_time_spent_input_layout)).getError().toString());
        assertEquals(0L, utils.getJobLogDuration(roof));

        log.findViewById(R.id.manage_job_log_detail_pick_date).performClick();
        idle();
        // The date picker is a DialogFragment tagged DATE_PICK; its button1 applies the date set
        // on the picker.
        Dialog picker = ((DialogFragment) log.getSupportFragmentManager().findFragmentByTag("DATE_PICK")).getDialog();
        ((DatePicker) picker.findViewById(R.id.picker_date)).updateDate(2026, Calendar.MARCH, 14);
        picker.findViewById(android.R.id.button1).performClick();
        idle();
        ((TextView) log.findViewById(R.id.manage_job_log_detail_time_spent)).setText("1:30");
        ((TextView) log.findViewById(R.id.manage_job_log_detail_description)).setText("Shingles");
        log.findViewById(R.id.button2).performClick();
        assertTrue(log.isFinishing());

        // "1:30" is read as hours and minutes: 90 minutes, 5400 s, which getJobLogDuration
        // returns.
        assertEquals(90 * 60L, utils.getJobLogDuration(roof));
        Calendar start = Calendar.getInstance();
        // The log's start time must fall on the picked day, checked by year, month and day only.
        start.setTimeInMillis(firstLogStart(roof));
        assertEquals(2026, start.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, start.get(Calendar.MONTH));
        assertEquals(14, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, utils.getJob(roof).sync);

        // A fresh logs screen lists the stored log with its duration shown as 1:30:00.
        logs = Robolectric.buildActivity(JobLogsActivity.class, new Intent(context, JobLogsActivity.class).putExtra("jobId", roof)).setup().get();
        idle();
        assertEquals("Shingles", text(logs.getListView().getChildAt(0), R.id.manage_job_logs_item_description));
        assertEquals("1:30:00", text(logs.getListView().getChildAt(0), R.id.manage_job_logs_item_log));
    }

    @Test
    public void aStartedJobIsEditedAndSavedKeepingItsState() {
        long roof = job("Fix roof", "in_progress");
        JobDetailActivity edit = openAsBoss(roof).get();
        ((TextView) edit.findViewById(R.id.manage_jobs_detail_description)).setText("Fix roof and gutter");
        // A job sync that ends while the user types refreshes the screen, keeping the typed text.
        EventBus.getDefault().post(new SyncEvent());
        edit.findViewById(R.id.button2).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Fix roof and gutter", utils.getJob(roof).description);
        assertEquals("in_progress", utils.getJob(roof).state);
    }

    @Test
    public void aJobsTypedDescriptionOutlivesARotation() {
        ActivityController<JobDetailActivity> edit = openAsBoss(job("Fix roof", "open"));
        ((TextView) edit.get().findViewById(R.id.manage_jobs_detail_description)).setText("Fix roof and gutter");
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // typed text must come back from saved state.
        edit.recreate();
        assertEquals("Fix roof and gutter", text(edit.get().getWindow().getDecorView(), R.id.manage_jobs_detail_description));
    }

    private ActivityController<JobDetailActivity> openAsBoss(long jobId) {
        // Stores the email that job() sets as createUser, so the detail opens as the job's
        // creator.
        AppUtils.setUserEmail(context.getSharedPreferences("com.synovia.mycartracks", 0), "boss@example.org");
        return Robolectric.buildActivity(JobDetailActivity.class,
                new Intent(context, JobDetailActivity.class).putExtra("jobId", jobId)).setup();
    }

    @Test
    public void aJobWithNoAssigneesIsGivenOneAndSaved() {
        long roof = job("Fix roof", "open");
        Job unassigned = utils.getJob(roof);
        // Clearing assignedUsers and storing the job back leaves it unassigned before the screen
        // opens.
        unassigned.assignedUsers = null;
        utils.updateJob(unassigned);
        JobDetailActivity edit = openAsBoss(roof).get();
        ((TextView) edit.findViewById(R.id.manage_jobs_detail_assignee)).setText("driver@gmail.com");
        edit.findViewById(R.id.button2).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("driver@gmail.com", utils.getJob(roof).assignedUsers);
    }

    @Test
    public void aJobsLoggedTimeShowsInTheListAndItsDetail() {
        long roof = job("Fix roof", "in_progress");
        for (long minutes : new long[] {90, 45}) {
            JobLog log = new JobLog();
            log.jobId = roof;
            log.startTime = 1_000_000L;
            // Two logs of 90 and 45 minutes, with end times 60,000 ms per minute after the start,
            // give 135 minutes in all.
            log.endTime = log.startTime + minutes * 60_000L;
            utils.insertJobLog(log);
        }
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        idle();
        ListView list = jobs.getListView();
        // 135 minutes shows as 2:15:00 in the list row and again in the detail.
        assertEquals("2:15:00", text(list.getChildAt(0), R.id.manage_jobs_item_logged_time));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, shadowOf(jobs).getNextStartedActivity()).setup().get();
        assertEquals("2:15:00", text(detail.getWindow().getDecorView(), R.id.manage_jobs_detail_logged_duration));
    }

    /**
     * Reads the starttime column of the first log row for the job; the test calls it only after a
     * log has been saved.
     */
    private long firstLogStart(long jobId) {
        try (android.database.Cursor c = context.getContentResolver().query(provider.JobLogContract.CONTENT_URI,
                new String[] {"starttime"}, "jobid=?", new String[] {String.valueOf(jobId)}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
