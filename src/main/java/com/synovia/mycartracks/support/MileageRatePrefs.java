package com.synovia.mycartracks.support;

/**
 * The app's preferences (PreferenceStore) under the name that the mileage-rate callers use.
 */
public abstract class MileageRatePrefs extends PreferenceStore {
}
