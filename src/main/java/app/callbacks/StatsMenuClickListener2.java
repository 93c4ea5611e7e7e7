/*
 * Handles two kinds of click in the recording stats fragment. Mode 0 moves the main activity's
 * pager to page 1 and queues a MainActivityTask with mode 5 behind that change. Any other mode
 * inflates a bottom sheet and wires its three menu items to StatsMenuClickListener3 with indices
 * 0, 1 and 2. It keeps this listener and the dialog so an item can act on both, then shows the
 * sheet.
 */
package app.callbacks;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import app.ui.listeners.MainActivityTask;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Click listener for the recording stats fragment: mode 0 switches the main activity to its second page, other modes open the bottom sheet menu. */
public final class StatsMenuClickListener2 implements View.OnClickListener {
    public final RecordingStatsDetailsFragment fragment;
    public final int mode;

	public StatsMenuClickListener2(final RecordingStatsDetailsFragment fragment, int mode) {

            super();
            this.mode = mode;
            this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) { switch (mode) {
        case 0: {
            final FragmentActivity fragmentActivity = this.fragment.getActivity();
            // If the fragment is detached (getActivity returns null) or hosted by another
            // activity, the click does nothing.
            if (fragmentActivity instanceof MainActivity3) {
		    final MainActivity3 mainActivity3 = (MainActivity3)fragmentActivity;
		    mainActivity3.viewPager.setCurrentItem(1);
		    // Posting to the pager runs the task on a later pass of the UI thread, after
		    // setCurrentItem has been handled.
		    mainActivity3.viewPager.post(new MainActivityTask(mainActivity3, 5));
            }
	    break;
        }
        default: {
		BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.fragment.getContext());
		bottomSheetDialog.setContentView(R.layout.li_recordins_stats_details_bottom_sheet1);

		View menuItem1 = bottomSheetDialog.findViewById(R.id.menuItem1);
		View menuItem2 = bottomSheetDialog.findViewById(R.id.menuItem2);
		View menuItem3 = bottomSheetDialog.findViewById(R.id.menuItem3);

		// Any item missing from the layout comes back as null and is skipped, while the other
		// items still get listeners.
		if (menuItem1 != null) {
			menuItem1.setOnClickListener(new StatsMenuClickListener3(this, bottomSheetDialog, 0));
		}
		if (menuItem2 != null) {
			menuItem2.setOnClickListener(new StatsMenuClickListener3(this, bottomSheetDialog, 1));
		}
		if (menuItem3 != null) {
			menuItem3.setOnClickListener(new StatsMenuClickListener3(this, bottomSheetDialog, 2));
		}

		bottomSheetDialog.show();
		break;
        }


        }
    }

}
