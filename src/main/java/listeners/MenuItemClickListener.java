package listeners;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackDetailActivity;

/**
 * Toolbar menu listener of a screen, chosen by kind. Kind 2: the track detail screen's menu, whose
 * save item stores the edited track and closes the screen with RESULT_OK (as its save button).
 */
public final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    public final Object target;
    public final int kind;

    public MenuItemClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            case 2: {
                TrackDetailActivity activity = (TrackDetailActivity) target;
                if (item.getItemId() == R.id.menu_save) {
                    activity.saveTrack();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }
}
