/*
 * Callbacks for a car being selected, changed or deleted, keyed by car id.
 */
package com.synovia.mycartracks.support;

public interface CarActionListener {
    void onCarSelected(String carId);

    void onCarChanged(String oldCarId, boolean startedChanging);

    void onCarDeleted(String oldCarId);
}
