/*
 * Runs on the UI thread after a car deletion attempt, which MultiActionTask kind 0 posts with
 * runOnUiThread. On success it shows a confirmation and moves the selection off the deleted car.
 * On failure it shows an error. In every case it removes the car id from the fragment's
 * deletingCars map.
 */
package app.callbacks;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class CarDeleteTask implements Runnable {
    public final CarsFragment owner;
    /**
     * Whether the background deletion finished without an exception.
     */
    public final boolean success;
    public final long carId;

    public CarDeleteTask(CarsFragment carsFragment, boolean success, long carId) {
        this.owner = carsFragment;
        this.success = success;
        this.carId = carId;
    }

    @Override
    public final void run() {
        long carId = this.carId;
        CarsFragment carsFragment = this.owner;
        ConcurrentHashMap deletingCars = carsFragment.deletingCars;
        try {
            // A detached fragment has no usable context, so the task returns early; the finally
            // block still clears the entry.
            if (!carsFragment.isAdded()) {
                return;
            }
            if (this.success) {
                // The deleted car was the selected one, select the first remaining car
                if (carId == AppUtils.getSelectedCarId(carsFragment.preferences)) {
                    ArrayList cars = carsFragment.carsHelper.getAllCars();
                    if (!cars.isEmpty()) {
                        AppUtils.setSelectedCarId(((Car)cars.get(0)).id, carsFragment.preferences);
                    }
                }
                AppUtils.showMessage(R.string.car_deleted, carsFragment.getContext());
            } else {
                AppUtils.showMessage(1, carsFragment.getContext(), carsFragment.getContext().getString(R.string.car_delete_failed));
            }
        }
        finally {
            // Runs on every path, including the early return and exceptions, so a car id is never
            // left marked as being deleted.
            deletingCars.remove(carId);
        }
    }
}
