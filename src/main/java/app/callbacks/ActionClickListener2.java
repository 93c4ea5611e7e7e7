/*
 * Routes a click to one of three fragment actions chosen by the action code fixed at construction.
 * Code 0 flips the recording switch. Code 1 toggles the selected category between 0 and 1 and
 * stamps the change time. Any other code posts an ActionRunnable with code 2 to the recording mode
 * button, at most once per 500 ms.
 */
package app.callbacks;

import android.os.SystemClock;
import android.view.View;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final MainFragment fragment;

    public ActionClickListener2(MainFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // The new state is computed from the switch before it changes, so toggleRecording
                // receives the target state and the switch is set to match afterwards.
                boolean next = !fragment.recordingSwitch.isChecked();
                fragment.toggleRecording(next);
                fragment.recordingSwitch.setChecked(next);
                break;
            }
            case 1: {
                MainFragment mainFragment = fragment;
                // Any nonzero stored category becomes 0 and 0 becomes 1, so a stored 3 turns into
                // 0.
                int newValue = (AppUtils.getSelectedCategoryId(mainFragment.sharedPrefs) != 0) ? 0 : 1;
                AppUtils.setSelectedCategoryId(newValue, mainFragment.sharedPrefs);
                PreferenceStore.setSelectedCategoryIdSetTimestamp(
                        System.currentTimeMillis(), mainFragment.sharedPrefs);
                long currentTrackId = mainFragment.sharedPrefs.getLong(
                        mainFragment.getString(R.string.recording_track_key), -1L);
                // -1 is the default when no recording track key is stored, so the background
                // category update runs only while a track id is saved.
                if (currentTrackId != -1L) {
                    MainFragment.executor.execute(
                            new CategoryUpdateTask(mainFragment, currentTrackId, newValue, 0));
                }
                mainFragment.updateCategoryComponent2();
                break;
            }
            default:
                // ignore clicks arriving within 500 ms of the previous one
                long now = SystemClock.elapsedRealtime();
                if (now - fragment.lastRefreshTime >= 500L) {
                    // The time is stored only for accepted clicks; with clicks at 0, 300 and 600
                    // ms, the 300 ms click is dropped and the 600 ms one runs because 600 - 0 >=
                    // 500.
                    fragment.lastRefreshTime = now;
                    fragment.recordingModeButton.post(
                            new ActionRunnable(fragment, 2));
                }
                break;
        }
    }
}
