/*
 * Callback contract for handling either a TokenResponse or an exception, each returning a boolean.
 */
package sync;

import model.TokenResponse;

public interface ResponseHandler {
    boolean handle(TokenResponse response);

    boolean handleException(Exception error);
}
