/* Stand-in for the OAuth2 client library (not served here): the error of a failed token request. */
package ca.zaltavan.oauth2library;

/** An OAuth2 error: its code (e.g. "invalid_grant", "network_error") and description. */
public class OAuthError {

    private final String error;
    private final String errorDescription;

    OAuthError(String error, String errorDescription) {
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    /** The description, or null when there is none. */
    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return errorDescription == null ? error : error + ": " + errorDescription;
    }
}
