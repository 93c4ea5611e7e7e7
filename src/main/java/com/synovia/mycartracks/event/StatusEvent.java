package com.synovia.mycartracks.event;

import com.synovia.mycartracks.model.SyncStatus;

/**
 * Posted by the sync services as a sync goes through its steps (start, success, fail).
 */
public class StatusEvent {

    public final SyncStatus status;

    public StatusEvent(SyncStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "StatusEvent{" + "status=" + this.status + '}';
    }
}
