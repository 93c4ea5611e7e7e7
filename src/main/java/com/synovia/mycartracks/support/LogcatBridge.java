/*
 * Forwards log calls to DeviceLogLogger by priority, through one lazily created shared instance.
 */
package com.synovia.mycartracks.support;

import app.database.DeviceLogLogger;
import logging.LogTree;

public final class LogcatBridge extends LogTree {
    public static LogcatBridge instance;

    /**
     * The first call creates the instance; both the synchronized method and the class lock guard
     * the null check.
     */
    public static synchronized LogcatBridge getInstance() {
        LogcatBridge result;
        synchronized (LogcatBridge.class) {
            if (instance == null) {
                instance = new LogcatBridge();
            }
            result = instance;
        }
        return result;
    }

    // Priorities: 6 = error, 5 = warn, 4 = info, anything else goes to debug
    @Override
    public final synchronized void log(int i, String str, String str2, Throwable th) {
        // With a throwable, only priorities 6 and 5 are forwarded, so any other priority that
        // carries a throwable is dropped.
        if (th != null) {
            if (i == 6) {
                DeviceLogLogger.error(str, str2, th);
            } else if (i == 5) {
                DeviceLogLogger.warn(str, str2, th);
            }
        } else if (i != 4) {
            if (i != 5) {
                if (i != 6) {
                    // Every priority other than 4, 5 and 6, such as 3 or 2, lands here.
                    DeviceLogLogger.debug(str, str2);
                } else {
                    DeviceLogLogger.error(str, str2, null);
                }
            } else {
                DeviceLogLogger.warn(str, str2, null);
            }
        } else {
            DeviceLogLogger.info(str, str2);
        }
    }
}
