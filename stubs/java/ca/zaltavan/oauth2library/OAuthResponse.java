/* Stand-in for the OAuth2 client library (not served here): the token endpoint's reply, read from its JSON. */
package ca.zaltavan.oauth2library;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a token request. Successful means HTTP 2xx with an "access_token"; otherwise
 * {@link #getOAuthError()} tells why ("error"/"error_description" of the reply, "http_<code>"
 * when the reply has none, "invalid_response" for a reply that is not JSON, "network_error" when
 * the server could not be reached).
 */
public class OAuthResponse {

    private final String accessToken;
    private final String refreshToken;
    private final Long expiresIn;
    private final Long expiresAt;
    private final OAuthError error;

    private OAuthResponse(String accessToken, String refreshToken, Long expiresIn, Long expiresAt, OAuthError error) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.expiresAt = expiresAt;
        this.error = error;
    }

    /** Reads an HTTP reply received at {@code now} (ms since the epoch). */
    static OAuthResponse fromReply(int code, String body, long now) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            return new OAuthResponse(null, null, null, null,
                    new OAuthError("invalid_response", "HTTP " + code + ": " + body));
        }
        String accessToken = json.optString("access_token", null);
        if (code / 100 == 2 && accessToken != null) {
            Long expiresIn = json.has("expires_in") ? json.optLong("expires_in") : null;
            return new OAuthResponse(accessToken, json.optString("refresh_token", null), expiresIn,
                    expiresIn == null ? null : now + expiresIn * 1000, null);
        }
        return new OAuthResponse(null, null, null, null,
                new OAuthError(json.optString("error", "http_" + code), json.optString("error_description", null)));
    }

    /** The reply when the server could not be reached. */
    static OAuthResponse networkFailure(Exception e) {
        return new OAuthResponse(null, null, null, null, new OAuthError("network_error", e.toString()));
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** Lifetime of the access token in seconds, or null when the reply gives none. */
    public Long getExpiresIn() {
        return expiresIn;
    }

    /** When the access token expires, in ms since the epoch (reply time + expires_in), or null. */
    public Long getExpiresAt() {
        return expiresAt;
    }

    /** Why the request failed, or null when it succeeded. */
    public OAuthError getOAuthError() {
        return error;
    }
}
