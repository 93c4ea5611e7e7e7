/*
 * Decides which recording-related message panels and the embedded recording-info fragment are
 * visible, from recording state kept in shared preferences. updatePanels first calls showPanel or
 * hidePanel for every panel, which only record a pending state in panelStates, then applies all
 * pending states in one loop over the map. Panels absent from the map are hidden at once by
 * hidePanel instead of waiting. onActivityCreated must run before updatePanels, since it fills the
 * preferences, helper and panel fields. The three event handlers rerun updatePanels on the main
 * thread whenever a Bluetooth, connectivity or location-services event arrives.
 */
package com.synovia.mycartracks.fragment;

import app.lambdas.StringFormatter;

import aj.d_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

import events.ConnectivityEvent;
import events.LocationServicesEvent;
import events.BluetoothEvent;

import app.callbacks.VisibilityState;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AlertMessagePanelView;
import com.synovia.mycartracks.component.InfoMessagePanelView;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import database.DatabaseProvider;

import app.mycartracks.provider.e_2;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMessagesFragment extends Fragment {

    /**
     * Keys are the panels themselves, views or the recording-info fragment; a panel is absent once
     * hidden and settled, present while pending or shown. ConcurrentHashMap lets updatePanels put
     * and remove entries while iterating keySet without a ConcurrentModificationException.
     */
    public final ConcurrentHashMap<Object, VisibilityState> panelStates = new ConcurrentHashMap<>();
    public RecordingInfoFragment recordingInfoFragment;
    public InfoMessagePanelView chargerMessagePanel;
    public InfoMessagePanelView moveMessagePanel;
    public InfoMessagePanelView bluetoothMessagePanel;
    public InfoMessagePanelView enableRecordingMessagePanel;
    public TextView counterView;
    public SharedPreferences preferences;
    public e_2 helper;

    // Marks the panel to be shown by the next updatePanels pass.
    public final void showPanel(final Object panel) {
        // Any tracked panel is left as it is: one ALREADY_VISIBLE stays visible, and one marked
        // HIDE stays marked HIDE for this pass.
        if (this.panelStates.containsKey(panel)) {
            return;
        }

        this.panelStates.put(panel, VisibilityState.SHOW);
    }

    public final void hidePanel(final Object panel) {
        // Shown panels are only marked here and hidden by updatePanels.
        if (this.panelStates.containsKey(panel)) {
            final VisibilityState state = this.panelStates.get(panel);

            // Only ALREADY_VISIBLE changes; a panel still pending SHOW keeps that state, so the
            // next loop shows it even though hidePanel was called.
            if (state == VisibilityState.ALREADY_VISIBLE) {
                this.panelStates.put(panel, VisibilityState.HIDE);
            }
        }
        // Panels not tracked yet are hidden at once.
        else {
            if (panel instanceof View) {
                final View view = (View) panel;
                view.setVisibility(View.GONE);
            }
            else if (panel instanceof Fragment) {
                // For a fragment key the transaction always targets recordingInfoFragment, and its
                // calls are made only while that fragment is visible.
                final FragmentManager fragmentManager = getChildFragmentManager();
                final a_2 fragmentTransaction = StringFormatter.beginTransaction(fragmentManager, fragmentManager);

                if (this.recordingInfoFragment.isVisible()) {
                    fragmentTransaction.j(this.recordingInfoFragment);
                    fragmentTransaction.h(true);
                }
            }
        }
    }

    public final void updatePanels() {
        // getString throws IllegalStateException on a detached fragment, so the whole pass is
        // skipped instead.
        if (getActivity() == null) {
            AppLog.logger.info("Main messages fragment not attached to activity, skip update!");
            return;
        }

        AppUtils.refresh(preferences);

        // A missing key yields -1 and a positive id means a track is being recorded; 0 counts as
        // neither, so it hides the recording-info fragment and also keeps the enable-recording
        // panel hidden.
        final long recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1);
        final boolean recording = AppUtils.isRecording(preferences);
        final String recordingType = AppUtils.getRecordingType(preferences);

        // Recording on with a positive track id hides all three trigger panels; recording on
        // without a track lets the type show at most one of them; recording off hides all three.
        if (recording) {
            if (recordingTrackId > 0L) {
                hidePanel(moveMessagePanel);
                hidePanel(chargerMessagePanel);
                hidePanel(bluetoothMessagePanel);
            }
            else {
                if (recordingType.equals("move")) {
                    // The text is set before showPanel so it refreshes even when the panel is
                    // already visible and showPanel changes nothing.
                    final String name = AppUtils.getRecordingName(getContext(), preferences);

                    if (AppUtils.isInVehicleMode(preferences)) {
                        moveMessagePanel.setMessageText(getString(R.string.info_on_move_in_vehicle_recording, name));
                    }
                    else {
                        moveMessagePanel.setMessageText(getString(R.string.info_on_move_recording, name));
                    }

                    showPanel(moveMessagePanel);
                    hidePanel(chargerMessagePanel);
                    hidePanel(bluetoothMessagePanel);
                }
                else if (recordingType.equals("charger")) {
                    hidePanel(moveMessagePanel);
                    showPanel(chargerMessagePanel);
                    hidePanel(bluetoothMessagePanel);
                }
                else if (recordingType.equals("bluetooth")) {
                    hidePanel(moveMessagePanel);
                    hidePanel(chargerMessagePanel);

                    final String bondedDevices = AppUtils.getBluetoothDevices(preferences);

                    // A null or empty device list selects the general Bluetooth message; any saved
                    // devices select the selected-devices message.
                    if (TextUtils.isEmpty(bondedDevices)) {
                        bluetoothMessagePanel.setMessageText(getString(R.string.info_bluetooth_recording));
                    }
                    else {
                        bluetoothMessagePanel.setMessageText(getString(R.string.info_bluetooth_recording_selected_devices));
                    }
                    showPanel(bluetoothMessagePanel);
                }
                else {
                    hidePanel(moveMessagePanel);
                    hidePanel(chargerMessagePanel);
                    hidePanel(bluetoothMessagePanel);
                }
            }
        }
        else {
            hidePanel(moveMessagePanel);
            hidePanel(chargerMessagePanel);
            hidePanel(bluetoothMessagePanel);
        }

        // The recording-info fragment follows the track id alone, whatever the recording flag
        // says.
        if (recordingTrackId > 0L) {
            showPanel(recordingInfoFragment);
        }
        else {
            hidePanel(recordingInfoFragment);
        }

        // Example: id -1, recording off and type manual gives the manual message and shows the
        // panel; id 5, or recording on, hides it.
        if (recordingTrackId < 0L && !recording) {
            if (recordingType.equals("manual")) {
                enableRecordingMessagePanel.setMessageText(getString(R.string.info_enable_recording_manual));
            }
            else {
                enableRecordingMessagePanel.setMessageText(getString(R.string.info_enable_recording));
            }

            showPanel(enableRecordingMessagePanel);
        }
        else {
            hidePanel(enableRecordingMessagePanel);
        }

        PermissionHelper.updateStatus(getContext(), preferences, helper);

        // Hidden on every pass; nothing in this class makes it visible.
        this.counterView.setVisibility(View.GONE);

        // Example: an untracked moveMessagePanel gets SHOW from showPanel and this loop makes it
        // visible and marks it ALREADY_VISIBLE; a later hidePanel marks it HIDE, and the loop
        // hides and removes it, so a following showPanel can add it again.
        for (final Object panel : this.panelStates.keySet()) {
            VisibilityState state = this.panelStates.get(panel);

            if (panel instanceof View) {
                if (state == VisibilityState.SHOW) {
                    // Only the two panel view types get a visibility change; any other view key is
                    // still marked ALREADY_VISIBLE.
                    if (panel instanceof InfoMessagePanelView) {
                        ((InfoMessagePanelView) panel).setVisibility(View.VISIBLE, true);
                    }
                    else if (panel instanceof AlertMessagePanelView) {
                        ((AlertMessagePanelView) panel).setVisibility(View.VISIBLE, true);
                    }

                    this.panelStates.put(panel, VisibilityState.ALREADY_VISIBLE);
                }
                else if (state == VisibilityState.ALREADY_VISIBLE) {
                    // Already shown, nothing to change.
                }
                else if (state == VisibilityState.HIDE) {
                    if (panel instanceof InfoMessagePanelView) {
                        ((InfoMessagePanelView) panel).setVisibility(View.GONE, true);
                    }
                    else if (panel instanceof AlertMessagePanelView) {
                        ((AlertMessagePanelView) panel).setVisibility(View.GONE, true);
                    }
                    this.panelStates.remove(panel);
                }
            }
            else if (panel instanceof Fragment) {
                // The transaction calls run only while recordingInfoFragment is hidden, but the
                // state becomes ALREADY_VISIBLE either way.
                if (state == VisibilityState.SHOW) {
                    final FragmentManager fragmentManager = getChildFragmentManager();
                    final a_2 fragmentTransaction = StringFormatter.beginTransaction(fragmentManager, fragmentManager);

                    fragmentTransaction.b = R.anim.an_fade_in;
                    fragmentTransaction.c = R.anim.an_fade_out;
                    fragmentTransaction.d = 0;
                    fragmentTransaction.e = 0;

                    if (this.recordingInfoFragment.isHidden()) {
                        fragmentTransaction.m(this.recordingInfoFragment);
                        fragmentTransaction.h(true);
                    }
                    this.panelStates.put(panel, VisibilityState.ALREADY_VISIBLE);
                }
                else if (state == VisibilityState.ALREADY_VISIBLE) {
                    // Already shown, nothing to change.
                }
                else if (state == VisibilityState.HIDE) {
                    final FragmentManager fragmentManager = getChildFragmentManager();
                    final a_2 fragmentTransaction = StringFormatter.beginTransaction(fragmentManager, fragmentManager);

                    // The transaction calls run only while the fragment is visible; the key is
                    // dropped either way.
                    if (this.recordingInfoFragment.isVisible()) {
                        fragmentTransaction.j(this.recordingInfoFragment);
                        fragmentTransaction.h(true);
                    }
                    this.panelStates.remove(panel);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBluetoothEvent(final BluetoothEvent event) {
        // Null events are logged and ignored; any other event triggers a full recompute rather
        // than a targeted change, as in the two handlers below.
        if (event == null) {
            AppLog.logger.debug("Bluetooth event is empty.");
            return;
        }

        updatePanels();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConectivityEvent(final ConnectivityEvent event) {
        if (event == null) {
            AppLog.logger.debug("Connectivity event is empty.");
            return;
        }

        updatePanels();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLocationServicesEvent(final LocationServicesEvent event) {
        if (event == null) {
            AppLog.logger.debug("Location services event is empty.");
            return;
        }

        updatePanels();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();

        // The same preferences file name the other fragments open.
        this.preferences = activity.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        this.helper = DatabaseProvider.getInstance(getContext());

        // Found through the child fragment manager, which every later transaction on it also uses.
        this.recordingInfoFragment = (RecordingInfoFragment) getChildFragmentManager().findFragmentById(R.id.f_main_messages_recording_info_fragment);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The same calls hidePanel makes, applied here without the visibility check, before any
        // updatePanels pass.
        a_2 fragmentTransaction = StringFormatter.beginTransaction(fragmentManager, fragmentManager);
        fragmentTransaction.j(this.recordingInfoFragment);
        fragmentTransaction.h(true);

        // Looked up on the activity, whose hierarchy now holds this fragment's inflated layout.
        this.chargerMessagePanel = activity.findViewById(R.id.f_main_messages_info_charger_recording);
        this.moveMessagePanel = activity.findViewById(R.id.f_main_messages_info_move_recording);
        this.bluetoothMessagePanel = activity.findViewById(R.id.f_main_messages_info_bluetooth_recording);
        this.enableRecordingMessagePanel = activity.findViewById(R.id.f_main_messages_info_enable_recording);
        this.counterView = activity.findViewById(R.id.f_main_messages_counter);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_main_messages, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();

        d_2.b().k(this);
    }

    @Override
    public final void onStop() {
        // Paired with the call in onStart on the same object; here it runs before super.onStop,
        // there after super.onStart.
        d_2.b().n(this);

        super.onStop();
    }
}
