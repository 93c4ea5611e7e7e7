/*
 * Offers an edit, delete or synchronize action for one long-pressed car in the cars list. Creating
 * the mode hides the entries that the user's plan or the car's sync flag rule out, and a click
 * then acts on the car's id. When the mode ends, the adapter refreshes its selection.
 */
package app.callbacks;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.CarDetailActivity;
import com.synovia.mycartracks.activity.CarsActivity3;
import com.synovia.mycartracks.model.Car;

import app.sync.SyncManager;
import app.ui2.CallbackHolder;
import logging.AppLog;

/**
 * Callback of the cars list's context bar, opened by a long press on a car (CallbackHolder kind
 * 16): edit, delete or synchronize that car. Delete is offered only when the user's plan allows
 * deleting cars, synchronize only while the car is not synchronized.
 */
public final class CarContextCallback implements ActionMode.Callback {
    /**
     * Both create and click cast the holder's target to CarsFragment, so the holder must carry
     * that fragment.
     */
    public final CallbackHolder holder;
    public final Car car;
    /**
     * The car id used for the edit extra, for delete and for sync; the car object itself is only
     * read for its sync flag.
     */
    public final long itemId;
    public final CarsAdapter adapter;
    public final CarsActivity3 activity;

    public CarContextCallback(CallbackHolder holder, Car car, long itemId, CarsAdapter adapter, CarsActivity3 activity) {
        this.holder = holder;
        this.car = car;
        this.itemId = itemId;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AppLog.logger.debug("onCreateActionMode()", new Object[0]);
        CarsFragment fragment = (CarsFragment) holder.target;
        // With no user details loaded, delete stays offered; only an explicit refusal hides it.
        if (fragment.userDetails != null && !fragment.userDetails.isDeleteCarAlllowed()) {
            CarsFragment.hideMenuItem(fragment, menu, R.id.menu_delete);
        }
        // A missing car or sync value 1 hides synchronize; a car with sync 0 keeps it.
        if (car == null || car.sync == 1) {
            CarsFragment.hideMenuItem(fragment, menu, R.id.menu_synchronize);
        }
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu as set up at creation.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        CarsFragment fragment = (CarsFragment) holder.target;
        int id = item.getItemId();
        if (id == R.id.menu_edit) {
            Intent intent = new Intent(activity, CarDetailActivity.class);
            intent.putExtra("carId", itemId);
            activity.startActivity(intent);
        } else if (id == R.id.menu_delete) {
            CarsFragment.deleteCar(fragment, itemId);
        } else if (id == R.id.menu_synchronize) {
            AppLog.logger.debug("synchronize car, car.id: " + itemId, new Object[0]);
            SyncManager.getInstance(activity.getApplicationContext()).syncCar(itemId);
        } else {
            // An unknown item is not consumed, and the toolbar navigation stays as it is.
            return false;
        }
        activity.contextBar.hideToolbarNavigation();
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        AppLog.logger.debug("onDestroyActionMode()", new Object[0]);
        adapter.refreshSelection();
    }
}
