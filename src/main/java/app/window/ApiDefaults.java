/*
 * Holds a shared instance and an ApiImpl created once during class initialization.
 */
package app.window;

public final class ApiDefaults {

    public static final ApiDefaults INSTANCE = new ApiDefaults();

    public static final ApiImpl impl;

    static {

        impl = new ApiImpl();
    }
}
