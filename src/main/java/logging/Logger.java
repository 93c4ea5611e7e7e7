package logging;

import android.util.Log;

/**
 * kind 0 is AppLog.logger, which hands each entry on to every planted tree; kind 1 writes the
 * entries to Android's log.
 */
public final class Logger extends LogTree {
    // Android's log cuts a line longer than this.
    private static final int MAX_LOG_LENGTH = 4000;

    public final int kind;

    public Logger(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    protected void prepareLog(int priority, Throwable t, String message, Object... args) {
        switch (kind) {
            case 0:
                // Each tree finds its own tag and formats the message itself.
                for (LogTree tree : AppLog.treeArray) {
                    tree.prepareLog(priority, t, message, args);
                }
                break;
            default:
                super.prepareLog(priority, t, message, args);
                break;
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        switch (kind) {
            case 0:
                for (LogTree tree : AppLog.treeArray) {
                    tree.log(priority, tag, message, t);
                }
                break;
            default:
                if (message.length() < MAX_LOG_LENGTH) {
                    Log.println(priority, tag, message);
                    return;
                }
                // A long message is split by lines, and a line too long is split again.
                int i = 0;
                int length = message.length();
                while (i < length) {
                    int newline = message.indexOf('\n', i);
                    newline = newline != -1 ? newline : length;
                    do {
                        int end = Math.min(newline, i + MAX_LOG_LENGTH);
                        Log.println(priority, tag, message.substring(i, end));
                        i = end;
                    } while (i < newline);
                    i++;
                }
                break;
        }
    }
}
