/*
 * Maps an integer action code, fixed at construction, to one click response on the tracks
 * fragment. Codes 0, 1 and 5 open the summary screen, download a report and show report settings,
 * and codes 2 to 4 all show the track settings dialog.
 */
package app.tracklist;

import android.content.Intent;
import android.view.View;

import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.ui.activity.AddTrackActivity;

import app.database.DatabaseProvider;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final TracksFragment fragment;

    public ActionClickListener(TracksFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Any code outside 0 to 5, negatives included, falls through to the default and opens the
        // add-track screen.
        switch (action) {
            case 0:
                fragment.startActivity(new Intent(fragment.requireContext(), SummaryActivity.class));
                break;
            case 1:
                TracksFragment f = fragment;
                // Downloading a report takes the provider-utils object, while code 5 passes the
                // database instance itself.
                AppUtils.downloadReport(f.requireContext(), f.preferences, DatabaseProvider.getProviderUtils(f.requireContext()));
                break;
            case 2:
            case 3:
            case 4:
                fragment.showTrackSettingsDialog();
                break;
            case 5:
                TracksFragment f4 = fragment;
                AppUtils.showReportSettings(f4.requireContext(), f4.preferences,
                        DatabaseProvider.getInstance(f4.requireContext()));
                break;
            default:
                fragment.startActivity(new Intent(fragment.requireContext(), AddTrackActivity.class));
                break;
        }
    }
}
