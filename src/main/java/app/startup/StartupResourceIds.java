/*
 * Holds one constant string resource ID, assigned in the static initializer.
 */
package app.startup;

public abstract class StartupResourceIds
{
    static
    {
        androidx_startup = 2131951713;
    }

    public static final int androidx_startup;
}
