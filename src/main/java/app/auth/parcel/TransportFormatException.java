/*
 * Checked, message-only exception that the kind 0 parcel branch catches and wraps.
 */
package app.auth.parcel;

public final class TransportFormatException extends Exception {
    public TransportFormatException(String str) {
        super(str);
    }
}
