/*
 * Keeps a list preference's stored value as an int while the preference still handles strings:
 * values are parsed to int on save and turned back into strings on read. Every change to the entry
 * values is checked, and if any entry is not an integer the previous entries are put back and the
 * NumberFormatException is rethrown. Both constructors run the same check on entries from
 * attributes.
 */
package com.google.android.apps.mytracks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A {@link ListPreference} that persists its values as ints instead of strings.
 */
public class IntegerListPreference extends ListPreference {

    public IntegerListPreference(Context context) {
        super(context, null);

        // There are no earlier entries at construction, so a non-integer entry from attributes
        // leaves the entries null before the exception.
        verifyEntryValues(null);
    }

    public IntegerListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        verifyEntryValues(null);
    }

    @Override
    public boolean persistString(String value) {
        // A non-integer value throws NumberFormatException here instead of being stored.
        return persistInt(Integer.parseInt(value));
    }

    @Override
    public String getPersistedString(String defaultReturnValue) {
        // With a null default, Integer.MIN_VALUE stands in, so an unset preference reads back as
        // "-2147483648".
        int defaultValue = (defaultReturnValue != null) ? Integer.parseInt(defaultReturnValue) : Integer.MIN_VALUE;
        return Integer.toString(getPersistedInt(defaultValue));
    }

    @Override
    public void setEntryValues(CharSequence[] entryValues) {
        // Read before the change so they can be restored if the new entries fail the check.
        CharSequence[] oldValues = getEntryValues();

        super.setEntryValues(entryValues);

        verifyEntryValues(oldValues);
    }

    @Override
    public void setEntryValues(int entryValuesResId) {
        CharSequence[] oldValues = getEntryValues();

        super.setEntryValues(entryValuesResId);

        verifyEntryValues(oldValues);
    }

    private void verifyEntryValues(CharSequence[] oldValues) {
        CharSequence[] entryValues = getEntryValues();
        if (entryValues != null) {
            for (CharSequence value : entryValues) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    Integer.parseInt(value.toString());
                } catch (NumberFormatException nfe) {
                    // Drop entry values if one of them is not an integer!

                    super.setEntryValues(oldValues);

                    // Rethrown after the old entries are back, so the caller sees the bad value
                    // while the preference keeps its valid list.
                    throw nfe;
                }
            }
        }
    }
}
