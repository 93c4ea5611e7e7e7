/*
 * Forwards a click on a list row to the checkbox inside that row, so tapping anywhere on the row
 * toggles the checkbox. The mode chooses which row layout's checkbox id is looked up, and mode 0
 * ignores the click.
 */
package app.callbacks;

import android.view.View;
import android.widget.CheckBox;

import com.synovia.mycartracks.R;

public final class CheckRowClickListener implements View.OnClickListener {
    public final int mode;

    public CheckRowClickListener(int mode) {

        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                break;
            case 1: {
                // performClick toggles the checkbox and runs its own click listener, as if the
                // user had tapped it.
                CheckBox cb = view.findViewById(R.id.li_items_cars_selector);
                cb.performClick();
                break;
            }

            case 2: {
                CheckBox cb = view.findViewById(R.id.li_items_jobs_selector);
                cb.performClick();
                break;
            }
            default: {
                view.getId();
                break;
            }
        }

    }

    private void handleRowClick(View view) {
    }
}
