/*
 * List preference whose entry values must all parse as integers and whose choice is saved as an
 * int, not a string. The constructors and both setEntryValues overloads run verifyEntryValues, so
 * bad values fail at once. The string persistence methods convert to and from int. A click opens a
 * Material dialog built on a radio-style adapter in mode 0.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.synovia.mycartracks.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CustomIntegerListPreference extends ListPreference {
   public androidx.appcompat.app.AlertDialog dialog;

   public CustomIntegerListPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      // With a null fallback, entry values from XML that are not all integers are cleared, and the
      // NumberFormatException leaves the constructor.
      this.verifyEntryValues((CharSequence[])null);
   }

   public CustomIntegerListPreference(Context context) {
      super(context, (AttributeSet)null);
      this.verifyEntryValues((CharSequence[])null);
   }

   @Override
   public final String getPersistedString(String defaultReturnValue) {
      // A null default becomes Integer.MIN_VALUE, the int returned when nothing is stored. A
      // default such as "5" is parsed instead, and with 3 stored the result is "3".
      int intVal = Integer.MIN_VALUE;
      if (defaultReturnValue != null) {
         intVal = Integer.parseInt(defaultReturnValue);
      }

      return Integer.toString(this.getPersistedInt(intVal));
   }

   @Override
   public final void onClick() {
      CharSequence[] entries = this.getEntries();
      CharSequence[] entryValues = this.getEntryValues();
      String value = this.getValue();
      // findIndexOfValue gives -1 when the value is null or not among the entry values, so no row
      // starts selected.
      int selected = this.findIndexOfValue(value);
      int[] selectedItems = new int[]{selected};
      RadioChoiceAdapter adapter = new RadioChoiceAdapter(this, this.getContext(), entries, selectedItems, entryValues, 0);
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.getContext(), R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
      CharSequence title = this.getTitle();
      builder.setTitle(title);
      builder.setAdapter(adapter, new ChoiceClickListener(0, this, entryValues));
      builder.setNegativeButton(17039360, (DialogInterface.OnClickListener)null);
      this.dialog = builder.create();
      this.dialog.show();
   }

   @Override
   public final boolean persistString(String value) {
      // Text that is not an integer throws NumberFormatException here, before anything is written.
      return this.persistInt(Integer.parseInt(value));
   }

   @Override
   public final void setEntryValues(CharSequence[] entryValues) {
      // The old values are saved first so verifyEntryValues can put them back if the new array
      // holds a non-integer.
      CharSequence[] fallback = this.getEntryValues();
      super.setEntryValues(entryValues);
      this.verifyEntryValues(fallback);
   }

   /**
    * Checks that every entry value is an integer; otherwise restores the given values and rethrows.
    */
   public final void verifyEntryValues(CharSequence[] fallback) {
      CharSequence[] entryValues = this.getEntryValues();
      if (entryValues != null) {
         try {
            int count = entryValues.length;

            for(int i = 0; i < count; ++i) {
               CharSequence val = entryValues[i];
               Integer.parseInt(val.toString());
            }
         } catch (NumberFormatException e) {
            super.setEntryValues(fallback);
            throw e;
         }
      }

   }

   @Override
   public final void setEntryValues(int entryValuesResId) {
      CharSequence[] fallback = this.getEntryValues();
      super.setEntryValues(entryValuesResId);
      this.verifyEntryValues(fallback);
   }
}
