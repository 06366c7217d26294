/* Stand-in for Google Play services (auth sign-in): the Google account a sign-in returned. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String idToken, String serverAuthCode) {
        this.email = email;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    /** Null when the sign-in gave none. */
    public String getIdToken() {
        return idToken;
    }

    /** Null when the sign-in gave none. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
