/*
 * Checked exception whose only content is the message string passed to Exception.
 */
package app.auth.parcel;

public final class ValueFormatException extends Exception {
    public ValueFormatException(String str) {
        super(str);
    }
}
