/*
 * Immutable bundle of a task id, a limit, a listener and two atomics that the caller passes in.
 * The counter and the cancel flag are shared references, so any tasks built with the same objects
 * see each other's increments and cancellation.
 */
package app.database;

import app.tracking2.RemoteLogsCallback;

import callback.CallbackBase;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProgressTask extends CallbackBase {
    public final AtomicInteger counter;
    public final AtomicBoolean cancelled;
    public final RemoteLogsCallback listener;
    public final int limit;
    public final int taskId;

    public ProgressTask(int taskId, AtomicInteger counter, int limit, RemoteLogsCallback listener, AtomicBoolean cancelled) {
        this.taskId = taskId;
        this.counter = counter;
        this.limit = limit;
        this.listener = listener;
        this.cancelled = cancelled;
    }
}
