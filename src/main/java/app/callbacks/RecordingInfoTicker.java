/*
 * A repeating status ticker for RecordingInfoFragment, with the behaviour chosen by id: 0
 * refreshes the network label every 10 seconds, 1 refreshes the GPS label every 5 seconds, and any
 * other id updates the elapsed trip time every second. Every run reposts itself on the fragment's
 * handler, so the first two continue until their callbacks are removed from that handler. The time
 * ticker ends once it runs while the fragment is not resumed, because it then skips the repost.
 */
package app.callbacks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.work.update.ResultDialogs;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.RecordingInfoFragment;
import com.synovia.mycartracks.support.AppUtils;
import log.AppLog;

public final class RecordingInfoTicker implements Runnable {
	public final int id;
	public final RecordingInfoFragment target;

	public RecordingInfoTicker(RecordingInfoFragment target, int id) {
		this.id = id;
		this.target = target;
	}
	@Override
	public final void run() {
		switch (id) {
		case 0:
			RecordingInfoFragment f = target;
			String networkStatus;
			boolean isOnlineAllowed = AppUtils.isOnlineAllowed(f.preferences);
			// When preferences forbid online use, the label says offline without checking the
			// network; an exception from the check also leaves it offline.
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
			// A detached fragment has no activity, and the GPS label then reads stopped.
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
						// For example, a trip that started 125,000 ms before now passes 125,000
						// ms, just over two minutes.
						elapsed = System.currentTimeMillis() - f.tripStatistics.startTime;
					}
					ResultDialogs.setTotalTimeValue(f.getContext(), ti, elapsed, null);
				}
				f.handler.postDelayed(this, 1000);
			}
		}
	}

}
