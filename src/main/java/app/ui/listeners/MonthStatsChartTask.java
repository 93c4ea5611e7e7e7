/*
 * Builds a month's per-day bar chart. doInBackground loads the selected car's tracks, or all
 * tracks, sums each day's distance, driving time or saved amount under the category filter set on
 * the activity, and returns a single-data-set BarData with one bar per day. Day labels go into
 * xAxisLabels during doInBackground and are read by onPostExecute, which sets the x-axis
 * formatter, installs the data, styles axes and legend, hides the status view and animates the
 * bars. onPreExecute shows the status view first, and the activity's subtitle field written here
 * feeds the saved-amount label.
 */
package app.ui.listeners;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import app.lambdas.StringFormatter;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TracksMonthStatsActivity;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import logging.AppLog;
import logging.Logger;

/**
 * Task to create month chart data.
 */
public final class MonthStatsChartTask extends AsyncTask<Void, Void, BarData> {
    public final TracksMonthStatsActivity activity;
    /**
     * Zero-based month as used by Calendar.MONTH, since it is both set into and compared against
     * that field; year is the full calendar year.
     */
    public final int month;
    public final int year;
    /**
     * Day labels produced in doInBackground and consumed in onPostExecute, which AsyncTask runs
     * only after the background work returns.
     */
    private ArrayList<String> xAxisLabels;

    public MonthStatsChartTask(TracksMonthStatsActivity activity, int k, int n) {
        super();
        this.activity = activity;
        this.month = k;
        this.year = n;
    }

