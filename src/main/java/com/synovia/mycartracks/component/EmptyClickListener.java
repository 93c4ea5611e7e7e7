package com.synovia.mycartracks.component;

import android.view.View;

/**
 * Empty implementation of OnClickListener.
 */
public final class EmptyClickListener implements View.OnClickListener {
   /**
    * Empty implementation of onClick(View v).
    * @param v clicked view
    */
   @Override
   public final void onClick(View v) {}
}
