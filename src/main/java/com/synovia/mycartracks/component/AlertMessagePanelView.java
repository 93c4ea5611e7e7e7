/*
 * Shows a coloured message bar with a text and a button, taking the colour and both texts from XML
 * attributes, and shows or hides it with optional fade animations. An animated hide takes two
 * steps: setVisibility stores the wanted value and starts the fade-out. The fade-out listener then
 * applies the stored value when the animation ends, so the panel stays drawn while it fades.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.StyleableAttrs;
import com.synovia.mycartracks.R;

public class AlertMessagePanelView extends LinearLayout {
  private TextView messageText;
  private Button messageButton;

  private LinearLayout mainLayout;

  private Animation inAnimation;
  private Animation outAnimation;
  /**
   * Last requested visibility. The fade-out listener reads it when the animation ends, so during a
   * fade it can differ from getVisibility().
   */
  private int visibility;

  private Animation.AnimationListener outAnimAnimationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Applies whatever value was stored last, so a call made during the fade decides the final
      // state.
      AlertMessagePanelView.super.setVisibility(visibility);
    }
  };

  public AlertMessagePanelView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    init(attributeSet);
  }

  public static int getStoredVisibility(AlertMessagePanelView alertMessagePanelView) {
    return alertMessagePanelView.visibility;
  }

  private void init(AttributeSet attributeSet) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mainLayout = (LinearLayout) inflater.inflate(R.layout.li_alert_message_panel_view, this);

    TypedArray typedAttributes = getContext()
        .obtainStyledAttributes(attributeSet, StyleableAttrs.AlertMessagePanelOptions);

    // The indexes are positions in the AlertMessagePanelOptions styleable array. All three are
    // read before recycle releases the TypedArray.
    String messageTextString = typedAttributes.getString(2);
    String messageButtonString = typedAttributes.getString(0);
    String colorCode = typedAttributes.getString(1);

    typedAttributes.recycle();

    // The colour attribute must be a string that Color.parseColor accepts, such as "#RRGGBB";
    // otherwise parseColor throws IllegalArgumentException.
    mainLayout.setBackgroundColor(Color.parseColor(colorCode));

    messageText = mainLayout.findViewById(R.id.li_alert_message_panel_text);
    messageText.setText(messageTextString);

    messageButton = mainLayout.findViewById(R.id.li_alert_message_panel_button);
    messageButton.setText(messageButtonString);

    inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.an_fade_in);
    outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.an_fade_out);
    outAnimation.setAnimationListener(outAnimAnimationListener);
  }

  public Button getMessageButton() {
    return messageButton;
  }

  public void setMessageColor(int color) {
    mainLayout.setBackgroundColor(color);
  }

  public void setMessageText(String text) {
    messageText.setText(text);
  }

  /**
   * With animate false the value is applied at once. With animate true nothing happens if the
   * current visibility already matches. Showing starts the fade-in and sets VISIBLE immediately.
   * Hiding only starts the fade-out and leaves the real change to the listener.
   */
  public void setVisibility(int visibility, boolean animate) {
    this.visibility = visibility;

    if (animate) {
      if (getVisibility() != visibility) {
        if (visibility == View.VISIBLE) {
          if (inAnimation != null) {
            startAnimation(inAnimation);
            super.setVisibility(visibility);
          }
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
          if (outAnimation != null) {
            startAnimation(outAnimation);
          }
        }
      }
    } else {
      super.setVisibility(visibility);
    }
  }
}
