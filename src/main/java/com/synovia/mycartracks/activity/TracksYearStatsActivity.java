package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.chip.Chip;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.MileageUtils;

import java.text.NumberFormat;
import java.util.Calendar;

import logging.AppLog;
import app.ui.listeners.StatsAxisFormatter;
import app.ui.listeners.YearStatsLoadTask;
import app.ui.listeners.YearStatsAnimatorListener;
import app.ui.listeners.BarLabelFormatter;

/**
 * This activity shows year statistics.
 *
 */
public class TracksYearStatsActivity extends BaseToolbarActivity
		implements View.OnClickListener, OnChartValueSelectedListener {

	// view ids
	public Button thisYearButton;
	public Button lastYearButton;
	public Chip thisYearChip;
	public Chip lastYearChip;
	public Chip totalDistanceChip;
	public Chip totalTimeChip;
	public Chip totalSavedChip;
	public Chip personalChip;
	public Chip businessChip;

	// saves the selection status of personal and business icon
	public boolean personalSelected; // saves the selection status of personal icon
	public boolean businessSelected; // saves the selection status of business icon

	// saves the this year and last year button selection status
	public int selectedYear; // represent this year or last year

	// others
	public boolean metricUnits = true; // saves the selected unit
	public SharedPreferences prefs; // saves shared prefs
	public NumberFormat numberFormat;
	public String[] monthNames;
	public static final int MODE_DISTANCE = 0;

	public AsyncTask loadTask;

	// chart related
	public HorizontalBarChart chartView;
	public View statusView;
	public View bodyView;

	public final StatsAxisFormatter thisYearListener = new StatsAxisFormatter(this, 0);

	public final BarLabelFormatter barLabelFormatter = new BarLabelFormatter(1);

	public final StatsAxisFormatter lastYearListener = new StatsAxisFormatter(this, 1);

	/**
	 * Value formatter of both y axes.
	 */
	public final StatsAxisFormatter axisFormatter = new StatsAxisFormatter(this, 2);

	public Typeface typeface;

	public String title;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MainTheme);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_tracks_year_stats);

		setupToolbar(getString(R.string.total_distance_year), R.menu.tracks_stats_menu);

		prefs = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

		numberFormat = NumberFormat.getInstance(getApplicationContext().getResources().getConfiguration().locale);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		Calendar c = Calendar.getInstance();
		c.roll(Calendar.YEAR, -1);
		int lastyear = c.get(Calendar.YEAR);
		if (savedInstanceState != null) {
			personalSelected = savedInstanceState.getBoolean("personalCategorySelectedState");
			businessSelected = savedInstanceState.getBoolean("businessCategorySelectedState");
			selectedYear = savedInstanceState.getInt("selectedYearState");

		} else {
			selectedYear = thisYear;
			personalSelected = true;
			businessSelected = true;
		}

		monthNames = getResources().getStringArray(R.array.month_options);

		SharedPreferences sharedPreferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
		if (sharedPreferences != null)
			metricUnits = sharedPreferences.getBoolean(getString(R.string.metric_units_key), true);

		// get id for the chart
		chartView = (HorizontalBarChart) findViewById(R.id.a_track_year_stats_chart_view);

		// get status id
		statusView = findViewById(R.id.a_track_year_stats_status);

		// get body id
		bodyView = findViewById(R.id.a_track_year_stats_body);

		// get id for buttons on bottom
		thisYearButton = findViewById(R.id.a_track_year_stats_this_year);
		thisYearButton.setText(String.format("%s (%d)", getString(R.string.this_year), thisYear));
		thisYearButton.setOnClickListener(this);
		thisYearButton.setEnabled(false); // this means that this year is already selected
		lastYearButton = findViewById(R.id.a_track_year_stats_last_year);
		lastYearButton.setText(String.format("%s (%d)", getString(R.string.last_year), lastyear));
		lastYearButton.setOnClickListener(this);

		// get id for chips at top
		thisYearChip = findViewById(R.id.a_track_year_stats_this_year2);
		thisYearChip.setText(String.format("%s (%d)", getString(R.string.this_year), thisYear));
		thisYearChip.setOnClickListener(this);
		thisYearChip.setChecked(selectedYear == thisYear); // mark as checked when this year is selected
		thisYearChip.setEnabled(selectedYear != thisYear); // disabled means that this year is already selected
		lastYearChip = findViewById(R.id.a_track_year_stats_previous_year);
		lastYearChip.setText(String.format("%s (%d)", getString(R.string.last_year), lastyear));
		lastYearChip.setOnClickListener(this);
		lastYearChip.setChecked(selectedYear != thisYear); // checked when last year is selected
		lastYearChip.setEnabled(selectedYear == thisYear); // enabled means it can be clicked
		totalDistanceChip = findViewById(R.id.a_track_year_stats_total_distance);
		totalDistanceChip.setOnClickListener(this);
		totalTimeChip = findViewById(R.id.a_track_year_stats_total_time);
		totalTimeChip.setOnClickListener(this);
		totalSavedChip = findViewById(R.id.a_track_year_stats_total_saved);
		boolean savedAvailable = MileageUtils.isRateStateValid(prefs);
		totalSavedChip.setVisibility(savedAvailable ? View.VISIBLE : View.GONE);
		totalSavedChip.setOnClickListener(this);
		{
			int chartMode = prefs.getInt("preference_tracks_year_stats_chart_mode", MODE_DISTANCE);
			AppLog.logger.i(StringFormatter.concat(chartMode, "year stats chart mode: "));
			if (chartMode == 2 && !savedAvailable) {
				PreferenceStore.setYearStatsChartMode(MODE_DISTANCE, prefs);
				chartMode = MODE_DISTANCE;
			}
			setCategoryChips(chartMode, savedAvailable);
		}

		// set personal and business
		personalChip = findViewById(R.id.a_track_year_stats_persornal);
		personalChip.setOnClickListener(this);
		personalChip.setChecked(personalSelected);
		businessChip = findViewById(R.id.a_track_year_stats_business);
		businessChip.setOnClickListener(this);
		businessChip.setChecked(businessSelected);

		prepareChart();
	}

	public final void setCategoryChips(int mode, boolean usedForOdometerReadingView) {
		totalDistanceChip.setChecked(mode == MODE_DISTANCE);
		totalDistanceChip.setEnabled(mode != MODE_DISTANCE);
		totalTimeChip.setChecked(mode == 1);
		totalTimeChip.setEnabled(mode != 1);
		if (usedForOdometerReadingView) {
			totalSavedChip.setChecked(mode == 2);
			totalSavedChip.setEnabled(mode != 2);
		} else {
			totalSavedChip.setChecked(false);
			totalSavedChip.setEnabled(false);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		loadYearStats(selectedYear);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("personalCategorySelectedState", personalSelected);
		outState.putBoolean("businessCategorySelectedState", businessSelected);
		outState.putInt("selectedYearState", selectedYear);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.a_track_year_stats_persornal:
				personalSelected = personalChip.isChecked();
				loadYearStats(selectedYear);
				break;
			case R.id.a_track_year_stats_business:
				businessSelected = businessChip.isChecked();
				loadYearStats(selectedYear);
				break;
			case R.id.a_track_year_stats_this_year2:
			case R.id.a_track_year_stats_previous_year:
				toggleYear();
				break;
			case R.id.a_track_year_stats_total_distance:
				selectChartMode(MODE_DISTANCE);
				break;
			case R.id.a_track_year_stats_total_time:
				selectChartMode(1);
				break;
			case R.id.a_track_year_stats_total_saved:
				selectChartMode(2);
				break;
		}
	}

	// load data to the chart
	public final void loadYearStats(final int year) {
		if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING))
			return;
		loadTask = new YearStatsLoadTask(this, year).execute();
	}

	/**
	 * Switch the status between active and inactive of This Year and Last Year buttons
	 */
	public final void toggleYear() {
		if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.RUNNING || loadTask.getStatus() == AsyncTask.Status.PENDING))
			return;

		if (thisYearChip.isEnabled() && !lastYearChip.isEnabled()) {
			// we had last year selected and let's change to this year
			thisYearChip.setChecked(true);
			thisYearChip.setEnabled(false); // this means that this year is already selected
			lastYearChip.setChecked(false);
			lastYearChip.setEnabled(true); // this means is enable to click

			selectedYear = Calendar.getInstance().get(Calendar.YEAR);
		} else if (!thisYearChip.isEnabled() && lastYearChip.isEnabled()) {
			// current is this year and let's change to last year
			thisYearChip.setChecked(false);
			thisYearChip.setEnabled(true); // this means is enable to click
			lastYearChip.setChecked(true);
			lastYearChip.setEnabled(false); // this means that last year is already selected

			Calendar c = Calendar.getInstance();
			c.roll(Calendar.YEAR, -1);
			selectedYear = c.get(Calendar.YEAR);
		}
		loadYearStats(selectedYear);
	}

	private void prepareChart() {
		AppLog.logger.i("prepareChart()");

		// enable or disable the chart interaction
		chartView.setDrawBarShadow(false);
		chartView.setDrawValueAboveBar(true);
		chartView.setNoDataText("");

		// no description text
		Description description = new Description();
		description.setText("");
		chartView.setDescription(description);

		// if more than 60 entries are displayed in the chart, no values will be drawn
		chartView.setMaxVisibleValueCount(60);

		// scaling can now only be done on x- and y-axis separately
		chartView.setPinchZoom(false);
		chartView.setClickable(false);
		chartView.setDragEnabled(false);
		chartView.setMotionEventSplittingEnabled(false);
		chartView.setHapticFeedbackEnabled(false);
		chartView.setHighlightPerDragEnabled(false);
		chartView.setHighlightPerTapEnabled(false);
		chartView.setDrawGridBackground(false);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		XAxis xAxis = chartView.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(typeface);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setGranularity(1f); // only intervals of 1

		// one label per month name
		xAxis.setLabelCount(monthNames.length);
		xAxis.setCenterAxisLabels(false);
		xAxis.setValueFormatter(new StatsAxisFormatter(this, 3));

		YAxis desiredAxis = chartView.getAxisLeft();
		desiredAxis.setEnabled(false);
		desiredAxis.setTypeface(typeface);
		desiredAxis.setDrawAxisLine(true);
		desiredAxis.setDrawGridLines(false);

		desiredAxis.setAxisMinValue(0.001f);

		desiredAxis.setValueFormatter(axisFormatter);
		YAxis anotherAxis = chartView.getAxisRight();
		anotherAxis.setTypeface(typeface);
		anotherAxis.setDrawAxisLine(true);
		anotherAxis.setDrawGridLines(false);
		anotherAxis.setAxisMinValue(0.001f);
		anotherAxis.setValueFormatter(axisFormatter);

		chartView.setExtraOffsets(0, 16, 0, 16);
	}

	public final void selectChartMode(int mode) {
		if (loadTask != null && (loadTask.getStatus() == AsyncTask.Status.RUNNING || loadTask.getStatus() == AsyncTask.Status.PENDING))
			return;
		boolean totalSavedVisible = totalSavedChip.getVisibility() == View.VISIBLE;
		if (mode == 2 && !totalSavedVisible) {
			mode = MODE_DISTANCE;
		}
		PreferenceStore.setYearStatsChartMode(mode, prefs);
		setCategoryChips(mode, totalSavedVisible);

		loadYearStats(selectedYear);
	}

	@Override
	public final void onValueSelected(Entry e, Highlight h) {
	}

	@Override
	public final void onNothingSelected() {
	}

	/**
	 * This function shows and hides the status view and the body view.
	 *
	 */
	public static void crossfadeStatus(final TracksYearStatsActivity activity, final boolean statusVisible) {
		// Length of the animation
		int shortAnimationDuration =
				activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Prepare the crossfade
		activity.statusView.setVisibility(View.VISIBLE);
		activity.statusView.animate()
				.setDuration(shortAnimationDuration)
				.alpha(statusVisible ? 1f : 0f)
				.setListener(new YearStatsAnimatorListener(activity, statusVisible, 0));

		// Fade the body view the opposite way
		activity.bodyView.setVisibility(View.VISIBLE);
		activity.bodyView.animate()
				.setDuration(shortAnimationDuration)
				.alpha(statusVisible ? 0f : 1f)
				.setListener(new YearStatsAnimatorListener(activity, statusVisible, 1));
	}

}
