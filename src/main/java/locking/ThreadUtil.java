/*
 * Returns the numeric id of the calling thread.
 */
package locking;

public abstract class ThreadUtil {
    public static final long currentThreadId() {
        return Thread.currentThread().getId();
    }
}
