/*
 * Wraps one SharedPreferences instance, given at construction, in a final field.
 */
package app.ui.listeners;

import android.content.SharedPreferences;

public final class PreferencesHolder {

    public final SharedPreferences preferences;

    public PreferencesHolder(SharedPreferences prefs) {
        this.preferences = prefs;
    }
}
