/* Stand-in for the Uber sign-in SDK's sign-in callback: the outcomes of a sign-in. */
package com.uber.sdk.android.core.auth;

import com.uber.sdk.core.auth.AccessToken;

/** Outcome of {@link LoginManager#login}. */
public interface LoginCallback {

    void onLoginCancel();

    void onLoginError(AuthenticationError error);

    void onLoginSuccess(AccessToken accessToken);

    void onAuthorizationCodeReceived(String authorizationCode);
}
