/*
 * Two-button toggle, personal or business, that shows a selected category id. The id starts at 0,
 * is changed through setSelectedCategoryId or the static assign helper, and is turned into a type
 * by q1_2.b. The refresh method then checks and colors the matching button. A
 * CategoryButtonCheckedListener built with this view is added to the toggle group, and the static
 * getter gives outside code the registered change listener.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.synovia.mycartracks.R;

public class TrackCategoryView extends LinearLayout {
   private static final String TAG = "com.synovia.mycartracks.component.TrackCategoryView";
   private SharedPreferences sharedPreferences;
   private int selectedCategoryId;
   private MaterialButton personalButton;
   private MaterialButton businessButton;
   private MaterialButtonToggleGroup toggleGroup;
   private CategoryChangeListener categoryChangeListener;

   public TrackCategoryView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.selectedCategoryId = 0;
      this.init(attrs);
   }

   private void init(AttributeSet attrs) {
      // Opens the app's shared preferences at creation. Nothing else in this class reads the
      // field.
      this.sharedPreferences = this.getContext().getSharedPreferences("com.synovia.mycartracks", 0);

      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
      View view = inflater.inflate(R.layout.li_track_category, this);
      this.toggleGroup = (MaterialButtonToggleGroup)view.findViewById(R.id.li_track_category_group);
      this.personalButton = (MaterialButton)view.findViewById(R.id.li_track_category_personal);
      this.businessButton = (MaterialButton)view.findViewById(R.id.li_track_category_business);
      // The listener is added before the first refresh, so the initial setChecked calls can
      // already reach it, since the group reports check changes made in code.
      this.toggleGroup.addOnButtonCheckedListener(new CategoryButtonCheckedListener(this));
      this.updateTrackCategoryComponent();
   }

   public static void assignSelectedCategoryId(TrackCategoryView categoryView, int categoryId) {
      // Stores the id without refreshing the buttons, unlike setSelectedCategoryId.
      categoryView.selectedCategoryId = categoryId;
   }

   public static CategoryChangeListener getCategoryChangeListener(TrackCategoryView categoryView) {
      return categoryView.categoryChangeListener;
   }

   public int getSelectedCategoryId() {
      return this.selectedCategoryId;
   }

   public void setOnCategoryChangeListener(CategoryChangeListener categoryChangeListener) {
      this.categoryChangeListener = categoryChangeListener;
   }

   public void setSelectedCategoryId(int categoryId) {
      this.selectedCategoryId = categoryId;
      this.updateTrackCategoryComponent();
   }

   public void updateTrackCategoryComponent() {
      // Type 2 selects personal and type 1 business. Any other type leaves both buttons' checked
      // state and colors as they were.
      int categoryType = q1_2.b(this.selectedCategoryId);
      if (categoryType == 2) {
         // Both checked state and colors are set on both buttons, so each refresh fully replaces
         // the previous styling: the selected button gets the accent background with white text,
         // the other white with black text.
         this.personalButton.setChecked(true);
         this.businessButton.setChecked(false);
         this.personalButton.setBackgroundColor(this.getContext().getResources().getColor(R.color.material_a700));
         this.personalButton.setTextColor(this.getContext().getResources().getColor(R.color.white));
         this.businessButton.setBackgroundColor(this.getContext().getResources().getColor(R.color.white));
         this.businessButton.setTextColor(this.getContext().getResources().getColor(R.color.black));
      } else if (categoryType == 1) {
         this.personalButton.setChecked(false);
         this.businessButton.setChecked(true);
         this.personalButton.setBackgroundColor(this.getContext().getResources().getColor(R.color.white));
         this.personalButton.setTextColor(this.getContext().getResources().getColor(R.color.black));
         this.businessButton.setBackgroundColor(this.getContext().getResources().getColor(R.color.material_a700));
         this.businessButton.setTextColor(this.getContext().getResources().getColor(R.color.white));
      }

   }
}
