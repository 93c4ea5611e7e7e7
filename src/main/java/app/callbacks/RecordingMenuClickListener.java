/*
 * Handles the two rows of the recording bottom sheet built by ActionClickListener case 0, reading
 * that listener's Context and RecordingDetailsFragment back from it. Id 0 opens StatsActivity3
 * with the HUD visible and finishing on back; any other id opens ShareLocationActivity.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.fragment.RecordingDetailsFragment;

public final class RecordingMenuClickListener implements View.OnClickListener {
	public final int id;
	public final ActionClickListener target;

	public RecordingMenuClickListener(ActionClickListener target, int id) {
		this.id = id;
		this.target = target;
	}
	@Override
	public final void onClick(View view) {
		switch (id) {
		case 0:
			Context context = (Context) target.context;
			Intent i = new Intent(context, StatsActivity3.class);
			i.putExtra("hudVisible", true);
			i.putExtra("finishOnBack", true);
			// FLAG_ACTIVITY_SINGLE_TOP reuses a StatsActivity3 already on top of the task and
			// delivers the intent to its onNewIntent instead of creating a second instance.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((RecordingDetailsFragment) target.data).startActivity(i);
			break;
		default:
			context = (Context) target.context;
			((RecordingDetailsFragment) target.data).startActivity(new Intent(context, ShareLocationActivity.class));
		}
	}
}
