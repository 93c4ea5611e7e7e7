/*
 * Carries out work that touches storage or other screens and hands UI-facing results back on the
 * right thread. The car deletion in kind 0 runs where it is called and always posts a
 * CarDeleteTask to the UI thread with the outcome. Kind 1 loads the cars ordered by name and posts
 * either a u_2 runnable with the chosen car or ActionRunnable kind 1 through the fragment's
 * handler. The default branch works against MainActivity3 and the fragment at position 1.
 */
package app.callbacks;

import android.os.Handler;

import app.logging.AppLog;
import app.tracklist.TracksFragment;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Kind 0 deletes a car for a CarsFragment, kind 1 resolves the selected car for a MainFragment.
 * Any other value scrolls the tracks list. The id field is a car id or a track id, depending on
 * kind. Kind 2 (the Material date field's error text), a library internal nothing in the app
 * creates, was dropped.
 */
public final class MultiActionTask implements Runnable {
    public final long carId;
    public final int kind;
    public final Object target;

    public MultiActionTask(Object target, int kind, long id) {
        this.kind = kind;
        this.target = target;
        this.carId = id;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        long id = this.carId;
        Object target = this.target;
        switch (kind) {
            default: {
                MainActivity3 activity = (MainActivity3)target;
                ExecutorService executorService = MainActivity3.executor;
                androidx.fragment.app.Fragment fragment = activity.findFragmentAt(1);
                // Nothing happens unless position 1 currently holds a TracksFragment.
                if (!(fragment instanceof TracksFragment)) break;
                TracksFragment tracksFragment = (TracksFragment)fragment;
                // Ids of zero or below are ignored.
                if (id <= 0L) break;
                tracksFragment.notificationTrackId = id;
                // The target id is stored and the retry counter is zeroed before
                // scrollToNotifiedTrack is called.
                tracksFragment.notificationScrollRetries = 0;
                tracksFragment.scrollToNotifiedTrack();
                break;
            }
            case 1: {
                MainFragment mainFragment = (MainFragment)target;
                Handler handler = mainFragment.handler;
                // Both outcomes below reach the fragment through its handler rather than being
                // applied directly here.
                ArrayList cars = mainFragment.settingsHelper.getCarsOrderedByName();
                if (cars != null && !cars.isEmpty()) {
                    Car car = null;
                    // This is a linear search by id. With cars 4, 7 and 9, an id of 7 picks car 7.
                    // An id of 12 finds nothing, so car 4 is used and saved as the selected car.
                    for (int i = 0; i < cars.size(); ++i) {
                        Car candidate = (Car)cars.get(i);
                        if (candidate.id == id) {
                            car = candidate;
                            break;
                        }
                    }
                    if (car == null) {
                        car = (Car)cars.get(0);
                        AppUtils.setSelectedCarId(car.id, mainFragment.sharedPrefs);
                    }
                    // The u_2 runnable is built with code 3, the fragment and the car that was
                    // found.
                    handler.post(new androidx.appcompat.app.u_2(3, mainFragment, car));
                    break;
                }
                // A null or empty list leads to ActionRunnable kind 1, which opens NoCarsActivity.
                handler.post(new ActionRunnable(mainFragment, 1));
                break;
            }
            case 0: {
                boolean deleted = false;
                CarsFragment carsFragment = (CarsFragment)target;
                try {
                    // The car is deleted first, then its tracks are fetched by car id and deleted
                    // one by one; an exception from any of these calls is logged and leaves
                    // deleted false.
                    carsFragment.carsHelper.deleteCar(id);
                    ArrayList tracks = carsFragment.carsHelper.getCarTracks(id);
                    if (tracks != null) {
                        for (int i = 0; i < tracks.size(); ++i) {
                            Track track = (Track)tracks.get(i);
                            carsFragment.carsHelper.deleteTrack(track.id);
                        }
                    }
                    deleted = true;
                }
                catch (Exception exception) {
                    AppLog.logger.error(exception, "Unable to delete selected car!", new Object[0]);
                }
                // The result is posted to the UI thread whether or not the deletion succeeded, so
                // CarDeleteTask always clears the deletingCars entry.
                carsFragment.requireActivity().runOnUiThread(new CarDeleteTask(carsFragment, deleted, id));
                break;
            }
        }
    }
}
