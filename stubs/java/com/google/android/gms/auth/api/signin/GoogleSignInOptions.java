/* Stand-in for Google Play services (auth sign-in): what a Google sign-in asks for. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /** Sign-in with the account id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true, null, null);

    private final boolean email;
    private final boolean profile;
    private final String idTokenClientId;
    private final String serverAuthCodeClientId;

    private GoogleSignInOptions(boolean email, boolean profile, String idTokenClientId,
                                String serverAuthCodeClientId) {
        this.email = email;
        this.profile = profile;
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
    }

    public static final class Builder {
        private boolean email;
        private boolean profile;
        private String idTokenClientId;
        private String serverAuthCodeClientId;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        /**
         * Stores any id, null or empty included, and a later call simply replaces it, as
         * requestServerAuthCode does; Play services instead rejects an empty server client id or a
         * second, different one.
         */
        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, idTokenClientId, serverAuthCodeClientId);
        }
    }
}
