package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * For the tests: a messaging token in Firebase Messaging's own token store, of this app version, as
 * an earlier registration with Play services leaves it; getToken then answers from the store on this
 * host. The library's test hooks first drop the app and the store that an earlier test's application
 * left (one JVM runs all tests).
 */
public final class StoredToken {
    private StoredToken() {
    }

    public static void save(Context context, String token) {
        FirebaseApp.clearInstancesForTest();
        FirebaseMessaging.clearStoreForTest();
        FirebaseApp app = FirebaseApp.initializeApp(context);
        new Store(context).saveToken("", Metadata.getDefaultSenderId(app), token, new Metadata(context).getAppVersionCode());
    }
}
