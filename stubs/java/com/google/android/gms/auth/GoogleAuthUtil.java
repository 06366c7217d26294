/* Stand-in for Google Play services (auth): token requests; the token service is not here, so none succeeds. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * A token for the account and scope would come from the Play services token service, which is
     * not here: always throws GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Always throws here; Play services returns a token when it can.
        throw new GoogleAuthException("No token service for " + accountName + " (" + scope + ")");
    }
}
