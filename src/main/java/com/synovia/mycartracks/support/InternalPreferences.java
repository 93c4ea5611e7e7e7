package com.synovia.mycartracks.support;

/**
 * The app's preferences (PreferenceStore) under the name that the recording service uses.
 */
public abstract class InternalPreferences extends PreferenceStore {
}
