/*
 * Holds the views of one track card and fills them from a Track2. The constructor looks up every
 * child view once and builds a TrackMapHolder for the map stub. Each bind method updates one group
 * of views, matching the groups named by TrackDiffCallback's payloads: title, sync, category,
 * distance and time, car, and saved. collectStrings gathers strings from nested values into a set.
 */
package app.tracklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.TrackCategoryInfoView;

import database.DatabaseProvider;
import de.hdodenhof.circleimageview.CircleImageView;
import compat.TrackFormatter;
import provider.Track2;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.support.ResponseCodes;

import java.util.HashSet;
import java.util.Locale;

public final class TrackViewHolder extends RecyclerView.ViewHolder {

    public final Context context;
    public final SharedPreferences preferences;
    public final MaterialCardView cardView;
    public final ImageView selectedIcon;
    public final CircleImageView imageView;
    public final TrackMapHolder mapHolder;
    public final TextView titleView;
    public final TextView distanceView;
    public final TextView timeView;
    public final TextView carNameView;
    public final TextView startTimeView;
    public final TrackCategoryInfoView categoryView;
    public final ImageView syncIcon;
    public final TextView savedView;
    public final View savedParent;
    public final View savedParentDivider;
    public final ImageView notReviewedIcon;
    public final ImageView recordingIcon;

    public TrackViewHolder(View view) {
        super(view);
        this.context = view.getContext();
        Context appContext = this.context;
        Context applicationContext = appContext.getApplicationContext();
        // The preferences come from the view's context and are shared with the map holder, while
        // the provider utils are obtained with the application context.
        SharedPreferences preferences = PreferenceStore.getPreferences(appContext);
        this.preferences = preferences;
        MyTracksProviderUtilsImpl providerUtils = DatabaseProvider.getProviderUtils(applicationContext);
        View items = view.findViewById(R.id.li_item_tracks_parent_view);
        this.cardView = (MaterialCardView) items;
        this.titleView = view.findViewById(R.id.li_item_tracks_title);
        this.distanceView = view.findViewById(R.id.li_item_tracks_distance);
        this.timeView = view.findViewById(R.id.li_item_tracks_time);
        this.carNameView = view.findViewById(R.id.li_item_tracks_car_name);
        this.startTimeView = view.findViewById(R.id.li_item_tracks_start_time);
        this.categoryView = view.findViewById(R.id.li_item_tracks_category);
        this.syncIcon = view.findViewById(R.id.li_item_tracks_sync_state);
        this.recordingIcon = view.findViewById(R.id.li_item_tracks_recording_state);
        this.selectedIcon = view.findViewById(R.id.li_item_tracks_selected_state);
        this.notReviewedIcon = view.findViewById(R.id.li_item_tracks_not_reviewed);
        this.savedParent = view.findViewById(R.id.li_item_tracks_saved_parent);
        this.savedParentDivider = view.findViewById(R.id.li_item_tracks_saved_parent_divider);
        this.savedView = view.findViewById(R.id.li_item_tracks_saved);
        CircleImageView imageView = view.findViewById(R.id.li_item_tracks_image);
        this.imageView = imageView;
        ViewStub stub = view.findViewById(R.id.li_item_tracks_map_stub);
        // The map arrives as an unexpanded ViewStub and is handed to TrackMapHolder together with
        // the preferences and the provider utils.
        this.mapHolder = new TrackMapHolder(view, stub, preferences, providerUtils);
    }

