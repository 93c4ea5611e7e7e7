/*
 * Handles the install referrer broadcast. The referrer extra is URL-decoded and logged as a
 * Firebase event; the url parameter of its query is then decoded again, stored as the deep link
 * URL and opened with an ACTION_VIEW activity. Any exception in that chain is caught, logged and
 * passed to the crash reporter, so a malformed referrer ends handling without the exception
 * leaving the receiver.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.PreferenceStore;

import ej.b_2;
import ej.d_2;

import java.net.URLDecoder;
import java.util.Map;

@Deprecated
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        b_2 logger = d_2.a;
        logger.a("onReceive()");

        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

            String referrerString = intent.getStringExtra("referrer");

            if (TextUtils.isEmpty(referrerString)) {
                logger.i("Referrer is empty, skip.");
                return;
            }

            try {
                SharedPreferences preferences = PreferenceStore.getPreferences(context);

                // The whole referrer is decoded once before parsing, and the url parameter is
                // decoded again after it is split out of the query.
                referrerString = URLDecoder.decode(referrerString, "UTF-8");
                logger.a("referrer: " + referrerString);

                FirebaseManager.getInstance(context).logEvent(referrerString);

                Uri referrerUri = Uri.parse(referrerString);
                String query = referrerUri.getEncodedQuery();

                logger.a("query: " + query);

                Map<String, String> map = AppUtils.parseQuery(query);
                String linkUrl = map.get("url");

                linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                logger.a("deepLinkUrl: " + linkUrl);

                PreferenceStore.setDeepLinkUrl(preferences, linkUrl);

                // open activity
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                // A receiver's context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start an activity from it; CLEAR_TOP removes activities above an existing
                // instance of the target.
                openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openIntent);

            } catch (Exception e) {
                d_2.a.d(e, "Unable to parse referrer.");

                crash.CrashReporter.getInstance().recordException(e);
            }
        }
    }
}
