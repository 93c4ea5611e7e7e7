/*
 * A self-rescheduling status ticker for RecordingDetailsFragment, with the behaviour chosen by id:
 * 0 shows online or offline every 10 seconds, 1 shows GPS on or stopped every 5 seconds, and any
 * other id refreshes the elapsed recording time every second. Each run posts itself again on the
 * fragment's handler, so it repeats until that handler's callbacks are removed. Only the time
 * ticker stops by itself, by not reposting once the fragment is no longer resumed.
 */
package app.callbacks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.work.update.ResultDialogs;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.RecordingDetailsFragment;
import com.synovia.mycartracks.support.AppUtils;
import log.AppLog;

public final class RecordingDetailsTicker implements Runnable {
	public final int id;
	public final RecordingDetailsFragment target;

	public RecordingDetailsTicker(RecordingDetailsFragment target, int id) {
		this.id = id;
		this.target = target;
	}
	@Override
	public final void run() {
		switch (id) {
		case 0:
			RecordingDetailsFragment f = target;
			String networkStatus;
			boolean isOnlineAllowed = AppUtils.isOnlineAllowed(f.preferences);
			// Offline is shown whenever online use is turned off in preferences, whatever the
			// network state; a failed connectivity check also counts as offline.
			if (isOnlineAllowed) {
				boolean isOnline = false;
				try {
					ConnectivityManager connectivityManager = f.connectivityManager;
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					if ((networkInfo!=null) && networkInfo.isAvailable() && networkInfo.isConnected()) {
						isOnline = true;
					}
				} catch (Exception e) {
					AppLog.tree.error(e, "Unable to check if network is available!");
				}
				if (isOnline) {
					networkStatus = "<font>" + f.getString(R.string.online) + "</font>";
				} else {
					networkStatus = "<font>" + f.getString(R.string.offline) + "</font>";
				}

			} else {
				networkStatus = "<font>" + f.getString(R.string.offline) + "</font>";
			}
			f.networkStatusView.setText(Html.fromHtml(networkStatus));
			f.handler.postDelayed(this, 10000);
			break;
		case 1:
			f = target;
			String gpsStatus;
			FragmentActivity activity = f.getActivity();
			// With no activity attached, the GPS status reads stopped.
			boolean isEnabled =
					(activity != null) && (AppUtils.isGpsEnabled(activity));
			if (isEnabled) {
				gpsStatus = "<font>" + f.getString(R.string.gps_status_on) + "</font>";
			} else {
				gpsStatus = "<font>" + f.getString(R.string.gps_status_stop) + "</font>";
			}
			f.gpsStatusView.setText(Html.fromHtml(gpsStatus));
			f.handler.postDelayed(this, 5000);
			break;
		default:
			f = target;
			if (!f.isResumed()) {
			} else {
				if (f.tripStatistics != null) {
					long elapsed = -1;
					View ti = f.rootView.findViewById(R.id.f_recording_info_time);
					if (f.tripStatistics != null) {
						// Wall-clock time since the trip started; for example, a start at
						// 1,000,000 ms with now at 1,090,000 ms gives 90,000 ms.
						elapsed = System.currentTimeMillis() - f.tripStatistics.startTime;
					}
					ResultDialogs.setTotalTimeValue(f.getContext(), ti, elapsed, null);
				}
				f.handler.postDelayed(this, 1000);
			}
		}
	}

}
