package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.activity.TracksYearStatsActivity;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.support.AppUtils;

/**
 * The three entries of the year-mileage menu of the recording stats card, the year counterpart of
 * StatsMenuClickListener3: 0 opens the year statistics, 1 the report settings, any other the
 * summary with interval code 4. Every entry closes the sheet.
 */
public final class BottomSheetItemListener implements View.OnClickListener {

    public final RecordingStatsDetailsFragment fragment;
    public final BottomSheetDialog dialog;
    public final int option;

    public BottomSheetItemListener(RecordingStatsDetailsFragment fragment, BottomSheetDialog dialog, int option) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        switch (option) {
            case 0:
                fragment.startActivity(new Intent(fragment.getContext(), TracksYearStatsActivity.class));
                break;
            case 1:
                AppUtils.showReportSettings(fragment.getContext(), fragment.preferences, fragment.trackStore);
                break;
            default:
                Intent intent = new Intent(fragment.getContext(), SummaryActivity.class);
                intent.putExtra("extra_interval", 4);
                fragment.startActivity(intent);
                break;
        }
        dialog.dismiss();
    }
}
