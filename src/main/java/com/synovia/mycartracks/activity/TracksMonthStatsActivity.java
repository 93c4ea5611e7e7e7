/*
 * Shows one month of track statistics as a horizontal bar chart. The user picks the metric
 * (distance, time or money), the current or previous month, and personal and business categories.
 * onCreate restores or sets the selection, wires chips and buttons, chooses the chart mode from
 * shared preferences and configures the chart, and onResume starts the first load. Each load runs
 * a MonthStatsChartTask given this activity; loadStats, setChartMode and toggleMonth do nothing
 * while an earlier task is still pending or running. showStatus cross-fades the status view
 * against the body while work is shown.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.chip.Chip;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.Logger;

import java.text.NumberFormat;
import java.util.Calendar;

import app.ui.listeners.BarLabelFormatter;
import app.ui.listeners.MonthStatsChartTask;
import app.ui.listeners.ProgressVisibilityListener;
import app.ui.listeners.TrackChartFormatter;

public class TracksMonthStatsActivity extends BaseToolbarActivity implements View.OnClickListener, OnChartValueSelectedListener {
    /**
     * The three metric chips act like a radio group: the selected one is checked and disabled so
     * it cannot be clicked again. The two category chips are independent filters, and the two
     * month chips toggle between each other.
     */
    public Chip constTotalDistance, constTotalTime, constTotalMoney, a_track_month_stats_persornal,
            a_track_month_stats_business, a_track_month_stats_this_month2, a_track_month_stats_previous_month2;
    public HorizontalBarChart chartView;
    public View statusView, bodyView;
    public Button a_track_month_stats_this_month, a_track_month_stats_last_month;

    public String[] months_str_arr;
    /**
     * The last loading task started; its status is checked so that two loads never overlap.
     */
    public AsyncTask statsTask;
    public Typeface robotoTypeface;
    /**
     * metric_units comes from preferences and defaults to true. The two category flags mirror the
     * chip states and survive recreation through onSaveInstanceState.
     */
    public boolean metric_units = true, personlcar_selected, buslcar_selected;
    /**
     * selected_month uses Calendar's zero-based month (0 is January), which is also the index into
     * months_str_arr.
     */
    public int selected_month, selected_year;
    public SharedPreferences prefs;
    public NumberFormat rateFmt;

    /**
     * These mode values are saved through PreferenceStore and read back in onCreate, so changing a
     * number changes how a previously saved preference is read.
     */
    private static final int TOTAL_DISTANCE_CHART_MODE = 0x00000000;
    private static final int TOTAL_TIME_CHART_MODE = 0x00000001;
    private static final int TOTAL_MONEY_CHART_MODE = 0x00000002;
    public static final int DEFAULT_CHART_MODE = TOTAL_DISTANCE_CHART_MODE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_tracks_month_stats);

        setupToolbar(getString(R.string.total_distance_month), R.menu.tracks_stats_menu);
        prefs = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        //set the amount format
        rateFmt = NumberFormat.getInstance(getApplicationContext().getResources().getConfiguration().locale);
        // Fixing both limits at 2 always gives two decimals in the locale's format, e.g. 3.5
        // becomes "3.50" in an English locale.
        rateFmt.setMaximumFractionDigits(2);
        rateFmt.setMinimumFractionDigits(2);

        //prepare month values
        final Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);

        //calculate last month
        final Calendar lastMonthCal = Calendar.getInstance();
        // roll wraps MONTH without changing YEAR, so in January lastM is 11 (December); only lastM
        // is used below, for the button labels.
        lastMonthCal.roll(Calendar.MONTH, -1);
        int lastY = lastMonthCal.get(Calendar.YEAR);
        int lastM = lastMonthCal.get(Calendar.MONTH);

        // A non-null bundle means the activity is being recreated (e.g. after rotation), so the
        // user's month and category choices are restored rather than reset.
        if (savedInstanceState != null) {
            personlcar_selected = savedInstanceState.getBoolean("personalCategorySelectedState");
            buslcar_selected = savedInstanceState.getBoolean("businessCategorySelectedState");
            selected_year = savedInstanceState.getInt("selectedYearState");
            selected_month = savedInstanceState.getInt("selectedMonthState");

        } else {
            selected_year = y;
            selected_month = m;
            personlcar_selected = true;
            buslcar_selected = true;
        }

        // Indexed by Calendar month values 0 to 11, so the array needs at least twelve entries.
        months_str_arr = getResources().getStringArray(R.array.month_options);

        final SharedPreferences sharedPrefs = this.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            // A missing key falls back to metric units.
            metric_units = sharedPrefs.getBoolean(getString(R.string.metric_units_key), true);
        }

        //get controls and add listeners
        chartView = findViewById(R.id.a_track_month_stats_chart_view);
        statusView = findViewById(R.id.a_track_month_stats_status);
        bodyView = findViewById(R.id.a_track_month_stats_body);
        a_track_month_stats_this_month = findViewById(R.id.a_track_month_stats_this_month);
        a_track_month_stats_this_month.setText(getString(R.string.this_month) + " (" + months_str_arr[m] + ")");
        a_track_month_stats_this_month.setOnClickListener(this);
        a_track_month_stats_this_month.setEnabled(false);
        a_track_month_stats_last_month = findViewById(R.id.a_track_month_stats_last_month);
        a_track_month_stats_last_month.setText(getString(R.string.last_month) + " (" + months_str_arr[lastM] + ")");
        a_track_month_stats_last_month.setOnClickListener(this);

        a_track_month_stats_this_month2 = findViewById(R.id.a_track_month_stats_this_month2);
        a_track_month_stats_this_month2.setText(getString(R.string.this_month) + " (" + months_str_arr[m] + ")");
        a_track_month_stats_this_month2.setOnClickListener(this);
        // Any restored month other than the current one counts as the previous month. The checked
        // chip is disabled and the other enabled, and toggleMonth reads these enabled states to
        // know which month is showing.
        final boolean thisMonthSelected = selected_year == y && selected_month == m;
        a_track_month_stats_this_month2.setChecked(thisMonthSelected);
        a_track_month_stats_this_month2.setEnabled(!thisMonthSelected);
        a_track_month_stats_previous_month2 = findViewById(R.id.a_track_month_stats_previous_month2);
        a_track_month_stats_previous_month2.setText(getString(R.string.last_month) + " (" + months_str_arr[lastM] + ")");
        a_track_month_stats_previous_month2.setOnClickListener(this);
        a_track_month_stats_previous_month2.setChecked(!thisMonthSelected);
        a_track_month_stats_previous_month2.setEnabled(thisMonthSelected);

        constTotalDistance = findViewById(R.id.a_track_month_stats_total_distance);
        constTotalDistance.setOnClickListener(this);
        constTotalTime = findViewById(R.id.a_track_month_stats_total_time);
        constTotalTime.setOnClickListener(this);
        constTotalMoney = findViewById(R.id.a_track_month_stats_total_saved);

        // The money chip is shown only when the mileage rate state is valid; setChartMode later
        // gets the same answer from this chip's visibility.
        boolean prcd = MileageRateUtils.isRateStateValid(prefs);
        constTotalMoney.setVisibility(prcd ? View.VISIBLE : View.GONE);
        constTotalMoney.setOnClickListener(this);

        final int mode = prefs.getInt("preference_tracks_month_stats_chart_mode", TOTAL_DISTANCE_CHART_MODE);
        Logger.logger.log("month stats chart mode: " + mode);
        int visibleMode = mode;
        // the saved money mode is not available
        if (visibleMode == TOTAL_MONEY_CHART_MODE && !prcd) {
            visibleMode = TOTAL_DISTANCE_CHART_MODE;
            // save default mode to the preferences
            PreferenceStore.setMonthStatsChartMode(TOTAL_DISTANCE_CHART_MODE, prefs);
        }
        selectChartMode(visibleMode, prcd);

        a_track_month_stats_persornal = findViewById(R.id.a_track_month_stats_persornal);
        a_track_month_stats_persornal.setOnClickListener(this);
        a_track_month_stats_persornal.setChecked(personlcar_selected);

        a_track_month_stats_business = findViewById(R.id.a_track_month_stats_business);
        a_track_month_stats_business.setOnClickListener(this);
        a_track_month_stats_business.setChecked(buslcar_selected);

        // This only configures the chart; data arrives when onResume calls loadStats.
        prepareChart();
    }

    /**
     * Clears the chart and turns off touch interaction (drag, zoom, tap and drag highlighting,
     * haptics), so the chart is display-only. It then styles the axes and the legend.
     */
    private void prepareChart() {
        Logger.logger.log("prepareChart()");
        chartView.clear();

        chartView.setDrawBarShadow(false);
        chartView.setDrawValueAboveBar(true);
        chartView.setNoDataText("");

        Description desc = new Description();
        desc.setText("");

        chartView.setDescription(desc);
        chartView.setMaxVisibleValueCount(60);
        chartView.setPinchZoom(false);
        chartView.setClickable(false);
        chartView.setDragEnabled(false);
        chartView.setMotionEventSplittingEnabled(false);
        chartView.setHapticFeedbackEnabled(false);
        chartView.setHighlightPerDragEnabled(false);
        chartView.setHighlightPerTapEnabled(false);

        chartView.setDrawGridBackground(false);

        // create Roboto font
        robotoTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // The x axis steps in whole units and starts at -0.5, so the bar at index 0 sits half a
        // unit in from the edge.
        XAxis xl = chartView.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(robotoTypeface);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        xl.setGranularity(1f);
        xl.setAxisMinimum(-0.5f);

        YAxis leftAxis = chartView.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The left axis is hidden entirely; the right axis stays enabled but draws no labels. Both
        // start at 0.001.
        leftAxis.setEnabled(false);
        leftAxis.setTypeface(robotoTypeface);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0.001f);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = chartView.getAxisRight();
        rightAxis.setTypeface(robotoTypeface);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0.001f);
        rightAxis.setDrawLabels(false);

        // axisFormatter is a field initialised at construction, so it already exists when onCreate
        // calls this method.
        leftAxis.setValueFormatter(axisFormatter);
        rightAxis.setValueFormatter(axisFormatter);

        // The extra 32 at the bottom, together with the legend's 16 y-offset, leaves room for the
        // legend below the chart.
        chartView.setExtraOffsets(0, 0, 0, 32);

        Legend l = chartView.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(8f);
        l.setXEntrySpace(4f);
        l.setYOffset(16f);
    }

    @Override
    public final void onResume() {
        super.onResume();

        Logger.logger.log("onResume()");
        Logger.logger.log("selectedMonth: " + selected_month);
        Logger.logger.log("selectedYear: " + selected_year);

        // Reloads every time the screen returns to the foreground, using the month and year
        // restored or chosen so far.
        loadStats(selected_month, selected_year);
    }

    /**
     * Without a valid rate (prcd false), the money chip stays unchecked and disabled whatever mode
     * is passed.
     */
    public final void selectChartMode(int mode, boolean prcd) {
        constTotalDistance.setChecked(mode == TOTAL_DISTANCE_CHART_MODE);
        constTotalDistance.setEnabled(mode != TOTAL_DISTANCE_CHART_MODE);
        constTotalTime.setChecked(mode == TOTAL_TIME_CHART_MODE);
        constTotalTime.setEnabled(mode != TOTAL_TIME_CHART_MODE);

        if (prcd) {
            constTotalMoney.setChecked(mode == TOTAL_MONEY_CHART_MODE);
            constTotalMoney.setEnabled(mode != TOTAL_MONEY_CHART_MODE);
        } else {
            constTotalMoney.setChecked(false);
            constTotalMoney.setEnabled(false);
        }
    }

    /**
     * A request made while a task is pending or running is dropped, not queued.
     */
    public final void loadStats(int month, int year) {
        if (statsTask != null && (statsTask.getStatus() == AsyncTask.Status.PENDING || statsTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }

        // execute() returns the task itself, which is kept for the status checks above.
        statsTask = new MonthStatsChartTask(this, month, year).execute();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putBoolean("personalCategorySelectedState", personlcar_selected);
        outState.putBoolean("businessCategorySelectedState", buslcar_selected);

        outState.putInt("selectedYearState", selected_year);
        outState.putInt("selectedMonthState", selected_month);
        super.onSaveInstanceState(outState);
    }

    /**
     * While a load is in progress the tap is ignored, so the chips and the saved mode stay
     * unchanged.
     */
    public final void setChartMode(int tracks_month_stats_chart_mode) {
        if (statsTask != null && (statsTask.getStatus() == AsyncTask.Status.RUNNING || statsTask.getStatus() == AsyncTask.Status.PENDING)) {
            return;
        }

        // The chip's visibility was set in onCreate from the rate check, so it stands in for
        // rerunning that check here.
        boolean prcd = constTotalMoney.getVisibility() == View.VISIBLE;
        int ncm = tracks_month_stats_chart_mode;
        // the saved money mode is not available
        if (ncm == TOTAL_MONEY_CHART_MODE && !prcd) {
            ncm = TOTAL_DISTANCE_CHART_MODE;
        }

        // Saved first, so the next onCreate opens in this mode.
        PreferenceStore.setMonthStatsChartMode(ncm, prefs);
        selectChartMode(ncm, prcd);
        loadStats(selected_month, selected_year);
    }

    /**
     * Decides which month is showing from the month chips' enabled states: if "this month" is
     * still enabled, the previous month is showing and the screen switches to the current one, and
     * the reverse. If neither pattern matches, the month is unchanged but it still reloads.
     */
    public final void toggleMonth() {
        if (statsTask != null && (statsTask.getStatus() == AsyncTask.Status.RUNNING || statsTask.getStatus() == AsyncTask.Status.PENDING)) {
            return;
        }
        Calendar cal;
        if (a_track_month_stats_this_month2.isEnabled() && !a_track_month_stats_previous_month2.isEnabled()) {
            a_track_month_stats_this_month2.setChecked(true);
            a_track_month_stats_this_month2.setEnabled(false);
            a_track_month_stats_previous_month2.setChecked(false);
            a_track_month_stats_previous_month2.setEnabled(true);
            cal = Calendar.getInstance();
            selected_year = cal.get(Calendar.YEAR);
            selected_month = cal.get(Calendar.MONTH);
        } else {
            // e.g. with Calendar month 0 in year Y, this yields month 11 of year Y-1.
            if (!a_track_month_stats_this_month2.isEnabled() && a_track_month_stats_previous_month2.isEnabled()) {
                a_track_month_stats_this_month2.setChecked(false);
                a_track_month_stats_this_month2.setEnabled(true);
                a_track_month_stats_previous_month2.setChecked(true);
                a_track_month_stats_previous_month2.setEnabled(false);
                cal = Calendar.getInstance();
                // add() also moves the year back when the current month is January
                cal.add(Calendar.MONTH, -1);
                selected_year = cal.get(Calendar.YEAR);
                selected_month = cal.get(Calendar.MONTH);
            }
        }

        loadStats(selected_month, selected_year);
    }

    /**
     * Static and given the activity explicitly. Both views are made visible, then faded in
     * opposite directions: show=true takes status to alpha 1 and body to 0. The 0 and 1 passed to
     * ProgressVisibilityListener tell the status listener apart from the body listener.
     */
    public static void showStatus(final TracksMonthStatsActivity act, final boolean show) {
        int shortAnimTime = act.getResources().getInteger(android.R.integer.config_shortAnimTime);

        act.statusView.setVisibility(View.VISIBLE);
        act.statusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new ProgressVisibilityListener(act, show, 0));

        act.bodyView.setVisibility(View.VISIBLE);
        act.bodyView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                .setListener(new ProgressVisibilityListener(act, show, 1));
    }

    /**
     * Each formatter is built at construction with this activity and a mode number; axisFormatter
     * is installed on both y axes in prepareChart.
     */
    public final TrackChartFormatter distanceFormatter = new TrackChartFormatter(this, 0);
    public final BarLabelFormatter noOpHandler = new BarLabelFormatter(0);
    public final TrackChartFormatter monthHandler = new TrackChartFormatter(this, 1);
    public final TrackChartFormatter axisFormatter = new TrackChartFormatter(this, 2);
    public String subtitle;

    @Override
    public void onClick(View view) {
        // Every handled click goes through one switch on the view id. Either of button1 or button2
        // closes the screen.
        switch (view.getId()) {
            case R.id.a_track_month_stats_total_distance:
                setChartMode(TOTAL_DISTANCE_CHART_MODE);
                break;

            case R.id.a_track_month_stats_total_time:
                setChartMode(TOTAL_TIME_CHART_MODE);
                break;

            case R.id.a_track_month_stats_total_saved:
                setChartMode(TOTAL_MONEY_CHART_MODE);
                break;

            case R.id.button2:
            case R.id.button1:
                finish();
                break;
            case R.id.a_track_month_stats_this_month2:
            case R.id.a_track_month_stats_previous_month2:
                toggleMonth();
                break;
            case R.id.a_track_month_stats_persornal:
                // The flag takes the chip's checked state after the click and then reloads with
                // the new category filter.
                personlcar_selected = a_track_month_stats_persornal.isChecked();
                loadStats(selected_month, selected_year);
                break;
            case R.id.a_track_month_stats_business:
                buslcar_selected = a_track_month_stats_business.isChecked();
                loadStats(selected_month, selected_year);
                break;
        }
    }

    @Override
    public final void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public final void onNothingSelected() {

    }
}
