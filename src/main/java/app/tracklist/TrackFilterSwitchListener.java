/*
 * Maps two switches of the tracks page onto TrackListViewModel fields and republishes rows through
 * TrackListViewModel.postRows with trackListData after a real change. The view model is read from
 * the fragment on each callback. The vehicle switch reads the selected car through
 * AppUtils.getSelectedCarId only when it is turned on. A later car change therefore takes effect
 * only after the switch is toggled again.
 */
package app.tracklist;

import android.widget.CompoundButton;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.support.AppUtils;

import java.util.Objects;

/**
 * Kind 0 toggles excludeMarked; any other kind sets or clears vehicleFilterCarId. Each path
 * returns without calling TrackListViewModel.postRows when the value would not change.
 */
public final class TrackFilterSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses the branch in onCheckedChanged.
     */
    public final int kind;
    /**
     * Supplies tracksViewModel on each callback.
     */
    public final TracksFragment fragment;

    // kind 0 handles the needs-review switch, any other kind the vehicle switch
    public TrackFilterSwitchListener(TracksFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton sw, boolean z) {
        switch (kind) {
            case 0: {
                TracksFragment fragmentView = this.fragment;
                TrackListViewModel viewModel;
                androidx.lifecycle.MutableLiveData trackListData;
                if (z) {
                    viewModel = fragmentView.tracksViewModel;
                    if (viewModel.excludeMarked) {
                        return;
                    }
                    viewModel.excludeMarked = true;
                    trackListData = viewModel.trackListData;
                } else {
                    viewModel = fragmentView.tracksViewModel;
                    if (!viewModel.excludeMarked) {
                        return;
                    }
                    viewModel.excludeMarked = false;
                    trackListData = viewModel.trackListData;
                }
                TrackListViewModel.postRows(viewModel, false, trackListData);
                return;
            }
            default: {
                TracksFragment fragmentView = this.fragment;
                Long carId = null;
                TrackListViewModel viewModel;
                androidx.lifecycle.MutableLiveData trackListData;
                if (z) {
                    viewModel = fragmentView.tracksViewModel;
                    long currentVehicleCarId = AppUtils.getSelectedCarId(viewModel.prefs);
                    // A car id of zero or below counts as no car, so carId stays null. Turning the
                    // switch on with no car selected then leaves the filter cleared.
                    if (currentVehicleCarId > 0L) {
                        carId = currentVehicleCarId;
                    }
                    // Objects.equals compares the boxed Longs by value and accepts null; == would
                    // compare object identity.
                    if (Objects.equals(viewModel.vehicleFilterCarId, carId)) {
                        return;
                    }
                    viewModel.vehicleFilterCarId = carId;
                    trackListData = viewModel.trackListData;
                } else {
                    viewModel = fragmentView.tracksViewModel;
                    if (viewModel.vehicleFilterCarId == null) {
                        return;
                    }
                    viewModel.vehicleFilterCarId = null;
                    trackListData = viewModel.trackListData;
                }
                TrackListViewModel.postRows(viewModel, false, trackListData);
                return;
            }
        }
    }
}
