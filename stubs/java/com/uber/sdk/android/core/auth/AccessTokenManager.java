/* Stand-in for the Uber sign-in SDK's token store: keeps the signed-in access token in SharedPreferences. */
package com.uber.sdk.android.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.Scope;

import java.util.ArrayList;
import java.util.List;

/** Stores one access token in the SharedPreferences file {@link #PREFS_NAME}. */
public class AccessTokenManager {

    public static final String PREFS_NAME = "com.uber.sdk.android.core.auth.AccessTokenManager";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_SCOPES = "scopes";

    private final SharedPreferences prefs;

    public AccessTokenManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored token, or null when none is stored. */
    public AccessToken getAccessToken() {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        List<Scope> scopes = new ArrayList<>();
        for (String name : TextUtils.split(prefs.getString(KEY_SCOPES, ""), " ")) {
            Scope scope = Scope.fromStandardString(name);
            if (scope != null) {
                scopes.add(scope);
            }
        }
        return new AccessToken(prefs.getLong(KEY_EXPIRES_IN, 0), scopes, token,
                prefs.getString(KEY_REFRESH_TOKEN, null));
    }

    /** Stores the token, replacing any stored one. */
    public void setAccessToken(AccessToken accessToken) {
        List<String> names = new ArrayList<>();
        for (Scope scope : accessToken.getScopes()) {
            names.add(scope.toStandardString());
        }
        prefs.edit()
                .putString(KEY_TOKEN, accessToken.getToken())
                .putString(KEY_REFRESH_TOKEN, accessToken.getRefreshToken())
                .putLong(KEY_EXPIRES_IN, accessToken.getExpiresIn())
                .putString(KEY_SCOPES, TextUtils.join(" ", names))
                .commit();
    }
}
