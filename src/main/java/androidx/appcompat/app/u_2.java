package androidx.appcompat.app;

import android.app.ActivityManager;
import android.content.Context;

import android.widget.ArrayAdapter;

import app.ui.listeners.ChecklistItem;

import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.service.AutoTrackingRestartService;

import logging.AppLog;

import java.util.Arrays;
import java.util.List;

/**
 * The app's merged Runnable (not an appcompat class despite its package): kind picks the work,
 * target is its owner and arg its data.
 * 14: AutoTrackingRestartService, arg the class names of the auto-recording services; the service
 * stays in the foreground until one of them runs again after the tracking checklist restarted
 * them (at most 30 s), then stops itself.
 * 24: TrackingChecklistActivity, arg the checklist rows that ChecklistRefreshTask built off the main
 * thread; they replace the list's rows.
 */
@SuppressWarnings("unchecked")
public final class u_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public u_2(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14: {
                AutoTrackingRestartService service = (AutoTrackingRestartService) target;
                String[] servicesToWaitFor = (String[]) arg;
                List<String> names = servicesToWaitFor == null
                        ? java.util.Collections.<String>emptyList() : Arrays.asList(servicesToWaitFor);
                ActivityManager activityManager =
                        (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
                boolean running = false;
                for (int attempt = 0; attempt < 30 && !running && activityManager != null; attempt++) {
                    for (ActivityManager.RunningServiceInfo info
                            : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                        if (names.contains(info.service.getClassName())) {
                            AppLog.logger.debug("Service running again: " + info.service.getClassName());
                            running = true;
                            break;
                        }
                    }
                    if (!running) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                AppLog.logger.debug("ServiceRestarterService done, running: " + running);
                service.stopForeground(true);
                service.stopSelf();
                break;
            }
            case 24: {
                TrackingChecklistActivity activity = (TrackingChecklistActivity) target;
                activity.items.clear();
                activity.items.addAll((List<ChecklistItem>) arg);
                ((ArrayAdapter<?>) activity.listView.getAdapter()).notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
}
