/*
 * Shows mileage totals for one of six time intervals, either for one selected vehicle or for all
 * vehicles. onCreate settles the interval from the stored preference, a launch extra and saved
 * state, binds the views and chips, then calls updateSummary. updateSummary sets the title and
 * subtitle and starts a SummaryMileageTask, kept in loadTask so that no second load starts while
 * one is pending or running. Vehicle-chip clicks and onIndexSelected store the new choice and call
 * updateSummary again. The static computeTotals sums distance and time for tracks of one category
 * within a day, month or year, reading trackpoints for tracks that cross the interval's bounds.
 */
package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.material.chip.Chip;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.IndexSelectionListener;
import com.synovia.mycartracks.component.SingleChoiceDialogFragment;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;
import util.LogFormatter;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.ui.listeners.ChartValueFormatter;
import app.ui.listeners.MileageTotals;
import app.ui.listeners.SummaryAnimationListener;
import app.ui.listeners.SummaryMileageTask;

public class SummaryActivity extends BaseToolbarActivity implements View.OnClickListener, OnChartValueSelectedListener, IndexSelectionListener {
    public static final int DEFAULT_INDEX = 0;

    public SharedPreferences preferences;

    /**
     * Most recently started summary load; updateSummary refuses to start another while this one is
     * pending or running.
     */
    public AsyncTask loadTask;


    public PieChart chart;

    /**
     * Interval index: 0 today, 1 yesterday, 2 this month, 3 last month, 4 this year, 5 last year.
     * 4 is the fallback when no preference is stored.
     */
    public int selectedInterval = 4;

    public TextView noDataText;

    public Chip selectedVehicleChip;
    public Chip selectedIntervalChip;

    /**
     * Defaults to metric; onCreate overwrites it from the metric-units preference, which also
     * falls back to true.
     */
    public boolean metricUnits = true;

    public Typeface typeface;
    public NumberFormat numberFormat;

    public View bodyView;
    public View statusView;

    public TextView titleText;
    public TextView subtitleText;

    public	TextView totalDistanceValue;
    public	TextView totalDistanceUnit;
    public	TextView totalTimeValue;
    public	TextView totalTimeUnit;

    public TextView savedValueText;
    public TextView savedUnitText;
    public View savedParentView;

    public Button totalsButton;

    /**
     * Used for trackpoints in computeTotals, the car lookup in updateSummary and the report
     * actions.
     */
    public MyTracksProviderUtilsImpl trackDao;

