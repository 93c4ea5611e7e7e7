package ej;

/**
 * The app's log under the name that its callers in the recovered code use: a is b_2's handle on it.
 */
public final class d_2 {
    public static final b_2 a = new b_2();

    private d_2() {
    }
}
