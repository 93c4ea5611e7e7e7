/*
 * Checked exception with only a no-argument constructor, so it carries no message or cause.
 */
package app.tracking2;

public final class TrackingException extends Exception {

    public TrackingException() {
    }

}
