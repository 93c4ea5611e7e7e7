/*
 * Process-wide uncaught-exception handler that logs each crash's stack trace. Crashes from the
 * Google Maps vector renderer are swallowed after its ZoomTables.data cache file is deleted. All
 * other crashes are forwarded to whichever default handler existed when this one was constructed.
 */
package app.util;

import android.content.Context;

import com.synovia.mycartracks.MainApplication;

import logging.AppLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final MainApplication application;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public
    CrashHandler(MainApplication mainApplication) {
        application = mainApplication;
        // Snapshot taken at construction, before this instance can be installed, so delegating to
        // it does not loop back here.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void
    uncaughtException(Thread t, Throwable e) {
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        String st = stackTrace.toString();
        AppLog.instance.log(st, new Object[0]);
        // Substring test on the full trace text, which printStackTrace writes with causes
        // included, so a renderer frame in any cause also takes this path.
        if (st.contains("com.google.maps.api.android.lib6.gmm6.vector")) {

            // Crashes inside the maps renderer are swallowed and its cached zoom tables removed
            Context ctx = application.getApplicationContext();
            if (ctx != null) {
                File bf = new File(ctx.getFilesDir(), "ZoomTables.data");
                try {
                    // File.delete signals failure by returning false, not by throwing, so the
                    // catch covers only runtime exceptions such as SecurityException.
                    bf.delete();
                } catch (Exception e3) {
                    AppLog.instance.log("Couldn't delete goole maps file " + bf.toString(), new Object[0]);
                }
            }

        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
