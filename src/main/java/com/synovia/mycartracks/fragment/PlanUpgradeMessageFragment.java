/*
 * Shows an upgrade card whose visibility follows PlanUpgradeEvent posts on EventBus. The fragment
 * is subscribed from onStart to onStop. Because the handler is not marked sticky, onStart fetches
 * any sticky event itself and passes it to the handler. The handler removes that sticky event and
 * shows or hides the card from the event's visible flag. With no sticky event the card starts
 * hidden.
 */
package com.synovia.mycartracks.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.R;

import database.DatabaseProvider;

import events.PlanUpgradeEvent;

import app.callbacks.CardFragment;
import app.callbacks.PlanUpgradeClickListener;

import logging.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to show a plan upgrade panel.
 */
public class PlanUpgradeMessageFragment extends CardFragment {

    public SharedPreferences preferences;

    public View rootView;
    public View parentView;
    public TextView messageView;

    public PlanUpgradeMessageFragment() {
        // the handler itself is not kept
        new Handler();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = this.getActivity();


        this.preferences = activity.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        DatabaseProvider.getInstance(getActivity());

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_plan_upgrade_message, container, false);


        // The card's visibility handling is set up on the inflated root before the buttons are
        // wired.
        initCardVisibility2(rootView);

        Button next = rootView.findViewById(R.id.f_plan_upgrade_next);
        // Both buttons use the same listener type, with code 0 for next and 1 for dismiss.
        next.setOnClickListener(new PlanUpgradeClickListener(this, 0));

        Button dismiss = rootView.findViewById(R.id.f_plan_upgrade_dismiss);
        dismiss.setOnClickListener(new PlanUpgradeClickListener(this, 1));


        this.parentView = rootView.findViewById(R.id.f_plan_upgrade_parent);
        // The parent panel starts hidden when the view is created.
        parentView.setVisibility(View.GONE);
        rootView.findViewById(R.id.f_plan_upgrade_card);
        messageView = rootView.findViewById(R.id.f_plan_upgrade_message);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        String string = getString(R.string.get_longer_data_history);
        messageView.setText(string);
        // LinkMovementMethod makes links inside the message text respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void handleShowPlanUpgradeCardEvent(PlanUpgradeEvent planUpgradeEvent) {
        AppLog.logger.debug("handleShowPlanUpgradeCardEvent(), event: " + planUpgradeEvent);


        // Removing the sticky event means a later onStart no longer finds it, so one post is
        // applied once rather than on every restart.
        EventBus.getDefault().removeStickyEvent(planUpgradeEvent);
        setCardVisible2(planUpgradeEvent.visible);
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        PlanUpgradeEvent event = EventBus.getDefault().getStickyEvent(PlanUpgradeEvent.class);
        // Better check that an event was actually posted before
        if (event != null) {
            handleShowPlanUpgradeCardEvent(event);
        } else {
            // getStickyEvent returns null when no event is held, and the card then stays hidden.
            setCardVisible2(false);
        }
    }

    @Override
    public final void onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, so events
        // arrive only while started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
