/*
 * Handles a service-binding connection result for a CardFragmentState held only weakly, and does
 * nothing once that tracker has been collected. On the client handler's looper thread and under
 * the tracker's lock, it passes the result, the stored client key and the auto-resolve flag to
 * handleFailure when i0() is false, then calls finish when shouldRetry() allows.
 */
package app.tasks;

import android.os.Looper;

import api.ApiClientRef;
import common.Checks;
import common.OnConnectionResultListener;

import com.google.android.gms.common.ConnectionResult;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;

public final class BindingResultCallback implements OnConnectionResultListener {
	public final WeakReference tracker;
	public final ApiClientRef clientKey;
	public final boolean autoResolve;

	public BindingResultCallback(final CardFragmentState tracker, final ApiClientRef clientKey, final boolean autoResolve) {
		this.tracker = new WeakReference(tracker);
		this.clientKey = clientKey;
		this.autoResolve = autoResolve;
	}

	@Override
	public final void onConnectionResult(final ConnectionResult connectionResult) {
		final CardFragmentState cardFragmentTracker1 = (CardFragmentState) this.tracker.get();
		if (cardFragmentTracker1 == null) {
			return;
		}
		final Lock tryLock = cardFragmentTracker1.lock;
		// The looper check runs before the lock is taken.
		Checks.checkState("onReportServiceBinding must be called on the GoogleApiClient handler thread",
				Looper.myLooper() == cardFragmentTracker1.client.handler.looper);
		tryLock.lock();
		try {
			// A result is acted on only while isCurrentRequest(0) holds; otherwise the lock is
			// just released.
			if (cardFragmentTracker1.isCurrentRequest(0)) {
				if (!connectionResult.i0()) {
					cardFragmentTracker1.handleFailure(connectionResult, this.clientKey, this.autoResolve);
				}
				// shouldRetry() is checked after every handled result, not only after
				// handleFailure.
				if (cardFragmentTracker1.shouldRetry()) {
					cardFragmentTracker1.finish();
				}
			}
		} finally {
			tryLock.unlock();
		}
	}
}
