/*
 * Helpers for a disposable held in an AtomicReference, with DISPOSED as a terminal marker whose
 * own dispose does nothing. Once the reference holds DISPOSED, dispose does nothing more, and set
 * and replace dispose the incoming value instead of storing it.
 */
package disposables;

import java.util.concurrent.atomic.AtomicReference;

import app.log.TrackStateException;

import rx.Disposable;

import util.StringResources;

public enum DisposableHelper implements Disposable {
    DISPOSED;

    @Override
    public final void dispose() {
    }

    public static void dispose(AtomicReference obj) {
        Disposable disposable = (Disposable) obj.get();
        DisposableHelper disposableHelper = DISPOSED;
        if (disposable != disposableHelper) {
            // getAndSet swaps the marker in atomically, so when callers race, only the one that
            // receives the previous value disposes it.
            Disposable andSet = (Disposable) obj.getAndSet(disposableHelper);
            if (andSet != disposableHelper && andSet != null) {
                andSet.dispose();
            }
        }
    }

    public static boolean set(AtomicReference obj, Disposable disposable) {
        // Stores only into an empty reference; the loop retries when compareAndSet fails but the
        // reference reads null again.
        while (!obj.compareAndSet(null, disposable)) {
            if (obj.get() != null) {
                disposable.dispose();
                // The incoming disposable is disposed either way; a holder other than DISPOSED is
                // also reported through StringResources.onError.
                if (obj.get() != DISPOSED) {
                    StringResources.onError(new TrackStateException("Disposable already set!"));
                }
                return false;
            }
        }
        return true;
    }

    public static void replace(AtomicReference obj, Disposable disposable) {
        while (true) {
            Disposable current = (Disposable) obj.get();
            if (current == DISPOSED) {
                if (disposable != null) {
                    disposable.dispose();
                }
                return;
            }
            // Retries while the reference still holds current; if another thread changed it, the
            // outer loop re-reads and checks for DISPOSED again. The replaced value is not
            // disposed.
            do {
                if (obj.compareAndSet(current, disposable)) {
                    return;
                }
            } while (obj.get() == current);
        }
    }
}
