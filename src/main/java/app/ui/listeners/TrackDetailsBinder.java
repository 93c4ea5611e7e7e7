/*
 * Fills the track statistics screen with one track's details. TrackStatsTask posts it to the main
 * handler once the track, its car and the odometer value are loaded. It stores the track on the
 * activity, fills the car, name, times, description, addresses, category, odometer and statistic
 * fields, adds the reimbursement estimate, and then hides the progress indicator. Everything comes
 * from the constructor arguments except the year's distance and the rate settings, which are read
 * through the activity.
 */
package app.ui.listeners;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.RangeTracker;
import com.synovia.mycartracks.support.TrackCategoryInfoView;

import de.hdodenhof.circleimageview.CircleImageView;
import app.ui3.Units;
import app.work.update.ResultDialogs;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TrackDetailsBinder implements Runnable {
    public final TrackStatsActivity activity;
    public final Car car;
    /**
     * Odometer value computed by the caller and shown in the odometer field; it is not the trip's
     * own distance.
     */
    public final double distance;
    /**
     * True for metric units; passed to every distance, speed and elevation formatter below.
     */
    public final boolean metric;
    public final TripStatistics statistics;
    public final Track track;

    public TrackDetailsBinder(TrackStatsActivity activity, Track track, TripStatistics statistics,
                              Car car, boolean metric, double distance) {
        this.activity = activity;
        this.track = track;
        this.statistics = statistics;
        this.car = car;
        this.metric = metric;
        this.distance = distance;
    }

    @Override
    public final void run() {
        activity.track = track;

        CircleImageView carImage = activity.findViewById(R.id.a_track_stats_car_image);
        carImage.setCircleBackgroundColor(car.year);
        TextView carName = activity.findViewById(R.id.a_track_stats_car_name);
        // The brand is shown alone when the model is empty. Otherwise the two are joined, so brand
        // A with model B gives "A - B".
        carName.setText(car.brand +
                (TextUtils.isEmpty(car.model) ? "" : " - " + car.model));

        ((TextView) activity.findViewById(R.id.a_track_stats_name)).setText(
                track.name);

        // § Time from/to
        Date startTime = new Date(statistics.startTime);
        // Grade and elevation ranges are read once here; their min and max values fill separate
        // fields further down.
        RangeTracker gradeRange = statistics.gradeExtremities;
        RangeTracker elevationRange = statistics.elevationExtremities;
        Date endDate = new Date(statistics.stopTime);
        // These formats follow the device locale and its 12 or 24 hour setting.
        DateFormat dfmt = android.text.format.DateFormat.getDateFormat(activity);
        DateFormat tfmt = android.text.format.DateFormat.getTimeFormat(activity);
        ((TextView) activity.findViewById(R.id.a_track_stats_time_from_to)).setText(
                dfmt.format(startTime) + " " + tfmt.format(startTime) + " → " +
                dfmt.format(endDate) + " " + tfmt.format(endDate));

        {
            // § Description
            TextView descriptionView = activity.findViewById(R.id.a_track_stats_description);
            // A null or empty description hides the view with GONE, so it takes up no space.
            if (TextUtils.isEmpty(track.description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(track.description);
            }

            // § Address from/to
            TextView addressView = activity.findViewById(R.id.a_track_stats_address_from_to);
            String from = track.addressFrom;
            String to = track.addressTo;
            // With both addresses empty the line is hidden. With only one, just that one is shown.
            // With both, they are joined by an arrow, so X and Y give "X → Y".
            if (TextUtils.isEmpty(from) && TextUtils.isEmpty(to)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
                    addressView.setText(TextUtils.isEmpty(from) ? to : from);
                } else {
                    addressView.setText(from + " → " + to);
                }
            }

            // § Category
            TrackCategoryInfoView categoryText = activity.findViewById(R.id.a_track_stats_category);
            // Category 1 is shown as personal in green; any other value, including 0, is shown as
            // business in orange.
            if (1 == track.trackCategory) {
                categoryText.setText(activity.getString(R.string.trackdetails_category_personal));
                categoryText.setColor(activity.getResources().getColor(R.color.personal_green_100));
            } else {
                categoryText.setText(activity.getString(R.string.trackdetails_category_business));
                categoryText.setColor(activity.getResources().getColor(R.color.orange2));
            }
        }

        {
            // § Odometer
            TextView distView = activity.findViewById(R.id.a_track_stats_odometer);
            TextView unitView = activity.findViewById(R.id.a_track_stats_odometer_unit);
            // Element 0 holds the value text and element 1 holds the unit text.
            String[] parts = Units.distanceParts(activity, distance, metric);
            distView.setText(parts[0]);
            unitView.setText(parts[1]);
        }

        // § Total dist
        ResultDialogs.setDistanceValue(activity,
                activity.findViewById(R.id.a_track_stats_distance), statistics.totalDistance,
                metric, activity.getString(R.string.ic_total_distance));
        // § Total time
        ResultDialogs.setTotalTimeValue(activity,
                activity.findViewById(R.id.a_track_stats_total_time), statistics.totalTime,
                activity.getString(R.string.ic_total_time));
        // § Moving time
        ResultDialogs.setMovingTimeValue(activity,
                activity.findViewById(R.id.a_track_stats_moving_time), statistics.movingTime);
        // § Avg moving speed
        ResultDialogs.setSpeedValue(activity,
                activity.findViewById(R.id.a_track_stats_average_moving_speed),
                R.string.average_moving_speed_label, statistics.getAverageMovingSpeed(), metric);
        // § Avg speed
        ResultDialogs.setSpeedValue(activity,
                activity.findViewById(R.id.a_track_stats_average_speed),
                R.string.average_speed_label, statistics.getAverageSpeed(), metric);
        // § Max speed
        ResultDialogs.setSpeedValue(activity,
                activity.findViewById(R.id.a_track_stats_max_speed),
                R.string.max_speed_label, statistics.maxSpeed, metric);
        // § El gain
        ResultDialogs.setElevationValue(activity,
                activity.findViewById(R.id.a_track_stats_elevation_gain),
                R.string.elevation_gain_label, statistics.totalElevationGain, metric);
        // § El min
        ResultDialogs.setElevationValue(activity,
                activity.findViewById(R.id.a_track_stats_elevation_min),
                R.string.min_elevation_label, elevationRange.min, metric);
        // § El max
        ResultDialogs.setElevationValue(activity,
                activity.findViewById(R.id.a_track_stats_elevation_max),
                R.string.max_elevation_label, elevationRange.max, metric);
        // § Grade min
        ResultDialogs.setGradeValue(activity,
                activity.findViewById(R.id.a_track_stats_grade_min),
                R.string.min_grade_label, gradeRange.min);
        // § Grade max
        ResultDialogs.setGradeValue(activity,
                activity.findViewById(R.id.a_track_stats_grade_max),
                R.string.max_grade_label, gradeRange.max);

        // § Saved
        View savedView = activity.findViewById(R.id.a_track_stats_saved);
        // The saved amount appears only when the mileage rate settings are valid and the track has
        // category 0, the value shown above as business. Otherwise the view is made INVISIBLE,
        // which keeps its space in the layout.
        if (!MileageRateUtils.isRateStateValid(activity.preferences) || track.trackCategory != 0) {
            savedView.setVisibility(View.INVISIBLE);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(statistics.startTime);
            // The calendar year of the trip's start, in the default time zone, selects which
            // year's total distance is passed to the rate calculation.
            float yearDistance = activity.trackQueryHandler.getYearDistance(cal.get(Calendar.YEAR));
            Pair save = MileageRateUtils.computeReimbursement(statistics.startTime,
                    statistics.totalDistance, yearDistance, activity, activity.preferences);
            // A null result also hides the view. Otherwise first is the amount and second its unit
            // label.
            if (save != null) {
                savedView.setVisibility(View.VISIBLE);
                // %.2f rounds to two decimals in the default locale, so the separator may be a
                // comma.
                ResultDialogs.showSensorValue(activity, savedView, R.string.saved,
                        String.format("%.2f %s", save.first, save.second), null, null);
            } else
                savedView.setVisibility(View.INVISIBLE);
        }

        // The progress indicator is hidden only after every field has been set.
        activity.showProgress(false);
    }
}
