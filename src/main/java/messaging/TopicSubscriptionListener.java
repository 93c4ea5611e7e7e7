package messaging;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.AppLog;

/**
 * Logs the outcome of the main screen's change to the "free_users" push topic: kind 18 answers
 * the subscription of a free user, kind 19 the unsubscription of a paying one.
 */
public final class TopicSubscriptionListener implements OnCompleteListener<Void> {

    public final int kind;

    public TopicSubscriptionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<Void> task) {
        String what = kind == 18 ? "Subscribe to topic free_users" : "Unsubscribe from topic free_users";
        if (task.isSuccessful()) {
            AppLog.logger.debug(what + " succeeded");
        } else {
            AppLog.logger.warn(what + " failed: " + task.getException());
        }
    }
}
