/*
 * Handles bottom-sheet menu clicks through host.fragment, the RecordingStatsDetailsFragment held
 * by a StatsMenuClickListener2. Option 0 opens the monthly track statistics, 1 shows the report
 * settings, and other values open the summary with interval 2. Each branch dismisses the sheet
 * once its action has started.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.activity.TracksMonthStatsActivity;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.support.AppUtils;

public final class StatsMenuClickListener3 implements View.OnClickListener {
    public final int option;
    public final StatsMenuClickListener2 host;
    public final BottomSheetDialog dialog;

    public StatsMenuClickListener3(StatsMenuClickListener2 host, BottomSheetDialog dialog, int option) {
        this.option = option;
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (option) {
            case 0: {
                Intent intent = new Intent(host.fragment.getContext(), TracksMonthStatsActivity.class);
                host.fragment.startActivity(intent);
                dialog.dismiss();
                return;
            }
            case 1: {
                final RecordingStatsDetailsFragment finalInstance = host.fragment;
                AppUtils.showReportSettings(finalInstance.getContext(), finalInstance.preferences, finalInstance.trackStore);
                dialog.dismiss();
                return;
            }
            default: {
                Intent intent = new Intent(host.fragment.getContext(), SummaryActivity.class);
                // Opens the same summary screen as the default branch of StatsLinkClickListener,
                // but with interval 2 instead of 4.
                intent.putExtra("extra_interval", 2);
                host.fragment.startActivity(intent);
                dialog.dismiss();
                return;
            }
        }

    }
}
