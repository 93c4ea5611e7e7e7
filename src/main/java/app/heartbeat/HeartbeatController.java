/*
 * Gates heartbeat work on PermissionHelper.isUnlocked and hands it to the executor as
 * HeartbeatInfoCallable tasks. getHeartbeatsPayload runs type 0, which reads and encodes the
 * stored heartbeats, or returns a task holding "" when the check fails. yieldContinuation runs
 * type 1, which records one heartbeat, only when heartbeat sources exist and the check passes.
 */
package app.heartbeat;

import android.content.Context;

import app.PermissionHelper;

import common.StorageProvider;

import java.util.Set;
import java.util.concurrent.Executor;

import providers.TimeProvider;

import styles.CategoryStyles;

import tasks.PendingTask;

public final class HeartbeatController implements HeartbeatProvider, HeartbeatFlusher {
    public final StorageProvider storage;
    public final Set heartbeatSources;
    public final Executor executor;
    /**
     * HeartbeatInfoCallable casts its get() result to LibraryVersionSet to build the stored
     * descriptor.
     */
    public final TimeProvider timeProvider;
    public final Context context;

    public HeartbeatController(Context context, String persistenceKey, Set sources, TimeProvider timeProvider, Executor executor) {
        storage=new StorageProvider(context, persistenceKey);
        heartbeatSources=sources;
        this.executor = executor;
        this.timeProvider = timeProvider;
        this.context = context;
    }

    public PendingTask getHeartbeatsPayload() {
        boolean unlocked = PermissionHelper.isUnlocked(this.context);
        if (unlocked) {
            HeartbeatInfoCallable heartbeatInfoCallable = new HeartbeatInfoCallable(this, 0);
            return CategoryStyles.call(this.executor, heartbeatInfoCallable);
        }
        return CategoryStyles.forResult("");
    }

    public void yieldContinuation() {
        // With no sources, or with the check failing, nothing is recorded and the method returns
        // at once.
        if (this.heartbeatSources.size() <= 0) {
            CategoryStyles.forResult(null);
            return;
        }
        boolean unlocked = PermissionHelper.isUnlocked(this.context);
        if (!unlocked) {
            CategoryStyles.forResult(null);
            return;
        }
        HeartbeatInfoCallable heartbeatInfoCallable = new HeartbeatInfoCallable(this, 1);
        Executor executor = this.executor;
        CategoryStyles.call(executor, heartbeatInfoCallable);
    }
}
