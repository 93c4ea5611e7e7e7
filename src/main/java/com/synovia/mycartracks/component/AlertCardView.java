/*
 * Shows one driving-assistant alert as a card. The constructor turns the MatchTrackAlert into a
 * title, a distance label and a description, dividing distances by 1000 and labelling them km.
 * init then inflates the item layout, styles the card and fills its text views. Clicks and
 * swipe-dismissals go to the overridable hooks onAlertMarkerClick and onAlertMarkerDismiss, each
 * passed the alert held since construction. setDistance refreshes the distance label later, and
 * initSwipeToDismissBehaviour works only once the card is inside a CoordinatorLayout.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui3.Units;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;
import text.LogFormatter;

public class AlertCardView extends CardView {
  private ViewGroup parent;

  private MatchTrackAlert matchTrackAlert;
  private String title;
  private String description;
  private String distance;

  private boolean metricUnits;

  public AlertCardView(@NonNull Context context, ViewGroup parent, MatchTrackAlert matchTrackAlert, boolean metricUnits) {
    super(context);
    this.parent = parent;
    this.matchTrackAlert = matchTrackAlert;
    this.metricUnits = metricUnits;

    // The subtype is added in brackets only when it is not empty: type "Camera" with subtype
    // "Fixed" gives "Camera (Fixed)". A null or empty subtype leaves the type as it is.
    title = matchTrackAlert.getType();
    if (!TextUtils.isEmpty(matchTrackAlert.getSubtype())) {
      title += " (" + matchTrackAlert.getSubtype() + ")";
    }

    // Uses the live current distance, and falls back to the alert's stored distance when that is
    // null.
    distance = getDistanceAsString(
        matchTrackAlert.getCurrentDistance() != null ? matchTrackAlert.getCurrentDistance() : matchTrackAlert.getDistance());

    // Each value is divided by 1000 and formatted with the default locale's grouping and decimal
    // marks, so 1234.5 prints as 1.23 km. A null current distance prints 0.00 km, and the shortest
    // distance is shown to three decimals.
    description = "current distance: "
        + String.format("%,.2f km", (matchTrackAlert.getCurrentDistance() != null ? matchTrackAlert.getCurrentDistance() / 1000 : 0.0))
        + ", distance: " + String.format("%,.2f km", (matchTrackAlert.getDistance() / 1000))
        + ", shortest distance: " + String.format("%,.3f km", (matchTrackAlert.getShortestDistance() / 1000))
        + ", description: " + matchTrackAlert.getDescription();

    // Has to run after the strings above are built, because init copies them into the text views.
    init();
  }

  public AlertCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public static MatchTrackAlert getMatchTrackAlertOf(AlertCardView alertCardView) {
    return alertCardView.matchTrackAlert;
  }

  private void init() {
    initView(getContext());

    // Full width and wrapped height, with 5dp margins on the left, right and bottom and none on
    // top. dpToPx converts each margin to pixels for the current display.
    ViewGroup.MarginLayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    mlp.setMargins(AppUtils.dpToPx(5, getContext()), AppUtils.dpToPx(0, getContext()),
        AppUtils.dpToPx(5, getContext()), AppUtils.dpToPx(5, getContext()));
    setLayoutParams(mlp);

    setRadius(5f);
    setUseCompatPadding(true);
    setCardElevation(AppUtils.dpToPx(5, getContext()));
    setMaxCardElevation(AppUtils.dpToPx(5, getContext()));
    setPreventCornerOverlap(true);

    TextView titleTextView = (TextView) findViewById(R.id.li_item_tracks_expandable_header_title);
    TextView distanceTextView = (TextView) findViewById(R.id.distance);
    TextView descriptionTextView = (TextView) findViewById(R.id.description);
    View closeButton = (View) findViewById(R.id.close);

    titleTextView.setText(title);
    distanceTextView.setText(distance);
    descriptionTextView.setText(description);
    closeButton.setOnClickListener(new EmptyClickListener());

    // A click anywhere on the card calls the overridable hook with the alert given at
    // construction.
    setOnClickListener(v -> onAlertMarkerClick(matchTrackAlert));
  }

  private void initView(Context context) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // parent only supplies layout params for the inflated root and is not attached to it. The root
    // becomes this card's child, so the findViewById calls in init can reach its views.
    addView(inflater.inflate(R.layout.li_item_alert, parent, false));
  }

  /**
   * Builds the label from elements 0 and 1 of the array returned by Units.distanceParts, joined by
   * a space and followed by " away". The metric flag comes from the constructor.
   */
  public String getDistanceAsString(Double distance) {
    String[] distanceParts = Units.distanceParts(getContext(), distance, metricUnits);
    return LogFormatter.appendAll(new StringBuilder().append(distanceParts[0]).append(" "), distanceParts[1], " away");
  }

  public MatchTrackAlert getMatchTrackAlert() {
    return matchTrackAlert;
  }

  /**
   * The cast needs CoordinatorLayout.LayoutParams, which the card has only after it is added to a
   * CoordinatorLayout. If the FrameLayout params set in init are still in place, it throws
   * ClassCastException. A swipe in any direction dismisses the card.
   */
  public void initSwipeToDismissBehaviour() {
    SwipeDismissBehavior swipe = new SwipeDismissBehavior();
    swipe.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
    params.setBehavior(swipe);

    swipe.setListener(new SwipeDismissBehavior.OnDismissListener() {
      @Override
      public void onDismiss(View view) {
        onAlertMarkerDismiss(matchTrackAlert);
      }

      @Override
      public void onDragStateChanged(int state) {
      }
    });
  }

  /**
   * Does nothing here; overriding it is how a user of the card reacts to a click.
   */
  public void onAlertMarkerClick(MatchTrackAlert alert) {
  }

  /**
   * Does nothing here; the swipe listener calls it after the card is dismissed.
   */
  public void onAlertMarkerDismiss(MatchTrackAlert alert) {
  }

  /**
   * Looks the label up again on each call, so it needs the layout that the alert constructor
   * inflated.
   */
  public void setDistance(Double distanceToCamera) {
    TextView distanceTextView = (TextView) findViewById(R.id.distance);
    distanceTextView.setText(getDistanceAsString(distanceToCamera));
  }
}
