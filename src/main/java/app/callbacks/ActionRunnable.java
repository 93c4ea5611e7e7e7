/*
 * Runs one of three actions against a MainFragment, chosen by the integer kind. Kind 0 brings the
 * track whose id is recordingTrackId in line with the car and category currently selected in
 * sharedPrefs. Kind 1 opens NoCarsActivity and finishes the hosting activity. Any other kind shows
 * the RecordingModeDialog bottom sheet. MultiActionTask posts kind 1 through the fragment's
 * handler when it finds no cars.
 */
package app.callbacks;

import android.content.Intent;

import app.settings.ui.RecordingModeDialog;
import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.activity.NoCarsActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import java.util.concurrent.ExecutorService;

public final class ActionRunnable implements Runnable {
    /**
     * Chooses the branch in run; 0 and 1 have their own cases and every other value goes to
     * default.
     */
    public final int kind;
    public final MainFragment host;

    public ActionRunnable(MainFragment fragment, int kind) {
        this.kind = kind;
        this.host = fragment;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MainFragment mainFragment = this.host;
        switch (kind) {
            default: {
                ExecutorService executorService = MainFragment.executor;
                // The isAdded check comes first because getParentFragmentManager throws when the
                // fragment is not attached; the tag lookup keeps a second sheet from being stacked
                // when this runs twice.
                if (!mainFragment.isAdded() || mainFragment.getParentFragmentManager().findFragmentByTag("MainSettingsBottomSheetDialog") != null) break;
                RecordingModeDialog recordingModeDialog = new RecordingModeDialog();
                recordingModeDialog.show(mainFragment.getParentFragmentManager(), "MainSettingsBottomSheetDialog");
                break;
            }
            case 1: {
                ExecutorService executorService2 = MainFragment.executor;
                Intent intent = new Intent(mainFragment.getContext(), NoCarsActivity.class);
                // This is the Intent.FLAG_ACTIVITY_CLEAR_TOP value.
                intent.setFlags(0x4000000);
                mainFragment.startActivity(intent);
                // Finishing the current activity means Back does not return to it after the switch
                // to NoCarsActivity.
                mainFragment.requireActivity().finish();
                break;
            }
            case 0: {
                int category = AppUtils.getSelectedCategoryId(mainFragment.sharedPrefs);
                long carId = AppUtils.getSelectedCarId(mainFragment.sharedPrefs);
                Track track = mainFragment.settingsHelper.getTrackById(mainFragment.recordingTrackId);
                // Nothing is written when there is no track or it already matches both values; for
                // example, a track with carId 3 and category 2 against selected car 3 and category
                // 5 gets category 5 and is saved.
                if (track == null || track.carId == carId && track.trackCategory == category) break;
                track.trackCategory = category;
                Car car = mainFragment.settingsHelper.getCarById(carId);
                if (car != null) {
                    track.carId = car.id;
                } else {
                    // The selected car no longer exists, fall back to the first one
                    car = (Car)mainFragment.settingsHelper.getAllCars().get(0);
                    // The fallback is persisted so that the stored selection and the track's carId
                    // agree afterwards.
                    AppUtils.setSelectedCarId(car.id, mainFragment.sharedPrefs);
                    track.carId = car.id;
                }
                // A single update saves both the category change and the car change.
                mainFragment.settingsHelper.updateTrack(track);
            }
        }
    }
}
