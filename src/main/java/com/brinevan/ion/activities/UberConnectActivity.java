/*
 * Lets the user link or unlink an Uber account through the Uber Android SDK. onCreate builds one
 * SessionConfiguration from string resources and IonRewards.getUberSecret(), then shows the
 * connect or disconnect state according to the application's uberAccountLoggedIn(). A tap on
 * connect creates a LoginManager and starts the login; the SDK returns its answer through
 * onActivityResult, which hands it back to that LoginManager so that its callback can save the
 * tokens in the application and switch the buttons. Disconnect asks for confirmation in a
 * MaterialDialog, then clears the application's Uber state and restores the connect state.
 */
package com.brinevan.ion.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.uber.sdk.android.core.auth.AccessTokenManager;
import com.uber.sdk.android.core.auth.AuthenticationError;
import com.uber.sdk.android.core.auth.LoginCallback;
import com.uber.sdk.android.core.auth.LoginManager;
import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.Scope;
import com.uber.sdk.core.client.SessionConfiguration;

import java.util.Arrays;

public class UberConnectActivity extends LocationControlBaseActivity {

    Button uberConnect, uberDisconnect;
    /**
     * Null until the first tap on connect, and replaced on each later tap, so onActivityResult
     * always forwards to the most recent one.
     */
    LoginManager loginManager;
    SessionConfiguration config;
    /**
     * Holds this activity for the anonymous listeners, where this would refer to the listener
     * itself.
     */
    UberConnectActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.uber_login_layout);

        uberConnect = (Button) findViewById(R.id.connect_uber);
        uberDisconnect = (Button) findViewById(R.id.disconnect_uber);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Client id, redirect URI and server token are read from string resources, so they must
        // match the app's registration with the Uber service.
        final SessionConfiguration.Builder builder = new SessionConfiguration.Builder()
                .setClientId(getString(R.string.uberClientId))
                .setRedirectUri(getString(R.string.uberRedirectURI))
                .setServerToken(getString(R.string.uberServerToken));
        IonRewards ionApp = (IonRewards)getApplication();
        // The session asks for the PROFILE and RIDE_WIDGETS scopes against the production
        // environment; config is shared with each LoginManager built later.
        config = builder.setClientSecret(IonRewards.getUberSecret())
                .setEnvironment(SessionConfiguration.Environment.PRODUCTION)
                .setScopes(Arrays.asList(Scope.PROFILE, Scope.RIDE_WIDGETS))
                .build();
        context = this;


        // Only the connected case is changed here; when no account is logged in, the layout's own
        // button visibility and text stay in place.
        if(((IonRewards)getApplication()).uberAccountLoggedIn()){

            uberConnect.setVisibility(View.GONE);
            uberDisconnect.setVisibility(View.VISIBLE);
            TextView mText = (TextView)findViewById(R.id.connect_uber_desc_text);
            mText.setText("You have connected your Uber account. Enjoy automatic application of eGift Cards you purchase!");
        }


        uberConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new token manager and login manager are created on every tap, so a repeated
                // tap starts a fresh flow whose result goes to the newest callback.
                final AccessTokenManager accessTokenManager = new AccessTokenManager(context);

                loginManager = new LoginManager(accessTokenManager, new LoginCallback() {
                    @Override
                    public void onLoginCancel() {
                        System.out.println();
                    }

                    @Override
                    public void onLoginError(@NonNull AuthenticationError error) {
                        System.out.println();
                    }

                    // Saves both the access token and the refresh token in the application object,
                    // then shows the same connected state that onCreate shows for a logged-in
                    // account.
                    @Override
                    public void onLoginSuccess(@NonNull AccessToken accessToken) {
                        ((IonRewards) getApplication()).setUberAccessToken(accessToken.getToken(), accessToken.getRefreshToken());
                        uberConnect.setVisibility(View.GONE);
                        uberDisconnect.setVisibility(View.VISIBLE);
                        TextView mText = (TextView)findViewById(R.id.connect_uber_desc_text);
                        mText.setText("You have connected your Uber account. Enjoy automatic application of eGift Cards you purchase!");
                    }

                    @Override
                    public void onAuthorizationCodeReceived(@NonNull String code) {
                        System.out.println();
                    }
                }, config, 555);

                // Starts the SDK login; its answer comes back through onActivityResult below,
                // which must forward it for onLoginSuccess to run.
                loginManager.login(context);
            }
        });

        uberDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // materialDialog is not declared in this class, so it belongs to the base
                // activity; any dialog already open is dismissed first, so repeated taps never
                // stack two dialogs.
                if (materialDialog != null) {
                    materialDialog.dismiss();
                }
                // Disconnect sits on the negative button in the error color, and Cancel is the
                // positive button.
                materialDialog = new MaterialDialog.Builder(context)
                        .content("Disconnect Uber?")
                        .negativeText("Disconnect")
                        .negativeColor(getResources().getColor(R.color.ErrorColor))
                        .positiveText("Cancel")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            // Clears the application's Uber state first, then switches back to the
                            // connect button and description, so the screen matches what
                            // uberAccountLoggedIn() would now report.
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ((IonRewards) getApplication()).disconnectUber();
                                uberConnect.setVisibility(View.VISIBLE);
                                uberDisconnect.setVisibility(View.GONE);
                                TextView mText = (TextView)findViewById(R.id.connect_uber_desc_text);
                                mText.setText("Connect your Uber/Uber Eats account and eGift Card value can be added to your account automatically!");
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Cancel only closes the dialog and leaves the account connected.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Once the toolbar is the action bar, getSupportActionBar() returns it; the up arrow then
        // sends android.R.id.home to onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Connect");
    }


    /**
     * Every result is forwarded to loginManager so the login flow started by loginManager.login
     * can complete and reach its callback. Before a tap on connect on this instance (also when the
     * screen was recreated during the login) there is no loginManager, and the result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginManager != null) {
            loginManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like Back and returns to whichever screen opened this one.
            case android.R.id.home:
                // Up button is pressed
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
