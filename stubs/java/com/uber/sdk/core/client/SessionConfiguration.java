/* Stand-in for the Uber sign-in SDK's session configuration: the client's identity, redirect, environment and scopes. */
package com.uber.sdk.core.client;

import com.uber.sdk.core.auth.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** What a sign-in asks for and on behalf of which client. Made with {@link Builder}. */
public class SessionConfiguration {

    /** Which Uber environment the session talks to. */
    public enum Environment {
        PRODUCTION,
        SANDBOX
    }

    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;
    private final String serverToken;
    private final Environment environment;
    private final List<Scope> scopes;

    private SessionConfiguration(Builder b) {
        clientId = b.clientId;
        clientSecret = b.clientSecret;
        redirectUri = b.redirectUri;
        serverToken = b.serverToken;
        environment = b.environment;
        scopes = Collections.unmodifiableList(new ArrayList<>(b.scopes));
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getServerToken() {
        return serverToken;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public static class Builder {
        private String clientId;
        private String clientSecret;
        private String redirectUri;
        private String serverToken;
        private Environment environment = Environment.PRODUCTION;
        private Collection<Scope> scopes = Collections.emptyList();

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder setServerToken(String serverToken) {
            this.serverToken = serverToken;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setScopes(Collection<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public SessionConfiguration build() {
            return new SessionConfiguration(this);
        }
    }
}