    /**
     * Decided once in onCreate from the stored mileage-rate state and not updated afterwards.
     */
    public boolean savedVisible;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views inflated afterwards pick it up.
        setTheme(R.style.MainTheme);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_summary);

        setupToolbar(getString(R.string.summary), R.menu.summary_menu);

        preferences = getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE);
        trackDao = new MyTracksProviderUtilsImpl(getContentResolver(), 22);

        // Numbers follow the device locale with at most two fraction digits, e.g. 12.3456 shows as
        // 12.35 in English or 12,35 in German.
        numberFormat = NumberFormat.getInstance(getApplicationContext().getResources().getConfiguration().locale);
        numberFormat.setMaximumFractionDigits(2);

        // Interval precedence: the stored preference first, then a launch extra in 0–5, then saved
        // state but only when no extra was given at all. With stored 4, extra 2 and saved 5 the
        // result is 2; with no extra it is 5; an out-of-range extra such as 7 blocks both and
        // leaves 4.
        int tmp = preferences.getInt("selected_summary_interval", selectedInterval);
        AppLog.logger.log("selectedSummaryInterval: " + tmp);
        selectedInterval = tmp;

        Intent intent = getIntent();
        int selectedIntervalExtra = intent.getIntExtra("extra_interval", -1);
        if (selectedIntervalExtra >= 0 && selectedIntervalExtra <= 5) {
            selectedInterval = selectedIntervalExtra;
        }

        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selectedIntervalState", selectedInterval);
            if (selectedIntervalExtra == -1) {
                selectedInterval = selected;
            }
        }

        // A missing metric-units key counts as metric.
        SharedPreferences settings = getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE);
        if (settings != null) {
            metricUnits = settings.getBoolean(getString(R.string.metric_units_key), true);
        }

        chart = findViewById(R.id.a_summary_chart);

        noDataText = findViewById(R.id.a_summary_chart_no_data);

        statusView = findViewById(R.id.a_summary_status);
        bodyView = findViewById(R.id.a_summary_body);

        titleText = findViewById(R.id.a_summary_title);
        subtitleText = findViewById(R.id.a_summary_subtitle);
        totalDistanceValue = findViewById(R.id.a_summary_total_distance_value);
        totalDistanceUnit = findViewById(R.id.a_summary_total_distance_unit);
        totalTimeValue = findViewById(R.id.a_summary_total_time_value);
        totalTimeUnit = findViewById(R.id.a_summary_total_time_unit);

        findViewById(R.id.a_summary_control_container);

        totalsButton = (Button) findViewById(R.id.a_summary_totals);
        totalsButton.setOnClickListener(this);

        Button downloadReportButton = (Button) findViewById(R.id.a_summary_download_report);
        downloadReportButton.setOnClickListener(this);

        Button manageReportsButton = (Button) findViewById(R.id.a_summary_manage_reports);
        manageReportsButton.setOnClickListener(this);

        Button reportSettingsButton = (Button) findViewById(R.id.a_summary_report_settings);
        reportSettingsButton.setOnClickListener(this);

        selectedVehicleChip = (Chip) findViewById(R.id.a_summary_selected_vehicle);
        selectedVehicleChip.setOnClickListener(this);

        selectedIntervalChip = (Chip) findViewById(R.id.a_summary_select_interval);
        selectedIntervalChip.setOnClickListener(this);

        // The label is set only for an index in 0–5, so an out-of-range value leaves the chip's
        // layout text.
        String[] intervals = getIntervalLabels(this);
        if (selectedInterval >= 0 && selectedInterval < 6) {
            selectedIntervalChip.setText(intervals[selectedInterval]);
        }

        // INVISIBLE rather than GONE keeps the block's space in the layout, so the views around it
        // do not shift when it is hidden.
        savedVisible = MileageRateUtils.isRateStateValid(this.preferences);
        savedParentView = findViewById(R.id.a_summary_saved_parent);
        savedParentView.setVisibility(savedVisible ? View.VISIBLE : View.INVISIBLE);
        savedValueText = (TextView) findViewById(R.id.a_summary_saved_value);
        savedUnitText = (TextView) findViewById(R.id.a_summary_saved_unit);

        prepareChart();

        // A checked chip means one vehicle; -1 tells updateSummary to summarise all vehicles.
        long selectedVehicleId = AppUtils.getSelectedVehicleId(preferences);
        boolean allVehiclesSelected = PreferenceStore.isAllVehiclesSelected(preferences);
        selectedVehicleChip.setChecked(!allVehiclesSelected);
        updateSummary(selectedInterval, allVehiclesSelected ? -1L : selectedVehicleId);
    }

    /**
     * Makes the pie chart display-only: no built-in description or no-data text, no tap
     * highlighting, haptics or split touches, and no legend. It also loads the Roboto typeface
     * from assets into the typeface field; onCreate calls it before the first updateSummary.
     */
    private void prepareChart() {
        AppLog.logger.log("prepareChart()");

        chart.setNoDataText("");
        Description pieDescription = new Description();
        pieDescription.setText("");
        chart.setDescription(pieDescription);
        chart.setClickable(false);
        chart.setMotionEventSplittingEnabled(false);
        chart.setHapticFeedbackEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.getLegend().setEnabled(false);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    }

    // Tracks lying fully inside the interval count with their stats; tracks crossing its bounds are summed point by point.
    public static MileageTotals computeTotals(int interestingDay, int interestingMonth, int interestingYear, ArrayList<Track> tracks, int selectedTrackCategory, MyTracksProviderUtilsImpl trackDao) {
        // The -1 arguments choose the mode: day -1 with a month means that month, both -1 means
        // the whole year, otherwise one day. Months are compared with Calendar.MONTH, so they are
        // zero-based (January is 0), and days with DAY_OF_MONTH.
        String tmp = "getTotalMileage(), day: " + interestingDay + ", month: " + interestingMonth + ", year: " + interestingYear;
        AppLog.logger.log(tmp);

        MileageTotals mileageTotals = new MileageTotals();
        mileageTotals.totalDistance = 0d;
        mileageTotals.trackCount = 0;
        mileageTotals.totalTime = 0;

        // A null list returns all-zero totals without touching trackDao.
        if (tracks == null) {
            return mileageTotals;
        }

        ArrayList<Track> partialTracks = new ArrayList<>();
        // Two calendars are reused for every track via setTimeInMillis; they use the device's
        // default time zone to decide which day, month or year a timestamp falls in.
        Calendar firstCalendar = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();

        for (Track track : tracks) {
            // Tracks of other categories are ignored entirely, including in trackCount.
            if (track.trackCategory != selectedTrackCategory) {
                continue;
            }

            // trackCount counts every track of the category, whether or not its time lies in the
            // interval.
            mileageTotals.trackCount++;

            firstCalendar.setTimeInMillis(track.stats.startTime);
            lastCalendar.setTimeInMillis(track.stats.stopTime);
            // Month example, month 2 (March) 2024: a track from 1 to 3 March adds its stored
            // stats, one from 28 February to 2 March goes to partialTracks, and one lying wholly
            // in April is skipped.
            if (interestingDay == -1 && interestingMonth != -1) {
                // check month
                if (firstCalendar.get(Calendar.MONTH) == interestingMonth && lastCalendar.get(Calendar.MONTH) == interestingMonth &&
                        firstCalendar.get(Calendar.YEAR) == interestingYear && lastCalendar.get(Calendar.YEAR) == interestingYear) {
                    mileageTotals.totalDistance += (double) track.stats.totalDistance;
                    mileageTotals.totalTime += track.stats.totalTime;
                    String tmp2 = "--> valid, " + track.stats.totalDistance;
                    AppLog.logger.log(tmp2);
                } else {
                    // check if track is not in the same month
                    if ((firstCalendar.get(Calendar.MONTH) != lastCalendar.get(Calendar.MONTH)) || (firstCalendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR))) {
                        partialTracks.add(track);
                        String tmp2 = "--> invalid, " + track.stats.totalDistance;
                        AppLog.logger.log(tmp2);
                    }
                }
            } else if (interestingDay == -1 && interestingMonth == -1) {
                // check year
                if (firstCalendar.get(Calendar.YEAR) == interestingYear && lastCalendar.get(Calendar.YEAR) == interestingYear) {
                    mileageTotals.totalDistance += (double) track.stats.totalDistance;
                    mileageTotals.totalTime += track.stats.totalTime;
                    String tmp2 = "--> valid, " + track.stats.totalDistance;
                    AppLog.logger.log(tmp2);
                } else {
                    // check if track is not in the same year
                    if (firstCalendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR)) {
                        // For 2024, a track from 31 December 2023 to 1 January 2024 lands here,
                        // while one wholly inside 2023 is skipped.
                        partialTracks.add(track);
                        String tmp2 = "--> invalid, " + track.stats.totalDistance;
                        AppLog.logger.log(tmp2);
                    }
                }
            } else {
                // check day
                if (firstCalendar.get(Calendar.DAY_OF_MONTH) == interestingDay && lastCalendar.get(Calendar.DAY_OF_MONTH) == interestingDay &&
                        firstCalendar.get(Calendar.MONTH) == interestingMonth && lastCalendar.get(Calendar.MONTH) == interestingMonth &&
                        firstCalendar.get(Calendar.YEAR) == interestingYear && lastCalendar.get(Calendar.YEAR) == interestingYear) {
                    // A track starting and ending on the requested date adds its stored stats
                    // directly.
                    mileageTotals.totalDistance += (double) track.stats.totalDistance;
                    mileageTotals.totalTime += track.stats.totalTime;
                    String tmp2 = "--> valid, " + track.stats.totalDistance;
                    AppLog.logger.log(tmp2);
                } else {
                    // track matches the day in another month, or crosses a day, month or year boundary
                    if (((firstCalendar.get(Calendar.DAY_OF_MONTH) == interestingDay) && (lastCalendar.get(Calendar.DAY_OF_MONTH) == interestingDay))  ||
                            (firstCalendar.get(Calendar.DAY_OF_MONTH) != lastCalendar.get(Calendar.DAY_OF_MONTH)) ||
                            (firstCalendar.get(Calendar.MONTH) != lastCalendar.get(Calendar.MONTH)) || (firstCalendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR))) {
                        // For day 4 of March, a track from 23:50 on 3 March to 00:20 on 4 March
                        // lands here. So does a track that starts and ends on day 4 of another
                        // month, but its segments are filtered by the full date below and add
                        // nothing unless a point falls on the requested date.
                        partialTracks.add(track);
                        String tmp2 = "--> invalid, " + track.stats.totalDistance;
                        AppLog.logger.log(tmp2);
                    }
                }
            }
        }

        // Each segment's distance is summed with its fractional metres.
        double partialDistance = 0;
        // Time is summed as millisecond differences between consecutive trackpoint timestamps.
        long partialTime = 0;
        for (Track partialTrack : partialTracks) {
            // Trackpoints are loaded per partial track; a null list or fewer than two points gives
            // no segment and adds nothing.
            List<Trackpoint> trackpoints = trackDao.getTrackpoints(partialTrack.id);
            if (trackpoints == null || trackpoints.size() < 2) {
                continue;
            }

            Location firstLocation;
            Location lastLocation;
            Calendar nextTrackpointCalendar = Calendar.getInstance();
            // Each pair (i-1, i) is one segment, counted in full when its later point falls in the
            // interval. A segment from 23:59 on 3 March to 00:01 on 4 March therefore counts
            // entirely toward 4 March and not at all toward 3 March.
            for (int i = 1; i < trackpoints.size(); i++) {
                firstLocation = trackpoints.get(i - 1);
                lastLocation = trackpoints.get(i);

                nextTrackpointCalendar.setTimeInMillis(lastLocation.getTime());
                if (interestingDay == -1 && interestingMonth != -1) {
                    // check month
                    if (nextTrackpointCalendar.get(Calendar.MONTH) == interestingMonth && nextTrackpointCalendar.get(Calendar.YEAR) == interestingYear) {
                        // Location.distanceTo returns metres, so the partial distance is in
                        // metres.
                        partialDistance += firstLocation.distanceTo(lastLocation);
                        partialTime += (lastLocation.getTime() - firstLocation.getTime());
                    }
                } else if (interestingDay == -1 && interestingMonth == -1) {
                    // check year
                    if (nextTrackpointCalendar.get(Calendar.YEAR) == interestingYear) {
                        partialDistance += firstLocation.distanceTo(lastLocation);
                        partialTime += (lastLocation.getTime() - firstLocation.getTime());
                    }
                } else {
                    // check day
                    if (nextTrackpointCalendar.get(Calendar.DAY_OF_MONTH) == interestingDay &&
                            nextTrackpointCalendar.get(Calendar.MONTH) == interestingMonth && nextTrackpointCalendar.get(Calendar.YEAR) == interestingYear) {
                        partialDistance += firstLocation.distanceTo(lastLocation);
                        partialTime += (lastLocation.getTime() - firstLocation.getTime());
                    }
                }
            }
        }

        // Partial sums are added only after all tracks are scanned, on top of the whole-track
        // stats.
        mileageTotals.totalDistance += partialDistance;
        mileageTotals.totalTime += partialTime;
        return mileageTotals;
    }

    /**
     * Builds the six labels in interval-index order. Month names come from
     * R.array.month_full_options indexed by Calendar.MONTH, so that array must list twelve months
     * starting with January. Subtracting a month from January wraps to December, and the label for
     * index 5 shows the current year minus one.
     */
    public static String[] getIntervalLabels(SummaryActivity activity) {
        Calendar calendar = Calendar.getInstance();
        String[] months = activity.getResources().getStringArray(R.array.month_full_options);
        String month1 = months[calendar.get(Calendar.MONTH)];

        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        months = activity.getResources().getStringArray(R.array.month_full_options);
        String month2 = months[calendar.get(Calendar.MONTH)];

        calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);

        String[] intervals = new String[6];
        intervals[0] = activity.getResources().getString(R.string.today);
        intervals[1] = activity.getResources().getString(R.string.yesterday);
        intervals[2] = activity.getResources().getString(R.string.this_month) + " (" + month1 + ")";
        intervals[3] = activity.getResources().getString(R.string.last_month) + " (" + month2 + ")";
        intervals[4] = activity.getResources().getString(R.string.this_year) + " (" + Calendar.getInstance().get(Calendar.YEAR) + ")";
        intervals[5] = activity.getResources().getString(R.string.last_year) + " (" + calendar.get(Calendar.YEAR) + ")";
        return intervals;
    }

    /**
     * Cross-fades between the loading status view and the summary body: with show true the status
     * fades to opaque and the body to transparent, with false the reverse. Both views are made
     * visible first so that either fade can be seen. Each gets a SummaryAnimationListener tagged 0
     * for status and 1 for body, over the platform's short animation time.
     */
    public static void crossfadeStatus(SummaryActivity bodyView, boolean show) {
        int shortAnimTime = bodyView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        bodyView.statusView.setVisibility(View.VISIBLE);
        bodyView.statusView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new SummaryAnimationListener(bodyView, show, 0));
        bodyView.bodyView.setVisibility(View.VISIBLE);
        bodyView.bodyView.animate().setDuration(shortAnimTime).alpha(!show ? 1.0f : 0.0f).setListener(new SummaryAnimationListener(bodyView, show, 1));
    }

    /**
     * Sets the header for the interval and vehicle, then starts a SummaryMileageTask for them. A
     * call made while the previous task is pending or running returns at once; the request is
     * dropped rather than queued, and the title, subtitle and data stay as they were.
     */
    public final void updateSummary(int selectedInterval, long vehicleId) {
        if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }

        // Day titles use the locale's short date format. Month titles use the locale's best
        // pattern for month and two-digit year, e.g. 3/24 in US English.
        java.text.DateFormat monthYearDateFormat = android.text.format.DateFormat.getDateFormat(this);
        SimpleDateFormat sqlMonthYearDateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "M/yy"));

        if (selectedInterval == 0) {
            totalsButton.setVisibility(View.VISIBLE);

            Calendar calendar = Calendar.getInstance();
            String todayString = getResources().getString(R.string.today);
            titleText.setText(todayString + " (" + monthYearDateFormat.format(calendar.getTime()) + ")");
        } else if (selectedInterval == 1) {
            totalsButton.setVisibility(View.VISIBLE);
            totalsButton.setText(getResources().getString(R.string.show_daily_totals));

            Calendar calendar = Calendar.getInstance();
            // Subtracting a day rolls back across month and year ends, e.g. 1 March becomes the
            // last day of February.
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            String yesterdayString = getResources().getString(R.string.yesterday);
            titleText.setText(yesterdayString + " (" + monthYearDateFormat.format(calendar.getTime()) + ")");
        } else if (selectedInterval == 2) {
            totalsButton.setVisibility(View.VISIBLE);
            totalsButton.setText(getResources().getString(R.string.show_daily_totals));

            Calendar calendar = Calendar.getInstance();
            String[] months = getResources().getStringArray(R.array.month_full_options);
            String thisCalendarMonth = months[calendar.get(Calendar.MONTH)];

            titleText.setText(thisCalendarMonth + " (" + sqlMonthYearDateFormat.format(calendar.getTime()) + ")");
        } else if (selectedInterval == 3) {
            totalsButton.setVisibility(View.VISIBLE);
            totalsButton.setText(getResources().getString(R.string.show_daily_totals));

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);
            String[] months = getResources().getStringArray(R.array.month_full_options);
            String thisCalendarMonth = months[calendar.get(Calendar.MONTH)];

            titleText.setText(thisCalendarMonth + " (" + sqlMonthYearDateFormat.format(calendar.getTime()) + ")");
        } else if (selectedInterval == 4) {
            totalsButton.setVisibility(View.VISIBLE);
            totalsButton.setText(getResources().getString(R.string.show_monthly_totals));

            Calendar calendar = Calendar.getInstance();

            String thisYearString = getResources().getString(R.string.this_year);
            titleText.setText(thisYearString + " (" + calendar.get(Calendar.YEAR) + ")");
        } else if (selectedInterval == 5) {
            totalsButton.setVisibility(View.VISIBLE);
            totalsButton.setText(getResources().getString(R.string.show_monthly_totals));

            Calendar calendar = Calendar.getInstance();
            // The year label for last year is the current year minus one, e.g. 2024 gives 2023.
            calendar.add(Calendar.YEAR, -1);

            String lastYearString = getResources().getString(R.string.last_year);
            titleText.setText(lastYearString + " (" + calendar.get(Calendar.YEAR) + ")");
        }

        // For a single vehicle the car is looked up and shown as its brand, with " - " and the
        // model appended when a model is set, e.g. "Brand - Model" or just "Brand".
        if (vehicleId != -1L) {
            Car car = trackDao.getCarById(vehicleId);
            String carName = car.brand + (!TextUtils.isEmpty(car.model) ? (" - " + car.model) : "");
            subtitleText.setText(carName);
        } else {
            // if no car selected or all cars
            String allVehicles = getResources().getString(R.string.all_vehicles);
            subtitleText.setText(allVehicles);
        }

        // execute() returns the task itself, which is kept so the guard at the top can tell
        // whether it is still working.
        loadTask = new SummaryMileageTask(this, selectedInterval, vehicleId).execute();
    }

    /**
     * Chart selection callbacks do nothing; prepareChart also disables tap highlighting.
     */
    @Override
    public final void onValueSelected(Entry e, Highlight highlight) {
    }

    @Override
    public final void onNothingSelected() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_summary_selected_vehicle:
                // An unchecked chip means all vehicles. The flag is stored, and the summary is
                // reloaded with -1 or the selected vehicle's id to match.
                boolean allVehiclesSelected = !selectedVehicleChip.isChecked();
                AppLog.logger.log("setting allVehiclesSelected: " + allVehiclesSelected);
                LogFormatter.putBoolean(preferences, "preference_summary_all_vehicles", allVehiclesSelected);

                long selectedVehicleId = AppUtils.getSelectedVehicleId(preferences);
                updateSummary(selectedInterval, !selectedVehicleChip.isChecked() ? -1L : selectedVehicleId);
                break;
            case R.id.a_summary_select_interval:
                FragmentManager fragmentManager = getSupportFragmentManager();
                SingleChoiceDialogFragment singleChoiceDialogFragment = new SingleChoiceDialogFragment();
                Bundle bundle = new Bundle();
                // The dialog gets the current index as its checked position and the same six
                // labels the chip uses.
                bundle.putInt("position", selectedInterval);
                bundle.putCharSequenceArray("items", getIntervalLabels(this));
                singleChoiceDialogFragment.setArguments(bundle);

                if (!isFinishing()) {
                    singleChoiceDialogFragment.show(fragmentManager, "alert_dialog_radio");
                }
                break;
            case R.id.a_summary_download_report:
                // The three report buttons hand off to AppUtils with the same preferences and
                // trackDao.
                AppUtils.downloadReport(this, preferences, trackDao);
                break;
            case R.id.a_summary_manage_reports:
                AppUtils.manageReports(this, preferences, trackDao);
                break;
            case R.id.a_summary_report_settings:
                AppUtils.showReportSettings(this, preferences, trackDao);
                break;
            case R.id.a_summary_totals:
                // Day and month intervals (0–3) open per-month statistics, year intervals (4–5)
                // open per-year statistics, and any other index does nothing.
                if (selectedInterval == 0 || selectedInterval == 1 || selectedInterval == 2 || selectedInterval == 3) {
                    Intent tracksMonthStatsIntent = new Intent(this, TracksMonthStatsActivity.class);
                    startActivity(tracksMonthStatsIntent);
                } else if (selectedInterval == 4 || selectedInterval == 5) {
                    Intent tracksYearStatsIntent = new Intent(this, TracksYearStatsActivity.class);
                    startActivity(tracksYearStatsIntent);
                }
                break;
        }
    }

    public final ChartValueFormatter chartSelectListener = new ChartValueFormatter(this, 0);

    public final ChartValueFormatter chartSelectListenerAlt = new ChartValueFormatter(this, 1);


    @Override
    public final void onResume() {
        super.onResume();
        // A screen view is logged each time the activity resumes, not only when it is created.
        FirebaseManager.getInstance(this).logScreenView("activity_summary", "SummaryActivity");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved under the key onCreate reads back; it only takes effect there when the activity
        // was started without an interval extra.
        outState.putInt("selectedIntervalState", selectedInterval);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onIndexSelected(int index) {
        selectedInterval = index;
        String[] intervals = getIntervalLabels(this);
        if (selectedInterval >= 0 && selectedInterval < 6) {
            selectedIntervalChip.setText(intervals[selectedInterval]);
        }

        AppLog.logger.log("setting selectedSummaryInterval: " + selectedInterval);
        // commit() writes synchronously. The stored value is what onCreate starts from next time,
        // so the choice outlives the activity.
        preferences.edit().putInt("selected_summary_interval", selectedInterval).commit();

        // The vehicle choice is re-read from preferences the same way onCreate does it.
        long selectedVehicleId = AppUtils.getSelectedVehicleId(preferences);
        boolean allVehiclesSelected = PreferenceStore.isAllVehiclesSelected(preferences);
        updateSummary(selectedInterval, allVehiclesSelected ? -1L : selectedVehicleId);
    }
}
