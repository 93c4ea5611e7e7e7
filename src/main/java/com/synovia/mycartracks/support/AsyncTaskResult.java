/*
 * Pairs a RepairTrackTask with the values it posts through the main handler.
 */
package com.synovia.mycartracks.support;

public final class AsyncTaskResult {
    public final RepairTrackTask owner;
    public final Object[] results;

    public AsyncTaskResult(RepairTrackTask task, Object... results) {
        owner = task;
        this.results = results;
    }
}
