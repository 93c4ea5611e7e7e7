/*
 * Routes each log call by kind. The shared kind 0 instance forwards every d, i, w and e call to
 * Timber's static methods, which hand it to every planted tree. Any other kind writes the entry
 * itself through DebugTree. LogTree's level names, such as debug, warn and error, call these
 * overrides, so both routes are reached through them.
 */
package logging;

import timber.log.Timber;

/**
 * kind 0 is AppLog.logger, which hands each entry on to every tree planted in Timber; kind 1 is a
 * planted tree that writes the entries to Android's log.
 */
public final class Logger extends LogTree {
    /**
     * This instance is never planted, because AppLog.plant refuses it. Planted, its forwarding to
     * Timber would call itself again without end.
     */
    public static final Logger logger = new Logger(0);

    public final int kind;

    public Logger(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public void d(String message, Object... args) {
        // Kind 0 sends the entry on to Timber, and any other kind writes it itself. The same
        // choice is repeated in each override below.
        if (kind == 0) {
            Timber.d(message, args);
        } else {
            super.d(message, args);
        }
    }

    @Override
    public void d(Throwable t, String message, Object... args) {
        if (kind == 0) {
            Timber.d(t, message, args);
        } else {
            super.d(t, message, args);
        }
    }

    @Override
    public void i(String message, Object... args) {
        if (kind == 0) {
            Timber.i(message, args);
        } else {
            super.i(message, args);
        }
    }

    @Override
    public void w(String message, Object... args) {
        if (kind == 0) {
            Timber.w(message, args);
        } else {
            super.w(message, args);
        }
    }

    @Override
    public void w(Throwable t, String message, Object... args) {
        if (kind == 0) {
            Timber.w(t, message, args);
        } else {
            super.w(t, message, args);
        }
    }

    @Override
    public void e(String message, Object... args) {
        if (kind == 0) {
            Timber.e(message, args);
        } else {
            super.e(message, args);
        }
    }

    @Override
    public void e(Throwable t, String message, Object... args) {
        if (kind == 0) {
            Timber.e(t, message, args);
        } else {
            super.e(t, message, args);
        }
    }

    @Override
    public void e(Throwable t) {
        if (kind == 0) {
            Timber.e(t);
        } else {
            super.e(t);
        }
    }
}
