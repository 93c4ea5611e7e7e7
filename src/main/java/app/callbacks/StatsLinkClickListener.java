/*
 * Handles clicks for a StatsMenuDialog opened from RecordingStatsDetailsFragment: option 0 opens
 * the yearly track statistics, 1 shows the report settings, and any other value opens the summary
 * with interval 4. Every branch dismisses the dialog after its action.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import dialogs.StatsMenuDialog;

import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.activity.TracksYearStatsActivity;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.support.AppUtils;

public final class StatsLinkClickListener implements View.OnClickListener {
    public final int option;
    public final RecordingStatsDetailsFragment fragment;
    public final StatsMenuDialog dialog;

    public StatsLinkClickListener(RecordingStatsDetailsFragment fragment, StatsMenuDialog dialog, int option) {
        this.option = option;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (option) {
            case 0: {
                final RecordingStatsDetailsFragment fragment = this.fragment;
                final Context context = fragment.getContext();
                final Intent intent = new Intent(context, TracksYearStatsActivity.class);
                fragment.startActivity(intent);
                dialog.dismiss();
                return;
            }
            case 1: {
                final RecordingStatsDetailsFragment finalInstance = this.fragment;
                // Passes the fragment's preferences and trackStore as they are at click time.
                AppUtils.showReportSettings(finalInstance.getContext(), finalInstance.preferences, finalInstance.trackStore);
                dialog.dismiss();
                return;
            }
            default: {
                final RecordingStatsDetailsFragment fragment = this.fragment;
                final Context context = fragment.getContext();
                final Intent intent = new Intent(context, SummaryActivity.class);
                // Passes the interval code 4 under the extra_interval key.
                intent.putExtra("extra_interval", 4);
                fragment.startActivity(intent);
                dialog.dismiss();
                return;
            }
        }

    }
}
