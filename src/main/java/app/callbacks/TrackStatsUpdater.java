/*
 * Copies precomputed statistics into the recording stats fragment's views. Once the fragment is
 * detached it does nothing. When loaded is false it only hides the card. Otherwise it fills the
 * month, year and last-track sections, shows each saved-amount row only when its conditions hold,
 * makes the card visible, and asks for a map refresh if the map exists.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.lambdas.StringFormatter;
import app.text.DataBuilder;
import app.ui3.Units;
import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.model.Car;

import java.text.DateFormat;
import java.util.Date;

/**
 * Runnable that applies the stat texts to the recording stats fragment.
 */
public final class TrackStatsUpdater implements Runnable {
    public final RecordingStatsDetailsFragment fragment;
    public final boolean loaded;
    public final long totalCount;
    /**
     * nameParts and statsParts are value and unit pairs joined with a space, so each needs at
     * least two elements.
     */
    public final String[] nameParts;
    public final boolean hasExtras;
    public final double extraAmount;
    public final String extraUnit;
    public final String[] statsParts;
    public final Track track;
    public final FragmentActivity activity;
    public final boolean metric;
    public final long duration;
    public final double distance;
    public final String distanceUnit;
    public final String costUnit;
    public final Double cost;
    public final Car car;

    public TrackStatsUpdater(final RecordingStatsDetailsFragment fragment,
				    final boolean loaded,
				    final String[] nameParts,
				    final long totalCount,
				    final boolean hasExtras,
				    final double extraAmount,
				    final String extraUnit,
				    final String[] statsParts,
				    final long duration,
				    final double distance,
				    final String distanceUnit,
				    final Car car,
				    final Track track,
				    final FragmentActivity activity,
				    final boolean metric,
				    final Double cost,
				    final String costUnit) {
	    super();
	    this.fragment = fragment;
	    this.loaded = loaded;
	    this.nameParts = nameParts;
	    this.totalCount = totalCount;
	    this.hasExtras = hasExtras;
	    this.extraAmount = extraAmount;
	    this.extraUnit = extraUnit;
	    this.statsParts = statsParts;
	    this.duration = duration;
	    this.distance = distance;
	    this.distanceUnit = distanceUnit;
	    this.car = car;
	    this.track = track;
	    this.activity = activity;
	    this.metric = metric;
	    this.cost = cost;
	    this.costUnit = costUnit;
    }

    @Override
    public final void run() {

	    if (fragment.isAdded()) {
		    // Hiding the card and returning leaves the other views holding their previous texts.
		    if (!loaded) {
			    fragment.setCardVisible(false);
			    return;
		    }

		    fragment.monthMileageCount.setText(nameParts[0] + " " + nameParts[1]);
		    fragment.monthMileageCountText.setText(String.valueOf(totalCount));
		    // The month saved row needs hasExtras, a positive amount and a non-empty unit. For
		    // example, 12.5 gives "12.50" followed by a space and the unit, using the default
		    // locale's number format.
		    if (hasExtras && extraAmount > 0 &&
				    !TextUtils.isEmpty(extraUnit)) {
			    fragment.monthTrackSavedLayout.setVisibility(View.VISIBLE);
			    fragment.monthSavedText.setText(
					    String.format("%.2f %s", extraAmount, extraUnit));
		    } else {
			    fragment.monthTrackSavedLayout.setVisibility(View.GONE);
		    }

		    fragment.yearMileageCount.setText(statsParts[0] + " " + statsParts[1]);
		    // yearDrives shows the duration field as a plain number.
		    fragment.yearDrives.setText(String.valueOf(duration));
		    if (hasExtras && distance > 0 &&
				    !TextUtils.isEmpty(distanceUnit)) {
			    fragment.yearTrackSavedLayout.setVisibility(View.VISIBLE);
			    fragment.yearSavedText.setText(
					    String.format("%.2f %s", distance, distanceUnit));
		    } else {
			    fragment.yearTrackSavedLayout.setVisibility(View.GONE);
		    }

		    // With no car, the car text and image keep whatever they showed before.
		    if (car != null) {
			    final String brand = car.brand;
			    final String model = car.model;
			    // The model, when present, is appended after " - ", so a brand with an empty model
			    // shows the brand alone.
			    fragment.lastTrackCarText.setText(
					    DataBuilder.builderOf(brand)
							    .append(TextUtils.isEmpty(model) ? "" :
									    StringFormatter.concat(" - ", model))
							    .toString());
			    // The circle background color is taken from car.year as given.
			    fragment.lastTrackCarImage.setCircleBackgroundColor(car.year);
		    }

		    // Any category other than 1 gets the business text and color.
		    if (track.trackCategory == 1) { // personal
			    fragment.lastCategory.setText(activity.getString(R.string.trackdetails_category_personal));
			    fragment.lastCategory.setColor(activity.getResources().getColor(R.color.personal_green_100));
		    } else {
			    fragment.lastCategory.setText(activity.getString(R.string.trackdetails_category_business));
			    fragment.lastCategory.setColor(activity.getResources().getColor(R.color.orange2));
		    }
		    // distanceParts returns a value and unit pair, joined here with a space.
		    final String[] distanceText = Units.distanceParts(activity, track.stats.totalDistance, metric);
		    fragment.lastTrackMileageCategory.setText(distanceText[0] + " " + distanceText[1]);
		    final Date tripStartTime = new Date(track.stats.startTime);
		    // Short date and time in the device's default locale.
		    final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		    fragment.lastTrackStartTime.setText(format.format(tripStartTime));
		    final long totalTime = track.stats.totalTime;
		    // A total time of -1 shows empty text.
		    fragment.lastTrackDuration.setText(totalTime != -1 ?
				    Units.formatDuration(totalTime) : "");
		    // The last-track saved row also needs category 0, and cost must be non-null, so it
		    // stays hidden for personal tracks and any other category.
		    if (hasExtras && cost != null &&
				    !TextUtils.isEmpty(costUnit) && track.trackCategory == 0) {
			    fragment.lastTrackSavedLayout.setVisibility(View.VISIBLE);
			    fragment.lastSavedText.setText(
					    String.format("%.2f %s", cost, costUnit));
		    } else {
			    fragment.lastTrackSavedLayout.setVisibility(View.GONE);
		    }
		    // The card becomes visible only after all of its views are filled.
		    fragment.setCardVisible(true);

		    // Without a map there is nothing to refresh. Otherwise scheduleUpdate is asked to
		    // redraw it for the track now shown.
		    if (fragment.googleMap != null) {
			    fragment.scheduleUpdate();
		    }
	    }
    }
}
