/*
 * Shows a checklist card only when PermissionHelper reports a visible checklist state. The card is
 * orange with a fix-warnings label when there are no errors, and uses the theme's error container
 * color with a fix-issues label otherwise. updateUi2 recomputes this on each resume, on each
 * TrackingChecklistUpdateEvent received between onStart and onStop, and when one of three
 * preference keys changes while the fragment is resumed. preferences is opened in
 * onActivityCreated, and trackStore is fetched in both onStart and onResume.
 */
package com.synovia.mycartracks.fragment;

import app.callbacks.CardFragment;
import app.lambdas.StringFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.c_2;

import checklist.ChecklistState;

import events.TrackingChecklistUpdateEvent;

import com.google.android.material.card.MaterialCardView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PermissionHelper;

import logging.AppLog;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import database.DatabaseProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrackingChecklistFragment extends CardFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SharedPreferences preferences;

    public Button fixButton;
    public MyTracksProviderUtilsImpl trackStore;
    public MaterialCardView cardView;
    public View rootView;

    /**
     * Uses preferences from onActivityCreated and trackStore from onStart and onResume, so it must not run
     * before both are set.
     */
    public final void updateUi2() {
        AppLog.logger.log("updateUi()");
        ChecklistState checklistState
            = PermissionHelper.getChecklistState(getContext(), this.preferences, trackStore, true);
        boolean checklistVisible = checklistState.visible;
        // Example: visible=true with hasErrors=false gives the orange warning look. visible=true
        // with hasErrors=true gives the error look. visible=false hides the card whatever
        // hasErrors holds.
        boolean showWarnings = !checklistState.hasErrors && checklistState.visible;
        if (checklistVisible) {
            setCardVisible2(true);
            if (showWarnings) {
                this.cardView.setCardBackgroundColor(getResources().getColor(R.color.orange3_2));
                this.fixButton.setText(R.string.fix_warnings);
            } else {
                // The error color is resolved from the theme attribute colorErrorContainer with
                // references followed, so it tracks the current theme.
                final TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.colorErrorContainer, typedValue, true);
                final int color = typedValue.data;
                this.cardView.setCardBackgroundColor(color);
                this.fixButton.setText(R.string.fix_issues);
            }
        } else {
            setCardVisible2(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTrackingChecklistUpdateEvent(TrackingChecklistUpdateEvent syncEvent) {
        getActivity();
        updateUi2();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.f_tracking_checklist, container, false);

        initCardVisibility2(this.rootView);

        this.rootView.findViewById(R.id.f_tracking_checklist_parent);
        this.cardView = (MaterialCardView) rootView.findViewById(R.id.f_tracking_checklist_card);
        this.fixButton = (Button) rootView.findViewById(R.id.f_tracking_checklist_fix_issues);
        this.fixButton.setOnClickListener(new c_2(this, 7));

        return this.rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // preferences is null until onActivityCreated has run, hence the check.
        if (this.preferences != null) {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.logger.log("onResume()");
        if (this.preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
        // Fetched again here as well as in onStart, so updateUi2 below always has a store.
        this.trackStore = DatabaseProvider.get(getActivity());

        getActivity();
        updateUi2();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getActivity() == null) {
            AppLog.logger.warn("Not attached to activity, after shared preferences listener unregistered.");
            return;
        }

        boolean needUpdate = false;
        // Only the recording track, auto recording action and auto tracking keys trigger a
        // refresh. All three comparisons call equals on a non-null string, so a null key simply
        // matches none of them.
        if (getString(R.string.recording_track_key).equals(key)) {
            needUpdate = true;
        } else if ("preference_auto_recording_action".equals(key)) {
            needUpdate = true;
        } else if ("preference_auto_tracking_enabled".equals(key)) {
            needUpdate = true;
        }
        if (needUpdate) {
            long recordingTrackId
                    = sharedPreferences.getLong(getString(R.string.recording_track_key), -1);
            AppLog.logger.log(StringFormatter.format("recordingTrackId: ", recordingTrackId));
            getActivity();
            updateUi2();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.trackStore = DatabaseProvider.get(getActivity());
        // Registering here and unregistering in onStop bound the period in which
        // handleTrackingChecklistUpdateEvent can fire.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
