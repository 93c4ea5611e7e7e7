package logging;

import timber.log.Timber;

/**
 * The app's log, handed on to Timber: logger sends each entry to the trees planted in Timber, the
 * Logger(1) that writes to Android's log and, while remote logs are on, the tree that stores
 * entries for the remote-log upload (support/LogcatBridge). LOGGER, LOG, tree and instance are the
 * same logger under the names that callers use; the AppLog classes of other packages extend this one.
 */
public class AppLog {
    public static final Logger logger = Logger.logger;
    public static final Logger LOGGER = logger;
    public static final Logger LOG = logger;
    public static final Logger tree = logger;
    public static final Logger instance = logger;

    protected AppLog() {
    }

    public static void plant(LogTree tree) {
        if (tree == logger) {
            throw new IllegalArgumentException("Cannot plant the logger into itself.");
        }
        Timber.plant(tree);
    }

    /**
     * Throws IllegalArgumentException when the tree is not planted.
     */
    public static void uproot(LogTree tree) {
        Timber.uproot(tree);
    }
}
