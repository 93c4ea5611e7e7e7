/*
 * CancellationException that carries an int code, set once in the constructor.
 */
package app.cancel;

import java.util.concurrent.CancellationException;

public final class ErrorCodeCancellationException extends CancellationException
{
    public final int code;

    public ErrorCodeCancellationException(int code) {
        super();
        this.code = code;
    }
}
