/*
 * Decides whether a token needs refreshing: it does when the token is null or empty, or when its
 * expiry falls within the next hour.
 */
package sync;

import android.text.TextUtils;

import model.TokenResponse;

import time.TimeSource;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class TokenValidity {
    public static final long ONE_HOUR_SECONDS = TimeUnit.HOURS.toSeconds(1);
    public static final Pattern TOKEN_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");
    public static TokenValidity INSTANCE;
    public final TimeSource timeSource;

    public TokenValidity(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public final boolean needsRefresh(TokenResponse response) {
        if (TextUtils.isEmpty(response.token)) {
            return true;
        }
        // issuedAt plus expiresIn is compared in seconds. For example, issued at 1000 with
        // expiresIn 3600 expires at 4600. At now equal to 1000 s, 4600 < 4600 is false; one second
        // later it is true.
        return response.issuedAt + response.expiresIn < TimeUnit.MILLISECONDS.toSeconds(
                System.currentTimeMillis()) + ONE_HOUR_SECONDS;
    }
}
