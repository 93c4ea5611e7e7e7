/*
 * Runs one of several main-screen jobs chosen by an integer action, so one Runnable type can be
 * run with different codes. Actions 0, 6 and the default query the provider and hand their UI work
 * back through runOnUiThread, either as a new instance of this class or as a TabBadgeUpdater. The
 * other actions open the no-cars screen, check a date filter chip on the tracks page, or post
 * account button work to that button. Actions 2 and 4 are the follow-ups that actions 0 and the
 * default queue when the car list is empty.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.NoCarsActivity;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PermissionHelper;

import app.callbacks.MainUiTask;
import logging.AppLog;
import app.tracklist.TracksFragment;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class MainActivityTask implements Runnable {
    public final int action;
    public final MainActivity3 activity;

    public MainActivityTask(MainActivity3 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = action;
        MainActivity3 mainActivity3 = activity;
        switch (i) {
            case 0: {
                List cars = mainActivity3.providerUtils.getCarsOrderedByName();
                // A null list and an empty list both count as having no cars, and either one sends
                // the user to the no-cars screen through action 2 on the UI thread.
                if (cars == null || cars.size() == 0) {
                    mainActivity3.runOnUiThread(new MainActivityTask(mainActivity3, 2));
                }
                return;
            }

            case 1: {
                UserDetails userDetails = AppUtils.getUserDetails(mainActivity3.prefs);
                // Without stored user details nothing is posted, and the button is left as it is.
                if (userDetails != null) {
                    // The button is shown only when the user has neither an active nor a
                    // potentially active package. For example, active false and potentially active
                    // true gives show false.
                    boolean show = !userDetails.isActivePackage() && !userDetails.isPotentiallyActivePackage();
                    View accountButton = mainActivity3.accountButton;
                    if (accountButton != null) {
                        // The flag is queued on the button itself through a MainUiTask with code
                        // 2. A null button is skipped.
                        accountButton.post(new MainUiTask(2, mainActivity3, show));
                    }
                }
                return;
            }

            case 2: {
                Intent intent = new Intent(mainActivity3, NoCarsActivity.class);
                // CLEAR_TOP removes any activities above an existing no-cars instance in the task,
                // and finish() closes this main screen so Back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivity3.startActivity(intent);
                mainActivity3.finish();
                return;
            }

            case 3: {
                // Position 1 must hold a TracksFragment for anything to happen. Another fragment,
                // a fragment without a view, or a layout without the chip leaves the filters
                // untouched.
                Fragment anchor = mainActivity3.findFragmentAt(1);
                if (anchor instanceof TracksFragment) {
                    TracksFragment frag = (TracksFragment) anchor;
                    View v = frag.getView();
                    if (v == null) return;
                    Chip chip = (Chip) v.findViewById(R.id.f_tracks_filter_this_year);
                    if (chip == null) return;

                    // The fragment is asked to uncheck its other filter chips before the this-year
                    // chip is checked.
                    frag.uncheckOtherFilterChips(chip);
                    chip.setChecked(true);
                }
                return;
            }

            case 4: {
                Intent intent = new Intent(mainActivity3, NoCarsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivity3.startActivity(intent);
                mainActivity3.finish();
                return;
            }

            case 5: {
                // Same steps as action 3, but for the this-month chip.
                Fragment anchor2 = mainActivity3.findFragmentAt(1);
                if (anchor2 instanceof TracksFragment) {
                    TracksFragment frag2 = (TracksFragment) anchor2;
                    View v2 = frag2.getView();
                    if (v2 == null) return;
                    Chip chip2 = (Chip) v2.findViewById(R.id.f_tracks_filter_this_month);
                    if (chip2 == null) return;

                    frag2.uncheckOtherFilterChips(chip2);
                    chip2.setChecked(true);
                }
                return;
            }

            case 6: {
                try {
                    // Counts are gathered from the provider first; no view changes until the
                    // TabBadgeUpdater posted at the end runs.
                    int carsUnsynced = mainActivity3.providerUtils.getUnsyncedCarCount();
                    ArrayList unsyncedTracksList = mainActivity3.providerUtils.getUnsyncedTracks();
                    // With no stored recording track the key falls back to -1.
                    long currentRecordingTrackId = mainActivity3.prefs.getLong(
                            mainActivity3.getString(R.string.recording_track_key), -1L);
                    int tracksNotRecordingUnsynced = 0;
                    if (unsyncedTracksList != null) {
                        // the track being recorded is not counted as unsynced
                        unsyncedTracksList.removeIf(new TrackIdPredicate(currentRecordingTrackId));
                        tracksNotRecordingUnsynced = unsyncedTracksList.size();
                    }

                    // The pair's first value is read as the day flag and its second as the
                    // background flag. The updater takes background before day, so the order there
                    // differs from the pair's order.
                    Pair<Boolean, Boolean> permissionState = PermissionHelper.computeBadges(mainActivity3, mainActivity3.prefs,
                            mainActivity3.providerUtils, true);

                    boolean day = permissionState.first;
                    boolean background = permissionState.second;
                    final int unsyncedCount = tracksNotRecordingUnsynced;
                    final int unsyncedCarCount = carsUnsynced;
                    mainActivity3.runOnUiThread(new TabBadgeUpdater(
                            mainActivity3, unsyncedCount, unsyncedCarCount, background, day));
                } catch (RuntimeException e) {
                    Object[] arrayOfObject = new Object[0];
                    AppLog.logger.error(e, "updateBottomNavigationBadges failed", arrayOfObject);
                }
                return;
            }

            default: {
                // Same check as action 0, but the empty case is sent to action 4.
                List cars1 = mainActivity3.providerUtils.getCarsOrderedByName();
                if (cars1 == null || cars1.size() == 0) {
                    mainActivity3.runOnUiThread(new MainActivityTask(mainActivity3, 4));
                }
                return;
            }
        }
    }
}
