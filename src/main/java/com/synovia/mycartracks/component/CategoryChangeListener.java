package com.synovia.mycartracks.component;

/**
 * Callback for track category changes.
 */
public interface CategoryChangeListener {
}
