/* Stand-in for Google Play services (auth sign-in): Google sign-in, reading the account from the sign-in screen's result Intent. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in screen is a Play services screen that is not here. A run supplies its answer as the
 * result Intent of the sign-in request: EXTRA_EMAIL (required), EXTRA_ID_TOKEN and
 * EXTRA_SERVER_AUTH_CODE as String extras.
 */
public final class GoogleSignIn {
    /** Action of the Intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    /** Status code of a sign-in that was cancelled (no account in the result). */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The account in the sign-in screen's result. No Intent, or one without an e-mail, is a
     * cancelled sign-in: the Task fails with ApiException SIGN_IN_CANCELLED.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
    }
}
