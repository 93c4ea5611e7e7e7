/*
 * Handles clicks in the recording stats details menu. Mode 0 moves MainActivity3's pager to page 1
 * and posts a follow-up task to it. Any other mode opens a bottom sheet whose three items each get
 * a BottomSheetItemListener holding the fragment, the dialog and the item index.
 */
package app.callbacks;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;

import app.ui.listeners.MainActivityTask;

public final class StatsMenuClickListener implements View.OnClickListener {
    /**
     * 0 switches pages, and any other value opens the bottom sheet.
     */
    public final int mode;
    public final RecordingStatsDetailsFragment fragment;

    public StatsMenuClickListener(RecordingStatsDetailsFragment fragment,
                                  int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                FragmentActivity activity = this.fragment.getActivity();
                // Does nothing when the fragment is hosted by another activity.
                if (activity instanceof MainActivity3) {
                    MainActivity3 mainActivity = (MainActivity3)activity;
                    mainActivity.viewPager.setCurrentItem(1);
                    // post queues the task on the pager, so it runs after the page change has been
                    // requested and this click handler has returned.
                    mainActivity.viewPager.post(new MainActivityTask(mainActivity, 3));
                }
                break;
            default:
                RecordingStatsDetailsFragment fragment = this.fragment;
                com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(fragment.getContext());
                dialog.setContentView(R.layout.li_recordins_stats_details_bottom_sheet3);
                View menuItem1 = dialog.findViewById(R.id.menuItem1);
                View menuItem2 = dialog.findViewById(R.id.menuItem2);
                View menuItem3 = dialog.findViewById(R.id.menuItem3);
                // Items missing from the layout are skipped instead of throwing on a null view.
                if (menuItem1 != null) {
                    menuItem1.setOnClickListener(new BottomSheetItemListener(fragment, dialog, 0));
                }

                if (menuItem2 != null) {
                    menuItem2.setOnClickListener(new BottomSheetItemListener(fragment, dialog, 1));
                }

                if (menuItem3 != null) {
                    menuItem3.setOnClickListener(new BottomSheetItemListener(fragment, dialog, 2));
                }

                // Each item's listener receives the dialog, so it can act on the sheet once the
                // sheet is shown.
                dialog.show();
        }

    }
}
