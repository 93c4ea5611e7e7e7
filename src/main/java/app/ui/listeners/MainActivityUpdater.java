/*
 * Refreshes parts of MainActivity when run, with the mode fixed at construction choosing which
 * parts: 0 refreshes the category view, car spinner, messages and recording buttons; 1 and 2
 * refresh buttons and messages; 3 only the car spinner; any other value invalidates the options
 * menu.
 */
package app.ui.listeners;

import com.synovia.mycartracks.activity.MainActivity;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

public final class MainActivityUpdater implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityUpdater(MainActivity activity, int i) {
        super();
        mode = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                AppLog.logger.info("updateDialog!", new Object[0]);
                // The selected category id is read from preferences before
                // updateTrackCategoryComponent, so the component is rebuilt around the stored
                // choice.
                mainActivity.trackCategoryView.setSelectedCategoryId(AppUtils.getSelectedCategoryId(mainActivity.preferences));
                mainActivity.trackCategoryView.updateTrackCategoryComponent();
                mainActivity.updateCarSpinner();
                mainActivity.messagesFragment.refresh();
                mainActivity.updateRecordingButtons();
                return;
            }
            case 1: {
                int i = MainActivity.initialZero;
                mainActivity.updateRecordingButtons();
                mainActivity.messagesFragment.refresh();
                return;
            }
            case 2: {
                int i = MainActivity.initialZero;
                mainActivity.updateRecordingButtons();
                mainActivity.messagesFragment.refresh();
                return;
            }
            case 3: {
                int i = MainActivity.initialZero;
                mainActivity.updateCarSpinner();
                return;
            }
            default:
                // supportInvalidateOptionsMenu makes the framework rebuild the options menu before
                // it is next shown.
                mainActivity.supportInvalidateOptionsMenu();
                return;
        }
    }
}
