/*
 * Exposes the WindowDefaults singleton as a constant to every implementing type, such as
 * ActionBinding.
 */
package app.window;

public interface WindowDefaultsProvider {

    public static final WindowDefaults DEFAULTS = WindowDefaults.INSTANCE;

}
