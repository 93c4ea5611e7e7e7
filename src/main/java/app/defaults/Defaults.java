/*
 * Holds one shared constant, an InitRunnable built with argument 1.
 */
package app.defaults;

import bluetooth.InitRunnable;

/**
 * Constants
 */
public abstract class Defaults {

    public static final InitRunnable DEFAULT_PARSER = new InitRunnable(1);

}
