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

    /**
     * The user the reports belong to (at most 1024 characters), or null.
     */
    private volatile String userId;

    public void setUserId(String id) {
        userId = id == null || id.length() <= 1024 ? id : id.substring(0, 1024);
    }

    public String getUserId() {
        return userId;
    }

    public void recordException(Throwable throwable) {
        if (userId == null) {
            AppLog.logger.error(throwable);
        } else {
            AppLog.logger.error(throwable, "Non-fatal exception of user %s", userId);
        }
    }
}
