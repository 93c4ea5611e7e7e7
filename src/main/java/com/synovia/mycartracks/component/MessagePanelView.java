/*
 * Banner panel like the info variant that also shows an icon picked by a message-type attribute.
 * It inflates its layout and reads text, color and type from XML. Its setVisibility overload fades
 * in immediately, or starts a fade-out that leaves the view shown. The stored target and the base
 * setVisibility are exposed through static helpers, and the listener built with this panel is
 * attached to the fade-out.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synovia.mycartracks.R;


public class MessagePanelView extends LinearLayout {
   private Animation inAnimation;
   private Animation outAnimation;
   private LinearLayout mainLayout;
   private TextView messageText;
   private int visibility;
   private Animation.AnimationListener outAnimAnimationListener = new com.github.clans.fab.c_2(3, this);

   public MessagePanelView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init(attrs);
   }

   public static int getTargetVisibility(MessagePanelView view) {
      return view.visibility;
   }

   public static void setSuperVisibility(MessagePanelView view, int visibility) {
      view.superSetVisibility(visibility);
   }

   private void init(AttributeSet attrs) {
      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
      this.mainLayout = (LinearLayout)inflater.inflate(R.layout.li_message_panel_view, this);
      TypedArray styledAttributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.MessagePanelOptions);
      // Index 1 is the text, 0 the color string for Color.parseColor, and 2 the message type.
      String text = styledAttributes.getString(1);
      String color = styledAttributes.getString(0);
      String messageType = styledAttributes.getString(2);
      styledAttributes.recycle();
      this.mainLayout.setBackgroundColor(Color.parseColor(color));
      ImageView icon = (ImageView)this.mainLayout.findViewById(R.id.li_message_panel_icon);
      // The type attribute must be set, because equalsIgnoreCase is called on it. "ALERT" and
      // "INFO" match in any case, for example "alert", and any other value leaves the icon unset.
      if (messageType.equalsIgnoreCase("ALERT")) {
         icon.setBackgroundDrawable(ActionBarHelper.loadIcon(R.xml.ic_alert, this.getContext()));
      } else if (messageType.equalsIgnoreCase("INFO")) {
         icon.setBackgroundDrawable(ActionBarHelper.loadIcon(R.xml.ic_info, this.getContext()));
      }

      this.messageText = (TextView)this.mainLayout.findViewById(R.id.li_message_panel_text);
      this.messageText.setText(text);
      this.inAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.an_fade_in);
      this.outAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.an_fade_out);
      this.outAnimation.setAnimationListener(this.outAnimAnimationListener);
   }

   public void setMessageColor(int backgroundColor) {
      this.mainLayout.setBackgroundColor(backgroundColor);
   }

   public void setMessageText(String text) {
      this.messageText.setText(text);
   }

   public void setVisibility(int visibility, boolean animated) {
      // The target is recorded first, even when the call changes nothing else.
      this.visibility = visibility;
      if (animated) {
         // Requests that match the current base visibility do nothing more. A show during a
         // running fade-out therefore only updates the target.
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
         // Without animation the value applies at once, whatever the current state.
         super.setVisibility(visibility);
      }

   }

   private void superSetVisibility(int visibility) {
      super.setVisibility(visibility);
   }
}
