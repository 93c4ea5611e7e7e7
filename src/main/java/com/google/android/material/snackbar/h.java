/*
 * Snackbar class that passes its constructor arguments to its superclass and keeps the
 * accessibility service looked up from the parent view's context.
 */
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import theme.StyleAttrs;

public final class h extends f_2 {

  /**
   * Two style attributes, in the order button style, then text view style.
   */
  public static final int[] C =
      new int[] {StyleAttrs.snackbarButtonStyle, StyleAttrs.snackbarTextViewStyle};

  public final AccessibilityManager A;
  public boolean B;

  public h(Context context, ViewGroup parent, SnackbarContentLayout content,
      SnackbarContentLayout contentViewCallback) {
    super(context, parent, content, contentViewCallback);

    // Looked up through the parent view's context, not the context argument.
    A = (AccessibilityManager) parent.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
  }
}
