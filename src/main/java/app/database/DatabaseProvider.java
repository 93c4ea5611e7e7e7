package app.database;

import android.content.Context;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

/**
 * Hands out the provider utils for a context. The utils hold only the application's content
 * resolver, so any context gives the same access. getInstance and get are the other names that
 * callers use.
 */
public class DatabaseProvider {
    public static MyTracksProviderUtilsImpl getProviderUtils(Context context) {
        return new MyTracksProviderUtilsImpl(context.getApplicationContext().getContentResolver());
    }

    public static MyTracksProviderUtilsImpl getInstance(Context context) {
        return getProviderUtils(context);
    }

    public static MyTracksProviderUtilsImpl get(Context context) {
        return getProviderUtils(context);
    }
}
