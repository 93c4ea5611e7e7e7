package app.work.update;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ui3.ConfirmClickListener;
import app.ui3.Units;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Trackpoint;

/**
 * Fills the stat rows of the statistics screens (a label, a value and its unit in one view) and
 * shows the delete and repair confirmations of a track's statistics screen.
 */
public final class ResultDialogs {

    private static final String NO_VALUE = "-";

    private ResultDialogs() {
    }

    /**
     * A view of the container when one is given, otherwise of the activity.
     */
    public static View findValueView(Activity activity, View container, int id) {
        if (container != null) {
            return container.findViewById(id);
        }
        return activity == null ? null : activity.findViewById(id);
    }

    public static void setDistanceValue(Context context, View view, double meters, boolean metricUnits,
                                        String label) {
        String[] parts = Units.distanceParts(context, meters, metricUnits);
        showSensorValue(context, view, label, parts[0], parts[1]);
    }

    /**
     * A negative time is shown as "-".
     */
    public static void setTotalTimeValue(Context context, View view, long milliseconds, String label) {
        showSensorValue(context, view, label, Units.formatDuration(milliseconds), null);
    }

    public static void setMovingTimeValue(Context context, View view, long milliseconds) {
        setTotalTimeValue(context, view, milliseconds, context.getString(R.string.moving_time_label));
    }

    public static void setSpeedValue(Context context, View view, int labelId, double metersPerSecond,
                                     boolean metricUnits) {
        setSpeedValue(context, view, labelId, metersPerSecond, metricUnits, null);
    }

    /**
     * A negative speed (no statistics) is shown as "-". The description, when given, is read out
     * instead of the text.
     */
    public static void setSpeedValue(Context context, View view, int labelId, double metersPerSecond,
                                     boolean metricUnits, String description) {
        String[] parts = Units.speedParts(context, metersPerSecond, metricUnits);
        if (metersPerSecond < 0) {
            parts[0] = null;
        }
        showSensorValue(context, view, labelId, parts[0], parts[1], description);
    }

    /**
     * The grade is a fraction: 0.05 is shown as "5 %".
     */
    public static void setGradeValue(Context context, View view, int labelId, double grade) {
        String value = Double.isNaN(grade) || Double.isInfinite(grade) ? null
                : Units.formatNumber(grade * 100.0);
        showSensorValue(context, view, labelId, value, "%", null);
    }

    /**
     * Meters, or feet for imperial units.
     */
    public static void setElevationValue(Context context, View view, int labelId, double meters,
                                         boolean metricUnits) {
        String value;
        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            value = null;
        } else {
            value = Units.formatNumber(metricUnits ? meters : meters * 3.28083989376);
        }
        showSensorValue(context, view, labelId, value,
                context.getString(metricUnits ? R.string.meter : R.string.feet), null);
    }

    /**
     * One stat row: "label value unit". A null value is shown as "-" without its unit; a null
     * view is ignored.
     */
    public static void showSensorValue(Context context, View view, int labelId, String value,
                                       String unit, String description) {
        showSensorValue(context, view, labelId == 0 ? null : context.getString(labelId), value, unit);
        if (view != null && description != null) {
            view.setContentDescription(description);
        }
    }

    private static void showSensorValue(Context context, View view, String label, String value,
                                        String unit) {
        if (!(view instanceof TextView)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (label != null) {
            text.append(label).append(' ');
        }
        if (value == null) {
            text.append(NO_VALUE);
        } else {
            text.append(value);
            if (unit != null) {
                text.append(' ').append(unit);
            }
        }
        ((TextView) view).setText(text.toString());
    }

    /**
     * The current speed and elevation of the last good trackpoint, found in the whole activity.
     */
    public static void updateTrackpointInfo(Context context, Activity activity, Trackpoint trackpoint,
                                            boolean isRecording) {
        showLocationStatus(context, activity, null, trackpoint, isRecording);
    }

    /**
     * The current speed and elevation of the last good trackpoint, found in the container (or the
     * activity without one). With no point, or when not recording, both show "-".
     */
    public static void showLocationStatus(Context context, Activity activity, View container,
                                          Trackpoint trackpoint, boolean isRecording) {
        if (context == null) {
            return;
        }
        boolean metricUnits = com.synovia.mycartracks.support.PreferenceStore.isMetricUnits(context);
        boolean hasPoint = isRecording && trackpoint != null;

        View speedView = findValueView(activity, container, R.id.stats_current_speed);
        setSpeedValue(context, speedView, R.string.current_speed_label,
                hasPoint && trackpoint.hasSpeed() ? trackpoint.getSpeed() : Double.NaN, metricUnits);

        View elevationView = findValueView(activity, container, R.id.stats_current_elevation);
        setElevationValue(context, elevationView, R.string.current_elevation_label,
                hasPoint && trackpoint.hasAltitude() ? trackpoint.getAltitude() : Double.NaN, metricUnits);
    }

    /**
     * Asks before repairing the track; yes repairs it and opens the screen again.
     */
    public static void repairTrack(long trackId, FragmentActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.continue_question)
                .setMessage(R.string.repair_track_dailog_info)
                .setPositiveButton(R.string.yes, new ConfirmClickListener(activity, trackId, 1))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Asks before deleting the track; yes deletes it and closes the screen.
     */
    public static void showTrackResult(long trackId, FragmentActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.continue_question)
                .setMessage(R.string.track_will_be_permanently_deleted)
                .setPositiveButton(R.string.yes, new ConfirmClickListener(activity, trackId, 0))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
