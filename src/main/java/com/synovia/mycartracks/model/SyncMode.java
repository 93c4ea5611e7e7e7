package com.synovia.mycartracks.model;

/**
 * How much of a track a sync sends: everything, a reduced set of points, or the minimum.
 */
public enum SyncMode {
    FULL,
    ECONOMY,
    MINIMAL
}
