/*
 * Exposes the ApiDefaults singleton as a constant to every implementing type.
 */
package app.window;

public interface ApiDefaultsProvider {

    public static final ApiDefaults DEFAULTS = ApiDefaults.INSTANCE;

}
