package com.synovia.mycartracks.model;

/**
 * The steps of a sync as reported by the sync services' status events.
 */
public enum SyncStatus {
    START,
    SUCCESS,
    FAIL
}
