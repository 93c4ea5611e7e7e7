/*
 * Passes the payload of responses with codes 3, 4 or 5 to its ResultListener and returns true. Any
 * other code, and every exception, returns false without calling the listener.
 */
package sync;

import model.TokenResponse;

import tasks.ResultListener;

public final class RetryHandler implements ResponseHandler {
    public final ResultListener client;

    public RetryHandler(ResultListener client) {
        this.client = client;
    }

    @Override
    public final boolean handle(TokenResponse response) {
        switch (response.code) {
            case 3:
            case 4:
            case 5:
                client.accept(response.payload);
                return true;
            default:
                return false;
        }
    }

    @Override
    public final boolean handleException(Exception error) {
        return false;
    }
}
