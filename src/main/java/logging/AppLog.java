package logging;

import java.util.ArrayList;

/**
 * The app's log. Code logs through logger, which hands each entry to the planted trees: the
 * Logger(1) that writes to Android's log, and while remote logs are on, the tree that stores
 * entries for the remote-log upload (support/LogcatBridge).
 */
public final class AppLog {
    // Changed only under its own lock; treeArray is the copy read while logging.
    public static final ArrayList<LogTree> trees = new ArrayList<>();
    public static volatile LogTree[] treeArray = new LogTree[0];

    public static final Logger logger = new Logger(0);

    private AppLog() {
    }

    public static void plant(LogTree tree) {
        if (tree == logger) {
            throw new IllegalArgumentException("Cannot plant the logger into itself.");
        }
        synchronized (trees) {
            trees.add(tree);
            treeArray = trees.toArray(new LogTree[0]);
        }
    }

    /**
     * Throws IllegalArgumentException when the tree is not planted.
     */
    public static void uproot(LogTree tree) {
        synchronized (trees) {
            if (!trees.remove(tree)) {
                throw new IllegalArgumentException("Cannot uproot tree which is not planted: " + tree);
            }
            treeArray = trees.toArray(new LogTree[0]);
        }
    }
}
