/*
 * Wraps a thread's uncaught-exception handler. A SecurityException whose message contains "Invalid
 * API Key for package" is only recorded, and every other throwable goes on to the wrapped handler.
 */
package com.synovia.mycartracks.support;

public final class ApiKeyExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public ApiKeyExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable) {
        if ((throwable instanceof SecurityException) && throwable.getMessage() != null
                && throwable.getMessage().contains("Invalid API Key for package")) {
            // For this matched case the wrapped handler is never called.
            ej.d_2.a.i(throwable.getMessage(), new Object[0]);
        } else {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

}
