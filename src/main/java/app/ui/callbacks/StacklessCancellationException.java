/*
 * Cancellation exception that skips capturing a stack and installs a prepared array chosen by
 * kind.
 */
package app.ui.callbacks;

import f1.l_2;

import java.util.concurrent.CancellationException;

public abstract class StacklessCancellationException extends CancellationException {
    public final int kind;

    public StacklessCancellationException(String str, int i) {
        super(str);
        this.kind = i;
    }

    /**
     * super(str) already calls this before kind is assigned, so at construction kind reads 0 and
     * the default array is installed.
     */
    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        switch (this.kind) {
            case 0:
                setStackTrace(DefaultStackTrace.elements);
                return this;
            case 1:
                setStackTrace(l_2.a);
                return this;
            default:
                setStackTrace(h2.b_2.a);
                return this;
        }
    }
}
