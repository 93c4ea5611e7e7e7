/*
 * Sums the distance, driving time or reimbursed amount of each month of one calendar year in the
 * background and hands the chart a bar data set. onPreExecute switches the activity to its loading
 * state, doInBackground reads the tracks through the provider loader, filters them by the category
 * chips and the year, and adds them into twelve month slots, and onPostExecute installs the data,
 * styles the legend and ends the loading state. The task also writes activity.title, clearing it
 * and setting it to the currency only for the saved-amount chart.
 */
package app.ui.listeners;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TracksYearStatsActivity;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import logging.AppLog;

/**
 * Builds the year chart of TracksYearStatsActivity: one bar per month (x 0..11) with the distance,
 * the time or the saved amount of the month, for the selected vehicle (or all) and the personal and
 * business chips, as MonthStatsChartTask does for the days of a month.
 */
public final class YearStatsLoadTask extends AsyncTask<Void, Void, BarData> {
    public final TracksYearStatsActivity activity;
    /**
     * A track counts when its start or its stop falls in this year.
     */
    public final int year;

    public YearStatsLoadTask(TracksYearStatsActivity activity, int year) {
        this.activity = activity;
        this.year = year;
    }

    @Override
    public final void onPreExecute() {
        // Paired with the false call at the end of onPostExecute.
        TracksYearStatsActivity.crossfadeStatus(activity, true);
    }

    @Override
    public final BarData doInBackground(Void... params) {
        AppLog.logger.info("setYearData(), year: " + year);
        MyTracksProviderUtilsImpl trackloader = new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22);
        long carId = AppUtils.getSelectedCarId(activity.prefs);
        boolean allVehicles = PreferenceStore.isAllVehiclesSelected(activity.prefs);
        // 1 charts time in seconds, 2 the saved amount (only while its chip is shown), else distance
        int chartMode = activity.prefs.getInt("preference_tracks_year_stats_chart_mode", TracksYearStatsActivity.MODE_DISTANCE);
        boolean savedVisible = activity.totalSavedChip.getVisibility() == View.VISIBLE;
        // Reimbursement is only computed while the saved chip is visible, so a stored mode 2 with
        // the chip hidden would give twelve zero bars; the distance chart is drawn instead.
        if (chartMode == 2 && !savedVisible) {
            chartMode = TracksYearStatsActivity.MODE_DISTANCE;
        }
        // Cleared so a currency from an earlier run cannot stay in the label of a time or distance
        // chart.
        activity.title = null;

