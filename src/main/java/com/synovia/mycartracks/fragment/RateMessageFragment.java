/*
 * Shows a rate-the-app card when a RateCardEvent is posted on EventBus. The fragment is subscribed
 * from onStart to onStop. Because the handler is not marked sticky, onStart looks for a sticky
 * event itself and passes it to the handler. The handler removes the sticky event and always shows
 * the card, whatever the event holds. With no sticky event the card starts hidden.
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

import events.RateCardEvent;

import app.callbacks.CardFragment;
import app.callbacks.RateCardClickListener;

import logging.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to show a rate my app panel.
 */
public class RateMessageFragment extends CardFragment {

    public SharedPreferences preferences;

    public View rootView;

    public TextView messageView;

    public RateMessageFragment() {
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
        rootView = inflater.inflate(R.layout.f_rate_message, container, false);


        // The card's visibility handling is set up on the inflated root before the buttons are
        // wired.
        initCardVisibility2(rootView);

        Button rateNext = rootView.findViewById(R.id.f_rate_message_rate_next);
        // Both buttons use the same listener type, with code 0 for rate and 1 for dismiss.
        rateNext.setOnClickListener(new RateCardClickListener(this, 0));

        Button dismiss = rootView.findViewById(R.id.f_rate_message_dismiss);
        dismiss.setOnClickListener(new RateCardClickListener(this, 1));


        rootView.findViewById(R.id.f_rate_message_parent);
        rootView.findViewById(R.id.f_rate_message_card);
        messageView = rootView.findViewById(R.id.f_rate_message_message);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        String string = getString(R.string.rate_dialog_text);
        messageView.setText(string);
        // LinkMovementMethod makes links inside the rating text respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Handles a show rate card event.
     *
     * @param rateCardEvent the event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void handleShowRateCardEvent(RateCardEvent rateCardEvent) {
        AppLog.logger.debug("handleShowRateCardEvent(), event: " + rateCardEvent);


        // Removing the sticky event stops a later onStart from showing the card again for the same
        // post.
        EventBus.getDefault().removeStickyEvent(rateCardEvent);
        // The card is shown on every event; the event's contents are only logged.
        setCardVisible2(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        RateCardEvent event = EventBus.getDefault().getStickyEvent(RateCardEvent.class);
        // Better check that an event was actually posted before
        if (event != null) {
            handleShowRateCardEvent(event);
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
