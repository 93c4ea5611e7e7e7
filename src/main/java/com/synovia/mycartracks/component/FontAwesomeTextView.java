/*
 * Text view that draws with the fontawesome.ttf typeface from the app's assets. All three
 * constructors apply it, so XML inflation and code creation behave alike.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwesomeTextView extends TextView {
   public FontAwesomeTextView(Context context) {
      super(context);
      this.setCustomFont(context);
   }

   public FontAwesomeTextView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.setCustomFont(context);
   }

   public FontAwesomeTextView(Context context, AttributeSet attributeSet, int n) {
      super(context, attributeSet, n);
      this.setCustomFont(context);
   }

   private void setCustomFont(Context context) {
      // In the layout editor, edit mode skips asset loading and the view keeps its default
      // typeface.
      if (!this.isInEditMode()) {
         AssetManager assets = context.getAssets();
         // Each instance creates its own Typeface from the asset.
         Typeface typeface = Typeface.createFromAsset(assets, "fonts/fontawesome.ttf");
         if (typeface != null) {
            this.setTypeface(typeface);
         }
      }

   }
}