        ArrayList<Track> tracks = allVehicles ? trackloader.getAllTracks() : trackloader.getCarTracks(carId);
        // Slots are indexed by Calendar.MONTH, 0 for January to 11 for December; distances are in
        // metres and durations in milliseconds, as the conversions below assume.
        double[] distance = new double[12];
        long[] duration = new long[12];
        double[] reimbursement = new double[12];
        // Taken from the first track that contributes an amount.
        String currency = null;
        if (tracks != null) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            for (Track track : tracks) {
                // both chips on: every track; neither: none; one: only its category (1 personal, 0 business)
                if (!activity.personalSelected || !activity.businessSelected) {
                    if (!activity.personalSelected && !activity.businessSelected) {
                        // The chip state does not change inside the loop, so with both chips off
                        // no track counts and every bar stays zero.
                        break;
                    }
                    // With only personal selected, a category 0 track is skipped; with only
                    // business selected, a category 1 track is.
                    if (activity.personalSelected && track.trackCategory != 1
                            || activity.businessSelected && track.trackCategory != 0) {
                        continue;
                    }
                }
                TripStatistics statistics = track.stats;
                start.setTimeInMillis(statistics.startTime);
                end.setTimeInMillis(statistics.stopTime);
                // A track from 31 December to 1 January passes for both years, and the per-point
                // path below keeps only the part inside this year.
                if (start.get(Calendar.YEAR) != year && end.get(Calendar.YEAR) != year) {
                    continue;
                }
                Double trackReimbursement = null;
                String trackCurrency = null;
                // Only business tracks get an amount; a null pair leaves the track counting for
                // distance and time but not for the saved chart.
                if (savedVisible && track.trackCategory == 0) {
                    double distanceExcludingTrack = trackloader.getDistanceExcludingTrack(statistics.startTime, track.id);
                    Pair pair = MileageRateUtils.computeReimbursement(statistics.startTime, statistics.totalDistance,
                            distanceExcludingTrack, activity, activity.prefs);
                    if (pair != null) {
                        trackReimbursement = (Double) pair.first;
                        trackCurrency = (String) pair.second;
                    }
                }
                // Single-month tracks use their stored totals, so their points are never read.
                if (start.get(Calendar.YEAR) == year && end.get(Calendar.YEAR) == year
                        && start.get(Calendar.MONTH) == end.get(Calendar.MONTH)) {
                    // the whole track lies in one month of the year
                    int month = start.get(Calendar.MONTH);
                    distance[month] += statistics.totalDistance;
                    duration[month] += statistics.totalTime;
                    if (trackReimbursement != null) {
                        reimbursement[month] += trackReimbursement;
                        if (currency == null) {
                            currency = trackCurrency;
                        }
                    }
                } else {
                    // the track crosses months: each segment counts for the month of its later point
                    List<Trackpoint> trackpoints = trackloader.getTrackpoints(track.id);
                    if (trackpoints == null || trackpoints.size() < 2) {
                        // Without two points there is no segment, so such a track adds nothing,
                        // not even distance.
                        continue;
                    }
                    Calendar current = Calendar.getInstance();
                    // Each point is paired with its predecessor; a segment whose later point falls
                    // in another year is dropped.
                    for (int k = 1; k < trackpoints.size(); k++) {
                        Location previous = trackpoints.get(k - 1);
                        Location point = trackpoints.get(k);
                        current.setTimeInMillis(point.getTime());
                        if (current.get(Calendar.YEAR) != year) {
                            continue;
                        }
                        int month = current.get(Calendar.MONTH);
                        double segment = previous.distanceTo(point);
                        distance[month] += segment;
                        // Time here is the gap between point timestamps, not the stored totalTime
                        // used for single-month tracks.
                        duration[month] += point.getTime() - previous.getTime();
                        if (trackReimbursement != null && statistics.totalDistance > 0.0d) {
                            // The amount is shared out by distance, clamped to 0..1: a 50 amount
                            // on a 10000 m track gives a 2000 m segment 10.
                            reimbursement[month] += trackReimbursement
                                    * Math.min(1.0d, Math.max(0.0d, segment / statistics.totalDistance));
                            if (currency == null) {
                                currency = trackCurrency;
                            }
                        }
                    }
                }
            }
        }

        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int month = 0; month < 12; month++) {
            float total;
            if (chartMode == 1) {
                // whole seconds
                total = duration[month] / 1000L;
            } else if (chartMode == 2) {
                total = (float) reimbursement[month];
            } else {
                // metres to km, to miles when metric units are off
                double units = distance[month] > 0.0d ? distance[month] / 1000.0d : 0.0d;
                // 12500 m gives 12.5 km, about 7.77 miles.
                if (!activity.metricUnits) {
                    units *= 0.621371192d;
                }
                total = (float) units;
            }
            // The x value is the month index, which the month-name axis formatter turns into a
            // label.
            entries.add(new BarEntry(month, total));
        }
        if (chartMode == 2) {
            // Null when no track contributed an amount, and the label below then omits the
            // parentheses.
            activity.title = currency;
        }

        BarDataSet dataSet;
        if (chartMode == 1) {
            dataSet = new BarDataSet(entries, activity.getString(R.string.total_time_label));
            dataSet.setValueFormatter(activity.barLabelFormatter);
            dataSet.setColor(activity.getResources().getColor(R.color.pink_transparent));
        } else if (chartMode == 2) {
            String label = activity.title != null
                    ? activity.getString(R.string.saved) + " (" + activity.title + ")"
                    : activity.getString(R.string.saved);
            dataSet = new BarDataSet(entries, label);
            dataSet.setValueFormatter(activity.lastYearListener);
            dataSet.setColor(activity.getResources().getColor(R.color.blue_transparent2));
        } else {
            dataSet = new BarDataSet(entries, activity.getString(R.string.total_distance_label));
            dataSet.setValueFormatter(activity.thisYearListener);
            dataSet.setColor(activity.getResources().getColor(R.color.blue_transparent2));
        }
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        BarData barData = new BarData(dataSets);
        // Bars sit one x unit apart, so a width of 0.9 leaves a small gap between months.
        barData.setBarWidth(0.9f);
        barData.setValueTextSize(10.0f);
        barData.setValueTypeface(activity.typeface);
        return barData;
    }

    @Override
    public final void onPostExecute(BarData data) {
        // Runs on the UI thread, so the chart is changed only here.
        activity.chartView.setData(data);
        // Extra room above the tallest bar, as a percent of the axis range, so value labels above
        // the bars stay visible.
        activity.chartView.getAxisRight().setSpaceTop(50.0f);
        activity.chartView.getAxisLeft().setSpaceTop(50.0f);
        Legend legend = activity.chartView.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        // Both the data and the chart are notified so axis ranges are recalculated before the
        // redraw.
        activity.chartView.getData().notifyDataChanged();
        activity.chartView.notifyDataSetChanged();
        activity.chartView.invalidate();
        TracksYearStatsActivity.crossfadeStatus(activity, false);
        // Bars grow from the axis over 2500 ms once the loading state has been removed.
        activity.chartView.animateY(2500);
    }
}
