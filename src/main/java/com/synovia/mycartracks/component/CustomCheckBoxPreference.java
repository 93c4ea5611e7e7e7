/*
 * A checkbox preference that uses its own MaterialCheckBox widget layout and connects both the box
 * and the whole row to the preference.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import app.callbacks.DispatchClickListener;
import listeners.PreferenceCheckedChangeListener;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.synovia.mycartracks.R;

public class CustomCheckBoxPreference extends CheckBoxPreference {
  public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.li_custom_checkbox_preference);
  }

  @Override
  public final void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    MaterialCheckBox checkboxWidget = (MaterialCheckBox) holder.findViewById(R.id.checkbox_widget);
    // If the bound layout has no checkbox_widget, binding ends after the default binding.
    if (checkboxWidget == null) {
      return;
    }

    // Clearing the listener first keeps the setChecked below from sending a change back into the
    // preference. That call syncs a possibly recycled widget with the stored state.
    checkboxWidget.setOnCheckedChangeListener(null);
    checkboxWidget.setChecked(mChecked);
    checkboxWidget.setOnCheckedChangeListener(new PreferenceCheckedChangeListener(this, 1));

    // A click on the row goes to a DispatchClickListener that holds the checkbox, and it replaces
    // any click listener the row had before.
    holder.itemView.setOnClickListener(new DispatchClickListener(checkboxWidget, 5));
  }
}
