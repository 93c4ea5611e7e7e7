package com.synovia.mycartracks.component;

import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.synovia.mycartracks.activity.FeedbackActivity;

/**
 * FeedbackActivity's 0 to 10 rating slider (kind 1): the label beside it shows the value as "N/10";
 * the send button reads the slider itself.
 */
public final class SliderChangeListener implements Slider.OnChangeListener {

    public final FeedbackActivity activity;
    public final TextView valueText;
    public final int kind;

    public SliderChangeListener(FeedbackActivity activity, TextView valueText, int kind) {
        this.activity = activity;
        this.valueText = valueText;
        this.kind = kind;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        int rating = (int) value;
        valueText.setText(rating + "/10");
    }
}
