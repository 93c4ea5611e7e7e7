/*
 * A click listener whose integer id picks one of five actions, with the untyped context and data
 * fields cast differently in each case. Id 0 opens a bottom sheet whose two menu rows get
 * RecordingMenuClickListener handlers that hold this object. Id 1 opens track details and
 * dismisses a dialog, id 2 starts a stored intent, and id 3 confirms the tracking checklist and
 * may broadcast an auto-tracking start. Any other id forwards a RecyclerView item click. Each id
 * must be paired with the object types its case casts to, or onClick throws ClassCastException.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackDetailActivity;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.ModeChangeListener;
import com.synovia.mycartracks.support.ItemClickListener;

public final class ActionClickListener implements View.OnClickListener {
	public final int id;
	public final Object context;
	public final Object data;

	public ActionClickListener(int id, Object target, Object context) {
		this.id = id;
		this.data = target;
		this.context = context;
	}

	/**
	 * Fixes id to 2, so this listener only starts the given intent from the given context.
	 */
	public ActionClickListener(Context target, Intent context) {
		id = 2;
		this.context = target;
		this.data = context;
	}

	@Override
	public final void onClick(View view) {
		switch (id) {
		case 0:
			Context context = (Context) this.context;
			com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
			dialog.setContentView(R.layout.li_recording_details_bottom_sheet);
			View menuView = dialog.findViewById(R.id.menuItem1);
			// The menu listeners read context and data back from this object, so case 0 needs
			// context to be a Context and data to be the RecordingDetailsFragment they cast it to.
			menuView.setOnClickListener(new RecordingMenuClickListener(this, 0));
			menuView = dialog.findViewById(R.id.menuItem2);
			menuView.setOnClickListener(new RecordingMenuClickListener(this, 1));
			dialog.show();
			break;
		case 1:
			androidx.appcompat.app.q0_2 holder = (androidx.appcompat.app.q0_2) data;
			Intent intent = new Intent((FragmentActivity) holder.t, TrackDetailActivity.class);
			intent.putExtra("trackid", (Long) holder.u);
			((RecordingStatsDetailsFragment) holder.w).startActivity(intent);
			((android.app.Dialog) this.context).dismiss();
			break;
		case 2:
			try {
			((Context)this.context).startActivity((Intent) this.data);
			} catch (ActivityNotFoundException e) {
				Log.e("DeferredLifecycleHelper", "Failed to start resolution intent", e);
			}
			break;
		case 3:
			TrackingChecklistActivity ce = (TrackingChecklistActivity) data;
			AppUtils.setChecklistConfirmed(ce.preferences);
			boolean autoTrack = AppUtils.isAutoTrackingEnabled(ce.preferences);
			// The checklist is marked confirmed first in every case; the broadcast is sent only
			// when auto-tracking is enabled and the string held in context equals "move".
			if (autoTrack && "move".equals((String) this.context)) {
				context = ce.getApplicationContext();
				intent = new Intent(context, AutoTrackingReceiver.class);
				intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
				ce.sendBroadcast(intent);
			}
			break;
		default:
			RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) data;
			ItemClickListener listener = (ItemClickListener) this.context;
			if (listener != null) {
				final int pos = viewHolder.getAdapterPosition();
				// getAdapterPosition returns -1 when the holder is not bound to an adapter
				// position, for example just after its item was removed, so such clicks are
				// dropped.
				if (pos != -1) {
					listener.onItemClick(pos);
				}
			}
		}
	}
}