    // Adds every string found in value, descending into nested iterables.
    public static void collectStrings(Object value, HashSet append) {
        // Null values and values that are neither strings nor iterables are ignored; recursion
        // follows nesting to any depth, and duplicate strings collapse in the set.
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            append.add(value);
        } else if (value instanceof Iterable) {
            for (Object item : (Iterable) value) {
                collectStrings(item, append);
            }
        }
    }

    public final void bindCarName(Track2 track) {
        String carText;
        // An empty or null model shows the brand alone; for example, brand X with model Y shows "X
        // - Y".
        if (!TextUtils.isEmpty(track.carModel)) {
            carText = track.carBrand + " - " + track.carModel;
        } else {
            carText = track.carBrand;
        }
        this.carNameView.setText(carText);
        // carYear is passed straight through as the circle's background colour int.
        this.imageView.setCircleBackgroundColor(track.carYear);
    }

    public final void bindCategory(Track2 track) {
        Context ctx = this.context;
        TrackCategoryInfoView categoryView = this.categoryView;
        // Category 0 is shown as business in orange, and every other value is shown as personal in
        // green.
        if (track.category == 0) {
            categoryView.setText(ctx.getString(R.string.trackdetails_category_business));
            categoryView.setColor(ctx.getColor(R.color.orange2));
        } else {
            categoryView.setText(ctx.getString(R.string.trackdetails_category_personal));
            categoryView.setColor(ctx.getColor(R.color.personal_green_100));
        }
    }

    public final void bindDistanceTime(Track2 track) {
        Context ctx = this.context;
        SharedPreferences prefs = this.preferences;
        // Units default to metric when the preference is not set.
        boolean metric = prefs.getBoolean(ctx.getString(R.string.metric_units_key), true);
        double distance = track.distance;
        String unit;
        // Distance is stored in meters; pick the display unit by magnitude.
        if (metric) {
            // The threshold is strict: exactly 1000 m stays 1000.00 with the meter unit, while
            // 2500 m becomes 2.50 with the kilometer unit.
            if (distance > 1000.0) {
                distance /= 1000.0;
                unit = ctx.getString(R.string.kilometer);
            } else {
                unit = ctx.getString(R.string.meter);
            }
        } else {
            // 1609.344 m is one mile; shorter distances are converted from meters to feet, so 1000
            // m gives 3280.84 feet and 3218.688 m gives 2.00 miles.
            if (distance > 1609.344) {
                distance /= 1609.344;
                unit = ctx.getString(R.string.mile);
            } else {
                distance *= 3.28083989376;
                unit = ctx.getString(R.string.feet);
            }
        }

        Locale locale = Locale.getDefault();
        // The default locale is used, so the decimal separator follows the device setting.
        String distText = String.format(locale, "%.2f %s", distance, unit);
        this.distanceView.setText(distText);

        // formatHms receives the raw duration in milliseconds.
        String durationText = TrackFormatter.formatHms(track.durationMillis);
        this.timeView.setText(durationText);
    }

    public final void bindSaved(Track2 track) {
        Double amount = track.mileage;
        // The saved row appears only for business tracks (category 0) that have a mileage value;
        // otherwise the row and its divider are both set to GONE (8).
        if (amount == null || track.category != 0) {
            this.savedParent.setVisibility(8);
            this.savedParentDivider.setVisibility(8);
            return;
        }
        this.savedParent.setVisibility(0);
        this.savedParentDivider.setVisibility(0);
        Double savedAmount = track.mileage;
        double savedPrimary = savedAmount != null ? savedAmount.doubleValue() : 0.0;
        String savedUnit = track.mileageUnit;
        // A null unit prints as an empty string and leaves a trailing space, so 12.5 with no unit
        // shows "12.50 ".
        String text = String.format(Locale.getDefault(), "%.2f %s", savedPrimary, savedUnit == null ? "" : savedUnit);
        this.savedView.setText(text);
    }

    public final void bindSyncState(Track2 track) {
        Drawable drawable;
        int color;
        Context ctx = this.context;
        int syncState = track.syncStatus;
        // errorColor is assigned in every branch, but it only takes effect when a drawable is set.
        int errorColor = ctx.getColor(R.color.state_bad);
        ImageView icon = this.syncIcon;
        // -1 shows the queued cloud icon, 0 the cloud-off icon, anything else hides it.
        if (syncState == -1) {
            drawable = ctx.getDrawable(R.drawable.ic_cloud_queue_white_24dp);
            color = ctx.getColor(R.color.black);
            icon.setVisibility(0);
        } else if (syncState == 0) {
            drawable = ctx.getDrawable(R.drawable.ic_cloud_off_white_24dp);
            color = errorColor;
            icon.setVisibility(0);
        } else {
            icon.setVisibility(8);
            drawable = null;
            color = errorColor;
        }
        // The tint is applied only when an icon is shown, after the drawable has been placed in
        // the view.
        if (drawable != null) {
            icon.setImageDrawable(drawable);
            drawable.setTint(color);
        }
    }

    public final void bindTitle(Track2 track) {
        String mainTitle = track.name;
        // The description is appended after " - " only when it is non-empty; for example, name A
        // with description B shows "A - B".
        String finalTitle = !TextUtils.isEmpty(track.description) ? new StringBuilder(mainTitle).append(" - ").append(track.description).toString() : mainTitle;
        this.titleView.setText(finalTitle);
    }
}
