/*
 * Shows a sync progress indicator driven by SyncEvent2 messages from EventBus, which are delivered
 * on the main thread. State 1 shows the indicator and every other state hides it. The indicator
 * starts invisible when the view is created. hideRunnable is posted on each resume and removed on
 * pause, so it cannot run while the fragment is paused.
 */
package com.synovia.mycartracks.fragment;

import app.tasks.TaskRunnable2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import events.SyncEvent2;

import com.synovia.mycartracks.R;

import logging.AppLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncProgressFragment extends Fragment {

    public View progressView;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment.
     */
    public final Handler handler = new Handler();

    public final TaskRunnable2 hideRunnable = new TaskRunnable2(this, 20);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSyncEvent(SyncEvent2 syncEvent) {
        // A null event is only logged, and the indicator keeps its current visibility.
        if (syncEvent == null) {
            AppLog.logger.log("Sync event is empty.");
            return;
        }
        // Only state 1 shows the progress.
        switch (syncEvent.state) {
            case 1:
                progressView.setVisibility(View.VISIBLE);
                break;
            default:
                progressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.f_sync_progress, container, false);
        progressView = rootView.findViewById(R.id.li_car_select_selected_row_sync_progress);
        progressView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.handler.removeCallbacks(this.hideRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.handler.post(this.hideRunnable);
    }
}
