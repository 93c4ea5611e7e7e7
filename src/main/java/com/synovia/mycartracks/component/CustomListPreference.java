/*
 * String-valued list preference that shows its choices in a Material dialog with a radio-style
 * adapter. It differs from the integer variant in three ways: mode 1 for the adapter and click
 * listener, a DialogButtonListener2 on the cancel button, and no int conversion of stored values.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.synovia.mycartracks.R;

import app.callbacks.DialogButtonListener2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CustomListPreference extends ListPreference {
   public androidx.appcompat.app.AlertDialog dialog;

   public CustomListPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public final void onClick() {
      CharSequence[] entries = this.getEntries();
      CharSequence[] entryValues = this.getEntryValues();
      String value = this.getValue();
      // An unset or unknown value gives index -1, so no row is marked.
      int selected = this.findIndexOfValue(value);
      int[] selectedItems = new int[]{selected};
      RadioChoiceAdapter adapter = new RadioChoiceAdapter(this, this.getContext(), entries, selectedItems, entryValues, 1);
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.getContext(), R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
      CharSequence title = this.getTitle();
      builder.setTitle(title);
      builder.setAdapter(adapter, new ChoiceClickListener(1, this, entryValues));
      builder.setNegativeButton(17039360, new DialogButtonListener2(1));
      this.dialog = builder.create();
      this.dialog.show();
   }
}
