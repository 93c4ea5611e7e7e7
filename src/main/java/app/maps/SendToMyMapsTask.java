/*
 * Handles a choice from an index list. It records an export format in the shared SyncState, queues
 * a UI update on the activity's UI thread, then runs the state's send task on a short-lived
 * background thread.
 */
package app.maps;

import app.lambdas.DeferredTask;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.synovia.mycartracks.component.IndexSelectionListener;

import tasks.TaskDispatcher;

import sync.SyncState;

public final class SendToMyMapsTask implements IndexSelectionListener {
    public final SyncState state;
    public final Activity activity;

    public SendToMyMapsTask(SyncState state, Activity activity) {
        this.state = state;
        this.activity = activity;
    }

    @Override
    public final void onIndexSelected(int item) {
        SyncState state = this.state;
        // Selected index 0..2 maps to export format 1..3
        switch (item) {
            case 0:
                state.exportFormat = 1;
                break;
            case 1:
                state.exportFormat = 2;
                break;
            case 2:
                state.exportFormat = 3;
                break;
        }

        Activity activity2 = this.activity;
        // runOnUiThread runs this at once when already on the UI thread and queues it otherwise.
        DeferredTask uiUpdate = new DeferredTask(state, 26);
        activity2.runOnUiThread(uiUpdate);

        HandlerThread sendThread = new HandlerThread("SendToMyMaps");
        sendThread.start();
        Handler handler = new Handler(sendThread.getLooper());
        handler.post((TaskDispatcher) state.sendTask);
        // quitSafely still delivers the send task that is already queued, then lets the looper and
        // its thread end, so each selection uses a fresh thread.
        sendThread.quitSafely();
    }
}
