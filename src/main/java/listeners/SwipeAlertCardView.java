/*
 * Shows one MatchTrackAlert as a card inside cardParent, and takes the card back out of that
 * parent when the alert's marker is dismissed.
 */
package listeners;

import android.content.Context;
import android.view.ViewGroup;

import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.component.AlertCardView;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;

/**
 * The alert card of the current-drive screen: swiping it away removes it from the card parent.
 */
public final class SwipeAlertCardView extends AlertCardView {

    public final StatsActivity3 activity;
    public final ViewGroup cardParent;

    public SwipeAlertCardView(StatsActivity3 activity, Context context, ViewGroup cardParent, MatchTrackAlert alert,
            boolean metricUnits) {
        // The superclass builds the card from the alert and the unit flag, while cardParent is
        // also kept here because the dismiss handler needs it.
        super(context, cardParent, alert, metricUnits);
        this.activity = activity;
        this.cardParent = cardParent;
    }

    @Override
    public void onAlertMarkerDismiss(MatchTrackAlert alert) {
        cardParent.removeView(this);
    }
}
