package results;

import androidx.activity.result.ActivityResultCallback;

import logging.AppLog;

/**
 * Result of a permission request of the tracking checklist that needs no follow-up from the
 * screen (kinds 20: Bluetooth, 21: activity recognition, 22: notifications): the answer is logged;
 * the checklist reads the permission state again when it is shown.
 */
public final class AndroidViewHost implements ActivityResultCallback {
    public final int kind;

    public AndroidViewHost(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        AppLog.logger.debug("Permission result (" + kind + "): " + result);
    }
}
