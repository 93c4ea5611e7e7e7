/*
 * Mutable pair of nullable Boolean flags, both starting as null.
 */
package app.callbacks;

public final class FlagHolder {
    public Boolean firstFlag = null;
    public Boolean secondFlag = null;
}
