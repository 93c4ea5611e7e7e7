/*
 * Banner panel that inflates its own layout and takes its text and background color from XML
 * attributes. Its setVisibility overload can fade the panel in or out. A fade-in makes the view
 * visible at once. A fade-out only starts the animation and records the target in a field. The
 * static helpers expose that target and the plain base setVisibility, and the listener built with
 * this panel is attached to the fade-out.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synovia.mycartracks.R;

import app.util.StyleableAttrs;

public class InfoMessagePanelView extends LinearLayout {
   private Button messageButton;
   private Animation inAnimation;
   private Animation outAnimation;
   private LinearLayout mainLayout;
   private TextView messageText;
   private int visibility;
   /**
    * The listener is created with this panel and attached to the fade-out animation in init.
    */
   private Animation.AnimationListener outAnimAnimationListener = new com.github.clans.fab.c_2(2, this);

   public InfoMessagePanelView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init(attrs);
   }

   public static int getTargetVisibility(InfoMessagePanelView view) {
      return view.visibility;
   }

   public static void setSuperVisibility(InfoMessagePanelView view, int visibility) {
      view.superSetVisibility(visibility);
   }

   private void init(AttributeSet attrs) {
      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
      this.mainLayout = (LinearLayout)inflater.inflate(R.layout.li_info_message_panel_view, this);
      TypedArray styledAttributes = this.getContext().obtainStyledAttributes(attrs, StyleableAttrs.InfoMessagePanelOptions);
      // Attribute index 1 holds the text and index 0 the color. The color must be a string that
      // Color.parseColor accepts, such as "#RRGGBB".
      String text = styledAttributes.getString(1);
      String color = styledAttributes.getString(0);
      styledAttributes.recycle();
      this.mainLayout.setBackgroundColor(Color.parseColor(color));
      this.messageText = (TextView)this.mainLayout.findViewById(R.id.li_info_message_panel_text);
      this.messageText.setText(text);
      this.inAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.an_fade_in);
      this.outAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.an_fade_out);
      this.outAnimation.setAnimationListener(this.outAnimAnimationListener);
   }

   public Button getMessageButton() {
      return this.messageButton;
   }

   public void setMessageColor(int backgroundColor) {
      this.mainLayout.setBackgroundColor(backgroundColor);
   }

   public void setMessageText(String text) {
      this.messageText.setText(text);
   }

   public void setVisibility(int visibility, boolean animated) {
      // The target is stored before any check, so it is updated even when nothing else changes.
      this.visibility = visibility;
      if (animated) {
         // A show request during a running fade-out finds getVisibility() still 0, so it only
         // updates the stored target.
         if (this.getVisibility() != visibility) {
            if (visibility == 0) {
               if (this.inAnimation != null) {
                  this.startAnimation(this.inAnimation);
                  super.setVisibility(visibility);
               }
            } else if ((visibility == 4 || visibility == 8) && this.outAnimation != null) {
               this.startAnimation(this.outAnimation);
            }
         }
      } else {
         super.setVisibility(visibility);
      }

   }

   private void superSetVisibility(int visibility) {
      super.setVisibility(visibility);
   }
}
