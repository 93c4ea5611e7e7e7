/*
 * Declares a boolean test on an Object argument and a no-argument value getter.
 */
package app.callback;

public interface ValueResolver {
    boolean test(Object location);

    Object get();

}
