package app.ui.listeners;

import android.view.View;
import android.widget.Checkable;
import android.widget.SimpleAdapter;

/**
 * Binds the account rows of AccountSettingsActivity: the "checked" value checks the row's choice
 * button; the e-mail and description go to their text views the adapter's own way.
 */
public final class AccountViewBinder implements SimpleAdapter.ViewBinder {

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(Boolean.TRUE.equals(data));
            return true;
        }
        return false;
    }
}
