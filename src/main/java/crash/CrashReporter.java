package crash;

import logging.AppLog;

/**
 * Reports exceptions that the app catches and carries on from. Crashes themselves go through
 * app.util.CrashHandler; this one is for the non-fatal ones, which go to the app's log (and with it
 * to the remote logs when they are on).
 */
public final class CrashReporter {

    private static CrashReporter instance;

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        AppLog.logger.error(throwable);
    }
}
