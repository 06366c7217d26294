/* Stand-in for the OAuth2 client library (not served here): posts an OAuth2 refresh-token request to the token URL with HttpURLConnection. */
package ca.zaltavan.oauth2library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An OAuth2 client of one token endpoint. {@link #refreshAccessToken(String)} POSTs
 * {@code grant_type=refresh_token&refresh_token=..&client_id=..&client_secret=..}
 * (application/x-www-form-urlencoded) to the site URL and reads the JSON reply into an
 * {@link OAuthResponse}.
 */
public class OAuth2Client {

    private static final int TIMEOUT_MS = 30000;

    private final String clientId;
    private final String clientSecret;
    private final String site;

    private OAuth2Client(Builder builder) {
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        site = builder.site;
    }

    /**
     * Exchanges the refresh token for a new access token. A failure to reach the server gives an
     * unsuccessful response whose error is "network_error".
     */
    public OAuthResponse refreshAccessToken(String refreshToken) {
        HttpURLConnection connection = null;
        try {
            byte[] body = ("grant_type=refresh_token"
                    + "&refresh_token=" + encode(refreshToken)
                    + "&client_id=" + encode(clientId)
                    + "&client_secret=" + encode(clientSecret)).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(site).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return OAuthResponse.fromReply(code, in == null ? "" : readAll(in), System.currentTimeMillis());
        } catch (IOException e) {
            return OAuthResponse.networkFailure(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public static class Builder {
        private final String clientId;
        private final String clientSecret;
        private final String site;

        /** @param site the token endpoint URL */
        public Builder(String clientId, String clientSecret, String site) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.site = site;
        }

        public OAuth2Client build() {
            return new OAuth2Client(this);
        }
    }
}
