package app.tasks;

import app.backup.BackupManager;

import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.support.AppUtils;

/**
 * The app's small UI-thread runnable, one class for several screens; kind picks the target and
 * what value means. Kind 7: BackupManager shows the message with resource id value. Kind 10: the
 * share list scrolls to its last row (value is the row count), where a new share appears.
 */
public final class EmptyEntry implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public EmptyEntry(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                BackupManager manager = (BackupManager) target;
                AppUtils.showMessage(value, manager.activity);
                break;
            case 10:
                ShareLocationActivity activity = (ShareLocationActivity) target;
                activity.recyclerView.smoothScrollToPosition(value - 1);
                break;
            default:
                break;
        }
    }
}
