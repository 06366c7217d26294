/* Stand-in for the Uber sign-in SDK's sign-in errors: why a sign-in failed. */
package com.uber.sdk.android.core.auth;

/** Why a sign-in failed; {@link #fromString(String)} reads the wire name (lower-case constant name). */
public enum AuthenticationError {
    ACCESS_DENIED,
    INVALID_CLIENT_ID,
    INVALID_REDIRECT_URI,
    INVALID_RESPONSE,
    INVALID_SCOPE,
    SERVER_ERROR,
    UNAVAILABLE,
    UNKNOWN;

    /** The error of a wire name such as "access_denied"; UNKNOWN for any other text. */
    public static AuthenticationError fromString(String name) {
        for (AuthenticationError error : values()) {
            if (error.name().equalsIgnoreCase(name)) {
                return error;
            }
        }
        return UNKNOWN;
    }
}
