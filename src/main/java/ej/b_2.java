package ej;

import timber.log.Timber;

/**
 * The app's log under the level names that its callers in the recovered code use; each hands the
 * entry on to the trees planted in Timber: a is debug, i info, f and k warn, b, c and d error.
 */
public final class b_2 {

    b_2() {
    }

    public void a(String message, Object... args) {
        Timber.d(message, args);
    }

    public void i(String message, Object... args) {
        Timber.i(message, args);
    }

    public void i(Throwable t, String message, Object... args) {
        Timber.i(t, message, args);
    }

    public void f(String message, Object... args) {
        Timber.w(message, args);
    }

    public void k(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public void b(Throwable t) {
        Timber.e(t);
    }

    public void b(String message, Object... args) {
        Timber.e(message, args);
    }

    public void c(String message, Object... args) {
        Timber.e(message, args);
    }

    public void d(String message, Object... args) {
        Timber.e(message, args);
    }

    public void d(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