    // This code is performed in a background thread.
    @Override
    public final BarData doInBackground(Void[] voidArr) {
        int i = TracksMonthStatsActivity.DEFAULT_CHART_MODE;
        int year = this.year;
        int month = this.month;
        String yearDataMessage = "setYearData(), year: " + year + ", month: " + month;
        Logger logger = AppLog.logger;
        logger.info(yearDataMessage, new Object[0]);
        TracksMonthStatsActivity activity = this.activity;
        var calendar = Calendar.getInstance(activity.getApplicationContext().getResources().getConfiguration().locale);
        // Pinning the day to 1 keeps a lenient calendar from rolling over: with today's day 31 and
        // month set to February, the date would resolve into March and getActualMaximum would
        // report 31 days instead of 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        int numbDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        var trackloader = new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22);
        final long carId = AppUtils.getSelectedCarId(activity.prefs);
        final boolean allVehicles = PreferenceStore.isAllVehiclesSelected(activity.prefs);
        // Chart mode 0 plots distance, 1 plots driving time and 2 plots the saved amount; any
        // other value is drawn like distance.
        int chartMode = activity.prefs.getInt("preference_tracks_month_stats_chart_mode", 0);
        logger.info(StringFormatter.concatInt(chartMode, "month stats chart mode: "), new Object[0]);
        int savedMileageVisible;
        if (activity.constTotalMoney.getVisibility() == View.VISIBLE) {
            savedMileageVisible = 1;
        } else {
            savedMileageVisible = 0;
        }
        // the saved amount can only be charted while it is shown
        if (chartMode == 2 && savedMileageVisible == 0) {
            chartMode = 0;
        }
        // Cleared before the day loop so that the first currency found in saved-amount mode
        // becomes the subtitle and part of the data set label.
        activity.subtitle = null;

        ArrayList<Track> tracks;
        // Without the all-vehicles preference only the selected car's tracks are loaded; a null
        // list leaves every day at zero.
        if (!allVehicles) {
            tracks = trackloader.getCarTracks(carId);
        } else {
            tracks = trackloader.getAllTracks();
        }
        ArrayList<String> dayLabels = new ArrayList<>();
        // Labels run from "1" to the month's length, one per bar, so a 30-day month yields 30
        // labels.
        for (int day = 1; day < numbDays + 1; day++) {
            var dayLabel = String.valueOf(day);
            logger.info(StringFormatter.concat("day: ", dayLabel), new Object[0]);
            dayLabels.add(dayLabel);
        }

        this.xAxisLabels = dayLabels;

        ArrayList<BarEntry> entries = new ArrayList<>();

        // Every track is re-examined for each day, and multi-day tracks reload their trackpoints
        // per day, so the work grows with days times tracks.
        for (int day = 1; day < numbDays + 1; day++) {
            logger.info(StringFormatter.concatInt(day, "i: "), new Object[0]);
            logger.info("getTotalData(), day: " + day + ", year: " + year + ", month: " + month, new Object[0]);
            long durationInMilliseconds = 0L;
            double distance;
            double reimbursement;
            String currency;
            if (tracks != null) {
                Calendar calendarStartDate = Calendar.getInstance();
                Calendar calendarEndDate = Calendar.getInstance();
                distance = 0.0d;
                reimbursement = 0.0d;
                currency = null;
                for (Track track : tracks) {
                    // Category filter: with both categories selected every track counts; with
                    // neither, the loop stops and the day stays at zero; with only personal
                    // selected, only category 1 tracks are kept; with only business, only category
                    // 0 tracks.
                    boolean personalSelected = activity.personlcar_selected;
                    if (!personalSelected || !activity.buslcar_selected) {
                        if (!personalSelected && !activity.buslcar_selected) {
                            break;
                        }
                        if (personalSelected && track.trackCategory != 1 || activity.buslcar_selected && track.trackCategory != 0) {
                            continue;
                        }
                    }
                    calendarStartDate.setTimeInMillis(track.stats.startTime);
                    calendarEndDate.setTimeInMillis(track.stats.stopTime);
                    TripStatistics statistics = track.stats;
                    double trackDistance = statistics.totalDistance;
                    long trackTime = statistics.totalTime;
                    String trackCurrency;
                    Double trackReimbursement;
                    // A reimbursement is computed only for category 0 tracks while the saved
                    // amount is shown; computeReimbursement gets the track distance and
                    // getDistanceExcludingTrack's value for this track's start time and id, and
                    // yields an amount and currency pair or null.
                    if (savedMileageVisible != 0 && track.trackCategory == 0) {
                        double distanceExcludingTrack = trackloader.getDistanceExcludingTrack(statistics.startTime, track.id);
                        Pair pair = MileageRateUtils.computeReimbursement(track.stats.startTime, trackDistance, distanceExcludingTrack, activity, activity.prefs);
                        if (pair != null) {
                            trackReimbursement = (Double) pair.first;
                            trackCurrency = (String) pair.second;
                        } else {
                            trackReimbursement = null;
                            trackCurrency = null;
                        }
                    } else {
                        trackReimbursement = null;
                        trackCurrency = null;
                    }
                    // A track whose start and end share a date other than the current day matches
                    // neither branch and adds nothing to this day.
                    if (calendarStartDate.get(Calendar.DAY_OF_MONTH) == day && calendarStartDate.get(Calendar.MONTH) == month && (calendarStartDate.get(Calendar.YEAR) == year
                            && calendarEndDate.get(Calendar.DAY_OF_MONTH) == day && calendarEndDate.get(Calendar.MONTH) == month && calendarEndDate.get(Calendar.YEAR) == year)) {
                        // both start & end point of track were on the current day, full match
                        distance += trackDistance;
                        // Full-day tracks add their recorded totals and their whole reimbursement;
                        // the first non-null currency of the day is kept.
                        durationInMilliseconds += trackTime;
                        if (trackReimbursement != null) {
                            reimbursement = trackReimbursement + reimbursement;
                            if (currency == null) {
                                currency = trackCurrency;
                            }
                        }
                        logger.info("--> valid, " + track.stats.totalDistance, new Object[0]);
                    } else if (calendarStartDate.get(Calendar.DAY_OF_MONTH) != calendarEndDate.get(Calendar.DAY_OF_MONTH) || calendarStartDate.get(Calendar.MONTH) != calendarEndDate.get(Calendar.MONTH)
                            || calendarStartDate.get(Calendar.YEAR) != calendarEndDate.get(Calendar.YEAR)) {
                        // track spans several days: add up only the segments that end on the current day
                        List trackpoints = trackloader.getTrackpoints(track.id);
                        // At least two points are needed to form a segment; with fewer, the
                        // multi-day track contributes nothing to any day.
                        if (trackpoints != null && trackpoints.size() > 1) {
                            Calendar calendarCurrent = Calendar.getInstance();
                            long dayDuration = 0L;
                            double dayDistance = 0.0d;
                            // Each segment is credited to the date of its later point, so a
                            // segment from 23:50 to 00:10 counts toward the following day.
                            for (int k = 1; k < trackpoints.size(); k++) {
                                Location previous = (Trackpoint) trackpoints.get(k - 1);
                                Location current = (Trackpoint) trackpoints.get(k);
                                calendarCurrent.setTimeInMillis(current.getTime());
                                if (calendarCurrent.get(Calendar.DAY_OF_MONTH) == day && calendarCurrent.get(Calendar.MONTH) == month && calendarCurrent.get(Calendar.YEAR) == year) {
                                    // Location.distanceTo yields meters; the day total is
                                    // converted to kilometers below.
                                    dayDistance += (double) previous.distanceTo(current);
                                    dayDuration = current.getTime() - previous.getTime() + dayDuration;
                                }
                            }
                            // Time is added only when some distance fell on this day, so segments
                            // with no movement alone leave the day empty.
                            if (dayDistance > 0.0d) {
                                distance += dayDistance;
                                durationInMilliseconds += dayDuration;
                                if (trackReimbursement != null && trackDistance > 0.0d) {
                                    // share of the reimbursement that falls on the current day
                                    double calcFraction = Math.min(1.0d, Math.max(0.0d, dayDistance / trackDistance));
                                    reimbursement = trackReimbursement * calcFraction + reimbursement;
                                    if (currency == null) {
                                        currency = trackCurrency;
                                    }
                                }
                            }
                        }
                        logger.info("--> invalid, " + track.stats.totalDistance, new Object[0]);
                    }
                }
            } else {
                currency = null;
                distance = 0.0d;
                reimbursement = 0.0d;
            }
            double distanceInUnits;
            if (distance > 0.0d) {
                // Meters become kilometers, and for non-metric users miles: 16093 m gives 16.093
                // km, then about 10.0 mi.
                distanceInUnits = distance / 1000.0d;
            } else {
                distanceInUnits = 0.0d;
            }
            if (!activity.metric_units) {
                distanceInUnits *= 0.621371192d;
            }
            // Integer division drops partial seconds, so 1999 ms becomes 1 s.
            long durationInSeconds = durationInMilliseconds / 1000L;
            Double totalReimbursement;
            // The amount stays null only when no currency was found and the sum is not positive;
            // the saved-amount chart then draws 0.
            if (currency == null && !(reimbursement > 0.0d)) {
                currency = null;
                totalReimbursement = null;
            } else {
                totalReimbursement = reimbursement;
            }

            float total;
            if (chartMode != 1) {
                if (chartMode != 2) {
                    total = (float) distanceInUnits;
                } else {
                    total = totalReimbursement != null ? totalReimbursement.floatValue() : 0.0f;
                    // The subtitle takes the first day's non-null currency and is not overwritten
                    // by later days.
                    if (activity.subtitle == null && currency != null) {
                        activity.subtitle = currency;
                    }
                }
            } else {
                total = durationInSeconds;
            }
            // Bar x positions are zero-based, so day 1 sits at x 0 and lines up with xAxisLabels
            // index 0.
            entries.add(new BarEntry(day - 1, total));
        }

        BaseDataSet<BarEntry> dataSet;
        // The data set's label, formatter and color follow the same chart mode as the bar values
        // computed above.
        if (chartMode != 1) {
            if (chartMode != 2) {
                dataSet = new BarDataSet(entries, activity.getString(R.string.total_distance_label));
                dataSet.setValueFormatter(activity.distanceFormatter);
                dataSet.setColor(activity.getResources().getColor(R.color.blue_transparent2));
            } else {
                // The legend shows the saved label with the currency in parentheses when one was
                // found, and the plain label otherwise.
                String label = activity.subtitle != null ? activity.getString(R.string.saved) + " (" + activity.subtitle + ")" : activity.getString(R.string.saved);
                dataSet = new BarDataSet(entries, label);
                dataSet.setValueFormatter(activity.monthHandler);
                dataSet.setColor(activity.getResources().getColor(R.color.blue_transparent2));
            }
        } else {
            dataSet = new BarDataSet(entries, activity.getString(R.string.total_time_label));
            dataSet.setValueFormatter(activity.noOpHandler);
            dataSet.setColor(activity.getResources().getColor(R.color.pink_transparent));
        }
        ArrayList dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        BarData barData = new BarData(dataSets);
        // A bar width of 1.0 equals the spacing of one x unit per day, so adjacent bars touch.
        barData.setBarWidth(1.0f);
        barData.setValueTextSize(10.0f);
        barData.setValueTypeface(activity.robotoTypeface);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }
        return barData;
    }

    // The code in this method is executed in the main thread.
    @Override
    public final void onPostExecute(BarData data) {
        AxisBase xAxis = this.activity.chartView.getXAxis();
        // One x-axis label is requested per day, and the stored day labels are handed to
        // ChartValueFormatter for that axis.
        xAxis.setLabelCount(this.xAxisLabels.size());
        xAxis.setCenterAxisLabels(false);
        xAxis.setValueFormatter(new ChartValueFormatter(this.xAxisLabels, 2));
        // setData runs before the axis and legend tweaks; the notify calls and invalidate
        // afterward make the chart recompute and redraw with them.
        this.activity.chartView.setData(data);
        var chartAxis = this.activity.chartView.getAxisRight();
        // Both y axes get 50 percent extra space above the highest bar.
        chartAxis.setSpaceTop(50.0f);
        var axisLeft = this.activity.chartView.getAxisLeft();
        axisLeft.setSpaceTop(50.0f);
        var legend = this.activity.chartView.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);

        this.activity.chartView.getData().notifyDataChanged();
        this.activity.chartView.notifyDataSetChanged();
        this.activity.chartView.invalidate();
        // The status view is hidden before the 2.5-second vertical animation starts.
        TracksMonthStatsActivity.showStatus(this.activity, false);
        this.activity.chartView.animateY(2500);
    }

    // The code in this method is executed in the main thread.
    @Override
    public final void onPreExecute() {
        // Shows the status view while the background work runs; onPostExecute hides it again.
        TracksMonthStatsActivity.showStatus(this.activity, true);
    }
}
