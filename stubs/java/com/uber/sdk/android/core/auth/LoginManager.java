/* Stand-in for the Uber sign-in SDK's login flow: starts the Uber sign-in screen and turns its result into the callback. */
package com.uber.sdk.android.core.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.Scope;
import com.uber.sdk.core.client.SessionConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in through the Uber sign-in screen (another app, not present here).
 * <p>
 * {@link #login(Activity)} starts, for a result with this manager's request code, an Intent of
 * action {@link #ACTION_LOGIN} carrying {@link #EXTRA_CLIENT_ID}, {@link #EXTRA_REDIRECT_URI},
 * {@link #EXTRA_REQUESTED_SCOPES} (space-separated wire names, e.g. "profile ride_widgets") and
 * {@link #EXTRA_ENVIRONMENT} ("PRODUCTION"/"SANDBOX").
 * <p>
 * The sign-in screen answers (to be passed on to {@link #onActivityResult}) with:
 * <ul>
 * <li>any result code and {@link #EXTRA_ERROR} ("ERROR", a String such as "access_denied") ->
 * onLoginError(AuthenticationError.fromString(error));</li>
 * <li>RESULT_CANCELED without an error -> onLoginCancel();</li>
 * <li>RESULT_OK with {@link #EXTRA_ACCESS_TOKEN} ("ACCESS_TOKEN", String), optionally
 * {@link #EXTRA_REFRESH_TOKEN} ("REFRESH_TOKEN", String), {@link #EXTRA_EXPIRES_IN} ("EXPIRES_IN",
 * a long, seconds) and {@link #EXTRA_SCOPE} ("SCOPE", space-separated wire names) -> the token is
 * saved to the AccessTokenManager, then onLoginSuccess(token);</li>
 * <li>RESULT_OK with {@link #EXTRA_CODE_RECEIVED} ("CODE_RECEIVED", String) ->
 * onAuthorizationCodeReceived(code);</li>
 * <li>RESULT_OK with none of these -> onLoginError(INVALID_RESPONSE).</li>
 * </ul>
 * Results for other request codes are ignored.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.uber.sdk.android.core.auth.action.LOGIN";
    public static final String EXTRA_CLIENT_ID = "CLIENT_ID";
    public static final String EXTRA_REDIRECT_URI = "REDIRECT_URI";
    public static final String EXTRA_REQUESTED_SCOPES = "REQUESTED_SCOPES";
    public static final String EXTRA_ENVIRONMENT = "ENVIRONMENT";

    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String EXTRA_EXPIRES_IN = "EXPIRES_IN";
    public static final String EXTRA_SCOPE = "SCOPE";
    public static final String EXTRA_CODE_RECEIVED = "CODE_RECEIVED";
    public static final String EXTRA_ERROR = "ERROR";

    private final AccessTokenManager accessTokenManager;
    private final LoginCallback callback;
    private final SessionConfiguration sessionConfiguration;
    private final int requestCode;

    public LoginManager(AccessTokenManager accessTokenManager, LoginCallback loginCallback,
                        SessionConfiguration configuration, int requestCode) {
        this.accessTokenManager = accessTokenManager;
        this.callback = loginCallback;
        this.sessionConfiguration = configuration;
        this.requestCode = requestCode;
    }

    /** Starts the sign-in screen for a result (see the class comment). */
    public void login(Activity activity) {
        List<String> scopes = new ArrayList<>();
        for (Scope scope : sessionConfiguration.getScopes()) {
            scopes.add(scope.toStandardString());
        }
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CLIENT_ID, sessionConfiguration.getClientId())
                .putExtra(EXTRA_REDIRECT_URI, sessionConfiguration.getRedirectUri())
                .putExtra(EXTRA_REQUESTED_SCOPES, TextUtils.join(" ", scopes))
                .putExtra(EXTRA_ENVIRONMENT, sessionConfiguration.getEnvironment().name());
        activity.startActivityForResult(intent, requestCode);
    }

    /** Turns the sign-in screen's result into the callback (see the class comment). */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onLoginError(AuthenticationError.fromString(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onLoginCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ACCESS_TOKEN) != null) {
            List<Scope> scopes = new ArrayList<>();
            String scopeText = data.getStringExtra(EXTRA_SCOPE);
            for (String name : TextUtils.split(scopeText == null ? "" : scopeText, " ")) {
                Scope scope = Scope.fromStandardString(name);
                if (scope != null) {
                    scopes.add(scope);
                }
            }
            AccessToken token = new AccessToken(data.getLongExtra(EXTRA_EXPIRES_IN, 0), scopes,
                    data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_REFRESH_TOKEN));
            accessTokenManager.setAccessToken(token);
            callback.onLoginSuccess(token);
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_CODE_RECEIVED) != null) {
            callback.onAuthorizationCodeReceived(data.getStringExtra(EXTRA_CODE_RECEIVED));
        } else {
            callback.onLoginError(AuthenticationError.INVALID_RESPONSE);
        }
    }
}
