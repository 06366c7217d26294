/* Stand-in for Google Play services (auth sign-in): makes the Intent that opens the Google sign-in screen. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * An Intent with action GoogleSignIn.ACTION_SIGN_IN. The sign-in screen, not here, answers
     * with a result Intent that GoogleSignIn.getSignedInAccountFromIntent reads.
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
