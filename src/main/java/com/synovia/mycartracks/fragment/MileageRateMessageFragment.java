/*
 * Shows a message card about setting up a mileage rate, with setup and dismiss buttons that share
 * one listener type. MileageRateCardEvent posts on EventBus show or hide the card, and a stored
 * preference hides it once a rate is configured. Events are received only between the register
 * call in h0 and the unregister call in i0.
 */
package com.synovia.mycartracks.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.MileageRateCardEvent;

import ui.MessageCardClickListener;
import ui.MessageCardFragment;

import util.ContextInitializer;

public class MileageRateMessageFragment extends MessageCardFragment {

    public SharedPreferences prefs;

    public View rootView;

    public MileageRateMessageFragment() {
        new Handler();
    }

    @Override
    public final void S(Bundle bundle) {
        P = true;
        // f0 reads this field, so it relies on S having run first.
        prefs = C().getSharedPreferences("com.synovia.mycartracks", 0);
        ContextInitializer.initialize(C());
    }

    @Override
    public final View X(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.f_mileage_rate_message, viewGroup, false);

        setupCard(rootView);


        Button setupButton = rootView.findViewById(R.id.f_mileage_rate_message_setup);
        // Both buttons use the same listener type and are told apart only by the index passed: 0
        // for setup, 1 for dismiss.
        setupButton.setOnClickListener(new MessageCardClickListener(this, 0));

        Button dismissButton = rootView.findViewById(R.id.f_mileage_rate_message_dismiss);
        dismissButton.setOnClickListener(new MessageCardClickListener(this, 1));

        rootView.findViewById(R.id.f_mileage_rate_message_parent);
        rootView.findViewById(R.id.f_mileage_rate_message_card);
        TextView messageView = rootView.findViewById(R.id.f_mileage_rate_message_message);

        return rootView;
    }

    @Override
    public final void Z() {
        P = true;
    }

    @Override
    public final void f0() {
        super.f0();
        // A configured rate hides the card after the superclass step; a later event can still show
        // it again.
        if (PreferenceUtils.isMileageRateConfigured(prefs)) {
            setCardVisible(false);
        }
    }

    @Override
    public final void h0() {
        P = true;
        EventBus.getDefault().register(this);

        // Handle a sticky event
        MileageRateCardEvent event = EventBus.getDefault().getStickyEvent(MileageRateCardEvent.class);
        // The handler removes each sticky event it applies. So an event already delivered by
        // register() is not applied a second time here.
        if (event != null) handleShowMileageRateCardEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleShowMileageRateCardEvent (MileageRateCardEvent event) {
        le.d_2.a.a("handleShowMileageRateCardEvent(), event: " + event, new Object[0]);
        // Removing the event keeps it from being replayed on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        setCardVisible(event.show);
    }

    @Override
    public final void i0() {
        // Pairs with the register call in h0. EventBus throws if an already registered subscriber
        // registers again.
        EventBus.getDefault().unregister(this);
        P = true;
    }

}
