/* Stand-in for the Uber sign-in SDK's access token: the tokens, lifetime and scopes of a sign-in. */
package com.uber.sdk.core.auth;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/** The result of a successful sign-in. */
public class AccessToken {

    private final long expiresIn;
    private final Collection<Scope> scopes;
    private final String token;
    private final String refreshToken;

    /**
     * @param expiresIn lifetime of the token in seconds
     */
    public AccessToken(long expiresIn, Collection<Scope> scopes, String token, String refreshToken) {
        this.expiresIn = expiresIn;
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.token = token;
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** Lifetime of the token in seconds. */
    public long getExpiresIn() {
        return expiresIn;
    }

    public Collection<Scope> getScopes() {
        return scopes;
    }
}
