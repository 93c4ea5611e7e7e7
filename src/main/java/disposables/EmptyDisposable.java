/*
 * Two stateless Disposable constants whose dispose does nothing.
 */
package disposables;

import rx.Disposable;

public enum EmptyDisposable implements Disposable {
    INSTANCE,
    NEVER;

    @Override
    public final void dispose() {
    }
}
