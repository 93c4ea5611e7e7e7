/*
 * Performs one of several click actions selected by kind, casting target to the type that kind
 * expects. The actions open a dropdown, forward the click to a checkbox, notify a menu listener,
 * run a track action, or finish one of several activities. Any kind without its own case, 1 to 4
 * included, falls through to default, which finishes a TrackStatsActivity.
 */
package app.callbacks;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import app.geofence.GeofenceHelper;
import app.tracklist.TrackClickAction;

import com.google.android.material.button.MaterialButtonGroup;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.activity.BaseToolbarActivity;
import com.synovia.mycartracks.activity.CarDetailActivity;
import com.synovia.mycartracks.activity.JobDetailActivity;
import com.synovia.mycartracks.activity.JobLogDetailActivity;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.support.MenuActionListener;

/**
 * One listener shared by many views. kind picks the action, and target must be the type that case
 * casts to, or the click throws ClassCastException.
 * Kinds 1 to 4 (the Material button group, clear-text and password end icons), copies of library
 * internals that nothing in the app creates, were dropped.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DispatchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Opens the suggestion list of the autocomplete field without any typing.
            case 0: ((MaterialAutoCompleteTextView) target).showDropDown(); break;
            case 5: {
                MaterialCheckBox checkBox = (MaterialCheckBox) target;

                // performClick toggles the checkbox and fires its own click handling, so tapping
                // another view behaves like tapping the box.
                checkBox.performClick();

            }
            break;
            case 6:{
                GeofenceHelper helper = (GeofenceHelper) target;

                // The helper's extra field must hold a MenuActionListener or null; a null skips
                // the callback, and another type throws ClassCastException.
                MenuActionListener listenerRef = (MenuActionListener) helper.extra;
                if (listenerRef != null) {
                    listenerRef.onMenuClosed();

                }

            }
            break;
            case 7: {((TrackClickAction) target).run(); }
            break;
            // Kinds 8 to 13 each only close their activity, such as a back button in a toolbar.
            case 8: {  BTModuleActivity activity = (BTModuleActivity) target;
            activity.finish(); }
            break;
            case 9: {
            BaseToolbarActivity activity = (BaseToolbarActivity) target;
            activity.finish(); }
            break;
            case 10: {  CarDetailActivity activity = (CarDetailActivity) target;
                activity.finish(); }
                break;
            case 11: { JobDetailActivity activity = (JobDetailActivity) target;
                activity.finish(); }
                break;
            case 12: {  JobLogDetailActivity activity = (JobLogDetailActivity) target;
                activity.finish(); }
                break;
            case 13: {        StatsActivity3 activity = (StatsActivity3) target;
                activity.finish(); }
                break;
            // Reached by kind 14 and by every unmatched value, so a wrong kind shows up as a
            // ClassCastException here.
            default:{  TrackStatsActivity activity = (TrackStatsActivity) target;
                activity.finish(); }
                break;
        }
    }
}
