/*
 * Enables or disables five dependent preferences whenever the auto-recording mode preference
 * changes, based on the new value. The value "move" enables the movement, speed, time and stop
 * preferences. "bluetooth" enables only the Bluetooth preference, and any other value disables all
 * five. The variant picks between a branch that calls every preference directly and one that skips
 * null ones. Both branches log the new value and accept the change.
 */
package app.ui.listeners;

import androidx.preference.Preference;

import logging.AppLog;
import logging.Logger;

public final class AutoRecordingPreferenceListener implements Preference.OnPreferenceChangeListener {
    /**
     * Selects the branch in onPreferenceChange. With 0, setEnabled is called on all five
     * preferences directly, so none may be null. With any other value, null preferences are
     * skipped.
     */
    public final int variant;
    public final Preference movementPreference;
    public final Preference speedPreference;
    public final Preference timePreference;
    public final Preference bluetoothPreference;
    public final Preference stopPreference;

    public AutoRecordingPreferenceListener(Preference preference, Preference preference2, Preference preference3, Preference preference4, Preference preference5, int variant) {
        this.variant = variant;
        this.movementPreference = preference;
        this.speedPreference = preference2;
        this.timePreference = preference3;
        this.bluetoothPreference = preference4;
        this.stopPreference = preference5;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Logger logger;
        Object[] args;
        boolean moveSelected;
        switch (variant) {
            case 0: {
                logger = AppLog.logger;
                args = new Object[]{newValue};
                logger.debug("autorecordingAction.onPreferenceChange(): %s", args);
                // Calling equals on the constant keeps a null or non-String newValue from
                // throwing. Such a value counts as neither "move" nor "bluetooth", so every
                // preference ends up disabled.
                moveSelected = "move".equals(newValue);
                this.movementPreference.setEnabled(moveSelected);
                this.speedPreference.setEnabled(moveSelected);
                this.timePreference.setEnabled(moveSelected);
                boolean bluetoothSelected = "bluetooth".equals(newValue);
                this.bluetoothPreference.setEnabled(bluetoothSelected);
                this.stopPreference.setEnabled(moveSelected);
                break;
            }
            default: {
                logger = AppLog.logger;
                args = new Object[]{newValue};
                logger.debug("autorecordingAction.onPreferenceChange(): %s", args);
                moveSelected = "move".equals(newValue);
                Preference p1 = this.movementPreference;
                if (p1 != null) {
                    p1.setEnabled(moveSelected);
                }
                p1 = this.speedPreference;
                if (p1 != null) {
                    p1.setEnabled(moveSelected);
                }
                p1 = this.timePreference;
                if (p1 != null) {
                    p1.setEnabled(moveSelected);
                }
                p1 = this.bluetoothPreference;
                if (p1 != null) {
                    p1.setEnabled("bluetooth".equals(newValue));
                }
                p1 = this.stopPreference;
                if (p1 != null) {
                    p1.setEnabled(moveSelected);
                }
            }
        }
        // Returning true lets the preference framework store the new value, so this listener never
        // vetoes a change.
        return true;
    }
}
