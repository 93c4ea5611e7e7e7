package com.synovia.mycartracks.model;

/**
 * Whether a failed request is retried later.
 */
public enum RetryPolicy {
    NEVER,
    ON_FAILURE
}
