/*
 * Receives whether a remote config fetch succeeded, as reported by FirebaseManager.onComplete.
 */
package com.synovia.mycartracks.support;

public interface FetchCallback {
    void onResult(boolean result);
}
