/*
 * Executor that runs each task synchronously on the calling thread, with one shared INSTANCE.
 */
package app.analytics;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    public static final DirectExecutor INSTANCE;

    static {
        INSTANCE = new DirectExecutor();
    }

    @Override  // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
