package ui;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.SyncWorker2;

/**
 * Shows a sync notice of SyncWorker2 on the main thread (posted through a Handler of the main
 * looper). kind 0: the "all tracks synced" notice, kind 1: the server tracks notice; both are info
 * notices.
 */
public final class MessageRunnable implements Runnable {
    public final SyncWorker2 worker;
    public final String message;
    public final int kind;

    public MessageRunnable(SyncWorker2 worker, String message, int kind) {
        this.worker = worker;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppUtils.showMessage(2, worker.context, message);
    }
}
