/*
 * Sends the Play install referrer broadcast to the app's own package, runs it through the main
 * looper, and checks two results: the link inside the referrer's url parameter is stored in the
 * preferences, and the same link is started as an activity's data.
 */
package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.synovia.mycartracks.support.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The install referrer broadcast reaches the manifest's ReferrerReceiver, which keeps the deep link
 * that MainActivity3 consumes and opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReferrerReceiverTest {

    @Test
    public void installReferrerKeepsAndOpensTheDeepLink() {
        Application app = RuntimeEnvironment.getApplication();
        String link = "https://www.example.org/app?id=5&s=t";
        // The link is encoded twice: once as the url value inside the store address, and again as
        // the whole referrer extra. The receiver has to undo both to get back the exact link,
        // including its "&s=t".
        String referrer = Uri.encode("https://play.example/store?url=" + Uri.encode(link));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        // Broadcast delivery is queued on the main looper. Without this idle, both assertions
        // would run before the receiver has seen the intent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(link, PreferenceStore.getDeepLinkUrl(PreferenceStore.getPreferences(app)));
        // Compares parsed Uris, so the started activity must carry the decoded link itself as its
        // data.
        assertEquals(Uri.parse(link), shadowOf(app).getNextStartedActivity().getData());
    }
}
