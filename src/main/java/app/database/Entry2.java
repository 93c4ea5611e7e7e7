/*
 * Serializable holder for a single mutable label string, with no behavior.
 */
package app.database;

import java.io.Serializable;

public final class Entry2 implements Serializable {
    public String label;
}
