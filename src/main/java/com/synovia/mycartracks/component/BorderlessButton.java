/*
 * An AppCompat button that shows whether it is enabled through its opacity.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class BorderlessButton extends androidx.appcompat.widget.AppCompatButton {
  public BorderlessButton(Context context) {
    super(context);
  }

  public BorderlessButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BorderlessButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Enabled draws fully opaque and disabled at 50% alpha. The alpha is set before the framework
    // updates the enabled state.
    setAlpha(enabled? 1: 0.5f);
    super.setEnabled(enabled);
  }
}
