/*
 * Runs the app's entry screen. It sets up analytics, permissions and the Google sign-in client,
 * binds RestService, and decides whether a stored session can resume without user input. When
 * _handler receives bind_service_success it calls initAfterBind. That method blocks emulators on
 * the API base set in onCreate, then fetches user info only if a saved access token and install id
 * match the service's current install id and GPS is on. Replies from that check, from Google
 * sign-in and from history requests arrive as Messages on _handler, whose switch sends the user to
 * MainActivity or FinishSignupActivity, or shows the login buttons again. locationId, giftCardId
 * and foundationId travel to the next screens as extras only when nonzero.
 */
package com.brinevan.ion.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.StatusEnum;
import com.brinevan.ion.models.TransactionDetail;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.UtilFuncs;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends IonBaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag for Google sign-in and token-fetch failures.
     */
    private static final String TAG = "MainActivity";
    /**
     * Request code for the Google sign-in intent and the Play services error dialog;
     * onActivityResult routes on it.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Written by RetrieveTokenTask.doInBackground and read back by its onPostExecute through
     * SplashActivity.this.token.
     */
    private String token;
    /**
     * Request code for the consent screen that GoogleAuthUtil offers when a token needs user
     * approval.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Zero means "no id"; every helper that starts another screen adds these ids as extras only
     * when nonzero.
     */
    private int locationId = 0;
    private int giftCardId = 0;
    private int foundationId = 0;
    private int fundId = 0;
    /**
     * Its result is handled in onRequestPermissionsResult, which then asks for Bluetooth.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 222;
    private static final int REQUEST_BLUETOOTH_PERMISSION = 444;
    FirebaseAnalytics mFirebase;
    /**
     * Bundle keys under which onSaveInstanceState stores the two resolution flags and onCreate
     * reads them back.
     */
    private static final String KEY_IS_RESOLVING = "is_resolving", KEY_SHOULD_RESOLVE = "should_resolve";
    private boolean mIsResolving = false, mShouldResolve = false;
    /**
     * Built in onCreate with the options that handleSignInResult later reads from the account.
     */
    GoogleSignInClient googleSignInClient;
    /**
     * Set to true just before each startActivity that leaves the splash screen for MainActivity or
     * FinishSignupActivity.
     */
    boolean gonetoNextActivity = false;
    private final int getAccountsPermissionRequest = 111;

    /**
     * These three controls are set visible again after a failed automatic session check, so the
     * user can sign in by hand.
     */
    private SignInButton _gSignUpBtn;
    private TextView _signUpBtn;
    private ImageButton _loginBtn;

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the layout inflates with the landing
        // theme.
        this.setTheme(R.style.AppThemeLanding);
        setContentView(R.layout.splash_activity);

        // A failure to initialise Firebase is only printed; the analytics instance is fetched
        // whether or not it succeeded.
        try {
            FirebaseApp.initializeApp(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFirebase = FirebaseAnalytics.getInstance(this);

        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        Bundle extras = getIntent().getExtras();

        String message = getIntent().getStringExtra("message");
        // Zero when the launching intent has no locationId, which the rest of the class treats as
        // absent.
        locationId = getIntent().getIntExtra("locationId", 0);

        context = this;
        boolean awarenessPressed = false;
        boolean checkoutPressed = false;
        awarenessPressed = getIntent().getBooleanExtra(getString(R.string.EVENT_AWARENESS_PRESSED), false);
        checkoutPressed = getIntent().getBooleanExtra(getString(R.string.EVENT_CHECKOUT_PRESSED), false);

        // At most one event is logged; when both flags are set, only the awareness event is sent.
        if (awarenessPressed) {
            FirebaseAnalytics.getInstance(context).logEvent(getString(R.string.EVENT_AWARENESS_PRESSED), getDefaultReportingBundle());
        } else if (checkoutPressed) {
            FirebaseAnalytics.getInstance(context).logEvent(getString(R.string.EVENT_CHECKOUT_PRESSED), getDefaultReportingBundle());
        }


        // A "message" extra from the launching intent is shown to the user as a long toast.
        if (message != null)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

        ((IonRewards) getApplication()).setApi("https://api.example/API");


        // Location is requested first; once granted, onRequestPermissionsResult goes on to request
        // Bluetooth.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The result for this request code matches no case in onRequestPermissionsResult, so
            // it is ignored there.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 12345);
        }

        // Builds _handler before the service is bound, so the handler already exists when replies
        // are posted to it.
        initBeforeBind();

        mFirebase.logEvent(FirebaseAnalytics.Event.APP_OPEN, getDefaultReportingBundle());

        // Binding through the application context with BIND_AUTO_CREATE starts RestService if
        // needed; the returned flag records whether binding was accepted.
        _restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);

        if (savedInstanceState != null) {
            mIsResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
            mShouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
        }

        // Find the Google sign in button.
        _gSignUpBtn = (SignInButton) findViewById(R.id.google_sign_in_button);
        _gSignUpBtn.setOnClickListener(this);
        _gSignUpBtn.setSize(SignInButton.SIZE_WIDE);



        _loginBtn = (ImageButton) findViewById(R.id.ion_login_id);
        _loginBtn.setOnClickListener(this);

        _signUpBtn = (TextView) findViewById(R.id.sign_in_id);
        _signUpBtn.setOnClickListener(this);

        // The reset screen gets only locationId and giftCardId, each only when nonzero.
        findViewById(R.id.reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getApplicationContext(), PasswordResetActivity.class);
                if (locationId != 0) {
                    intent.putExtra("locationId", locationId);
                }
                if (giftCardId != 0) {
                    intent.putExtra("giftCardId", giftCardId);
                }
                startActivity(intent);
            }
        });


        // genToken runs on its own thread so onCreate does not wait for it.
        new Thread() {
            @Override
            public void run() {
                ((IonRewards) getApplication()).genToken();
            }
        }.start();

        // Email, profile, an ID token and a server auth code are all requested for the same client
        // id; handleSignInResult sends the email and ID token on.
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(getString(R.string.google_client_id))
                .requestServerAuthCode(getString(R.string.google_client_id)).build()
        );

        // When uberAccountLoggedIn reports true, refreshUberToken renews that token on every
        // creation of this screen.
        if (((IonRewards) getApplication()).uberAccountLoggedIn()) {
            ((IonRewards) getApplication()).refreshUberToken();
        }
    }


    /**
     * True as soon as the system reports any active network. It does not check whether that
     * network is connected, and a null NetworkInfo gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        if (activeNetworkInfo != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();


        // The Branch session starts on every onStart with the current intent's data, so a deep
        // link that opens or reopens the screen is read here.
        Branch branch = Branch.getInstance();

        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Referral data is read only when Branch reports no error.
                if (error == null) {
                    try {
                        // The string value becomes true only for "true" in any letter case. A
                        // missing key throws JSONException, caught below, and then the whole
                        // clicked-link block is skipped.
                        Boolean clickedBranchLink = new Boolean(referringParams.getString("+clicked_branch_link"));
                        if (clickedBranchLink) {
                            // The raw referral JSON is stored on the application and parsed again
                            // into jsonObject for the key lookups that follow.
                            String branchData = referringParams.toString();
                            ((IonRewards) getApplication()).setBranchData(branchData);
                            JSONObject jsonObject = new JSONObject(branchData);
                            // Each key lookup sits in its own try, so a missing or malformed key
                            // skips only that step and not the ones after it.
                            try {
                                // A friend request is recorded only when the inviting email is
                                // present and non-empty and an access token already exists.
                                if (jsonObject.getString("inviting-user-email") != null && !jsonObject.getString("inviting-user-email").equals("") && ((IonRewards) getApplication()).getAccess_token() != null) {

                                    ((IonRewards) getApplication()).setFriendToRequest(jsonObject.getString("inviting-user-email"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // getInt throws for a missing or non-numeric value. A value of 0
                                // is treated as no gift card.
                                if (jsonObject.getInt("giftcard-id") != 0) {

                                    ((IonRewards) getApplication()).setFocusedGiftcardId(jsonObject.getInt("giftcard-id"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // When setPartner returns true, the activity restarts itself: it
                                // finishes and starts the same intent again, now carrying
                                // GMRefresh set to true.
                                if (jsonObject.getString("partner") != null && ((IonRewards) getApplication()).setPartner(jsonObject.getString("partner"))) {
                                    Intent intent = getIntent();
                                    intent.putExtra("GMRefresh", true);
                                    finish();
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        Boolean firstSession = new Boolean(referringParams.getString("+is_first_session"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, this.getIntent().getData(), SplashActivity.this);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is needed so that later getIntent calls, such as the Branch init in onStart,
        // see this new intent and its data instead of the first one.
        this.setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("message")) {
                String message = extras.getString("message");
                // Only a "message" extra is acted on here; the new intent's ids are not copied
                // into the fields.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                System.out.println();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These flags are restored in onCreate when the activity is recreated.
        savedInstanceState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        savedInstanceState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Play services error dialog also uses RC_SIGN_IN, so its result lands in the Google
        // sign-in branch. Back from the location settings, the stored session is tried again.
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed sign-in shows up as an ApiException when handleSignInResult
            // reads this task.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == LOCATION_SETTINGS) {
            initAfterBind();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Bluetooth is requested only after location is granted, and only if it is not
                    // already held.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.BLUETOOTH)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, REQUEST_BLUETOOTH_PERMISSION);
                    }

                } else {
                    // Explain why location is needed and ask again once the dialog is dismissed.
                    Dialog d = new MaterialDialog.Builder(this)
                            .title("Location Permission")
                            .content("Location is required to find merchants near you.")
                            .positiveText("OK")
                            .build();
                    d.show();

                    // After the explanation closes, location is asked for again if still denied
                    // and Android may still ask (not after "Don't ask again", when a request is
                    // refused at once). Each denial leads back to this dialog, so the prompt
                    // repeats until the user grants it or refuses it for good.
                    d.setOnDismissListener(new Dialog.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.shouldShowRequestPermissionRationale(context,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                            }
                        }
                    });

                }
                // Any other request code falls out of the switch without action.
                return;
            }
        }
    }

    /**
     * Recoverable errors get the Play services dialog, whose result comes back under RC_SIGN_IN.
     * Cancelling that dialog, or any error that cannot be recovered, clears mShouldResolve.
     */
    private void showErrorDialog(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();

        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Show the default Google Play services error dialog which may still start an intent on our behalf if the
            // user can resolve the issue.
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShouldResolve = false;
                        }
                    }).show();
        } else {
            // No recoverable Google Play Services error
            mShouldResolve = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.google_sign_in_button:
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    buildAlertMessageNoGps();
                else
                    signIn();
                break;

            case R.id.ion_login_id:
                launchLoginActivity();
                break;

            case R.id.sign_in_id:
                launchRegisterActivity();
                break;
        }
    }

    private void signIn() {
        // The chosen account comes back through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }


    @Override
    protected void initBeforeBind() {
        // A no-argument Handler binds to the looper of the thread that creates it. Created from
        // onCreate, it runs handleMessage on the UI thread, where the dialogs, toasts and
        // startActivity calls below belong.
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Every message, success or failure, clears awaitingResponse before it is
                // dispatched.
                awaitingResponse = false;

                switch (msg.what) {
                    case R.id.bind_service_success:

                        initAfterBind();

                        break;


                    case R.id.ion_get_user_info_success:
                        try {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A null or empty "user" string only dismisses the progress dialog; the
                        // user stays on the splash screen.
                        if (msg.getData().getString("user") != null && !msg.getData().getString("user").equals("")) {
                            // setUser must run first, because the Firebase user id and the routing
                            // checks below read the user info it stores.
                            setUser(msg.getData().getString("user"));
                            _restService.fixPushToken(context);
                            mFirebase.setUserId(((IonRewards) getApplication()).getUserInfo().get("user-id"));
                            mFirebase.setUserProperty("Environment", ((IonRewards) getApplication()).getApi());
                            // Routing has three branches. A trusted user, or one whose
                            // phone_verified and selfieStatus are both non-null, goes on to
                            // MainActivity; anyone else goes to FinishSignupActivity. Example: a
                            // trusted user who has seen the tutorial goes straight to MainActivity
                            // with from_login set to true.
                            if (((IonRewards) getApplication()).isUserTrusted()) {
                                if (!((IonRewards) getApplication()).hasUserSeenTutorial()) {
                                    // A user who has not seen the tutorial triggers a history
                                    // request first. Its reply arrives as
                                    // ion_get_user_history_success, which opens MainActivity
                                    // without calling setSeenOverlay.
                                    _restService.ionGetUserHistory(context, _handler, 1, 1);
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    ((IonRewards) getApplication()).setSeenOverlay(true);

                                    intent.putExtra(getString(R.string.from_login), true);
                                    if (locationId != 0) {
                                        intent.putExtra("locationId", locationId);
                                    }
                                    if (giftCardId != 0) {
                                        intent.putExtra("giftCardId", giftCardId);
                                    }
                                    if (foundationId != 0) {
                                        intent.putExtra("foundationId", foundationId);
                                    }
                                    // The splash activity is not finished on this path, unlike the
                                    // login-success path below, so it stays on the back stack.
                                    gonetoNextActivity = true;
                                    startActivity(intent);
                                }
                            } else if (((IonRewards) getApplication()).phone_verified() != null && ((IonRewards) getApplication()).selfieStatus() != null) {

                                if (!((IonRewards) getApplication()).hasUserSeenTutorial()) {
                                    _restService.ionGetUserHistory(context, _handler, 1, 1);
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    ((IonRewards) getApplication()).setSeenOverlay(true);

                                    intent.putExtra(getString(R.string.from_login), true);
                                    if (locationId != 0) {
                                        intent.putExtra("locationId", locationId);
                                    }
                                    if (giftCardId != 0) {
                                        intent.putExtra("giftCardId", giftCardId);
                                    }
                                    if (foundationId != 0) {
                                        intent.putExtra("foundationId", foundationId);
                                    }
                                    gonetoNextActivity = true;
                                    startActivity(intent);
                                }

                            } else {
                                // FinishSignupActivity receives locationId and giftCardId but
                                // never foundationId.
                                Intent intent = new Intent(SplashActivity.this, FinishSignupActivity.class);
                                intent.putExtra(getString(R.string.from_login), true);
                                if (locationId != 0) {
                                    intent.putExtra("locationId", locationId);
                                }
                                if (giftCardId != 0) {
                                    intent.putExtra("giftCardId", giftCardId);
                                }
                                gonetoNextActivity = true;
                                startActivity(intent);
                            }


                        }
                        break;

                    case R.id.ion_get_user_history_success:
                        // Whatever history is returned, the next step is always MainActivity with
                        // the nonzero ids attached.
                        List<TransactionDetail> transactions = Arrays.asList(new Gson().fromJson(msg.getData().getString("transactions", ""), TransactionDetail[].class));

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                        intent.putExtra(getString(R.string.from_login), true);
                        if (locationId != 0) {
                            intent.putExtra("locationId", locationId);
                        }
                        if (giftCardId != 0) {
                            intent.putExtra("giftCardId", giftCardId);
                        }
                        if (foundationId != 0) {
                            intent.putExtra("foundationId", foundationId);
                        }
                        gonetoNextActivity = true;
                        startActivity(intent);
                        break;

                    case R.id.ion_login_request_success:

                        // This case dismisses progressDialog without a null check, unlike the
                        // other cases.
                        progressDialog.dismiss();

                        if (msg.getData().getString("user") != null && !msg.getData().getString("user").equals("")) {
                            setUser(msg.getData().getString("user"));

                            mFirebase.setUserId(((IonRewards) getApplication()).getUserInfo().get("user-id"));

                            mFirebase.setUserProperty("Environment", ((IonRewards) getApplication()).getApi());
                            _restService.fixPushToken(context);
                            // User info with no "created" value counts as a new account, so
                            // sign_up is logged and the new user is marked to link a foundation;
                            // otherwise login is logged.
                            if (((IonRewards) getApplication()).getUserInfo().get("created") == null) {
                                mFirebase.logEvent("sign_up", getDefaultReportingBundle());
                                ((IonRewards) getApplication()).newUserSetShouldLinkFoundation();

                            } else {
                                mFirebase.logEvent("login", getDefaultReportingBundle());

                            }

                            if (((IonRewards) getApplication()).isUserTrusted()) {
                                if (!((IonRewards) getApplication()).hasUserSeenTutorial()) {
                                    _restService.ionGetUserHistory(context, _handler, 1, 1);
                                } else {
                                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                    ((IonRewards) getApplication()).setSeenOverlay(true);

                                    mainIntent.putExtra(getString(R.string.from_login), true);
                                    if (locationId != 0) {
                                        mainIntent.putExtra("locationId", locationId);
                                    }
                                    if (giftCardId != 0) {
                                        mainIntent.putExtra("giftCardId", giftCardId);
                                    }

                                    // finish is called before startActivity so the splash screen
                                    // is removed from the back stack once login succeeds.
                                    finish();
                                    gonetoNextActivity = true;
                                    startActivity(mainIntent);
                                }

                            } else if (((IonRewards) getApplication()).phone_verified() != null && ((IonRewards) getApplication()).selfieStatus() != null) {
                                if (!((IonRewards) getApplication()).hasUserSeenTutorial()) {
                                    _restService.ionGetUserHistory(context, _handler, 1, 1);
                                } else {
                                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                    ((IonRewards) getApplication()).setSeenOverlay(true);

                                    mainIntent.putExtra(getString(R.string.from_login), true);
                                    if (locationId != 0) {
                                        mainIntent.putExtra("locationId", locationId);
                                    }
                                    if (giftCardId != 0) {
                                        mainIntent.putExtra("giftCardId", giftCardId);
                                    }


                                    finish();
                                    gonetoNextActivity = true;
                                    startActivity(mainIntent);
                                }

                            } else {
                                // As on the session path, FinishSignupActivity is given only
                                // locationId and giftCardId.
                                Intent finishSignupIntent = new Intent(SplashActivity.this, FinishSignupActivity.class);
                                finishSignupIntent.putExtra(getString(R.string.from_login), true);
                                if (locationId != 0) {
                                    finishSignupIntent.putExtra("locationId", locationId);
                                }
                                if (giftCardId != 0) {
                                    finishSignupIntent.putExtra("giftCardId", giftCardId);
                                }
                                gonetoNextActivity = true;
                                startActivity(finishSignupIntent);
                            }
                        }
                        break;


                    case R.id.user_banned:

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // The dialog is kept in materialDialog so later cases can dismiss it.
                        materialDialog = new MaterialDialog.Builder(context)
                                .title("Suspended")
                                .content("This account or device has been suspended due to unusual activity. Please contact customer service at support@company.example for assistance.")
                                .positiveText("OK")
                                .build();
                        materialDialog.show();
                        break;

                    case R.id.no_network_connection:

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // The service's own "Response" text is shown when it has one, and a
                        // default connectivity message otherwise.
                        String message = msg.getData().getString("Response");

                        if (message == null)
                            message = "Please check your internet connection.";

                        _loginBtn.setVisibility(View.VISIBLE);
                        _gSignUpBtn.setVisibility(View.VISIBLE);
                        _signUpBtn.setVisibility(View.VISIBLE);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        break;

                    case R.id.ion_get_user_info_failed:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        _loginBtn.setVisibility(View.VISIBLE);
                        _gSignUpBtn.setVisibility(View.VISIBLE);
                        _signUpBtn.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Login Failed", Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.ion_login_request_failed:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A positive arg1 is turned into a StatusEnum and its label is shown.
                        // Otherwise the "message" extra is shown, or "LOGIN FAILED" when that is
                        // absent.
                        if (msg.arg1 > 0) {
                            StatusEnum code = StatusEnum.valueOf(msg.arg1);
                            Toast.makeText(context, code.label(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, msg.getData().getString("message", "LOGIN FAILED"), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.server_down:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        _loginBtn.setVisibility(View.VISIBLE);
                        _gSignUpBtn.setVisibility(View.VISIBLE);
                        _signUpBtn.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "We're sorry. Our server is down temporarily.", Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.location_failure:
                        // Retries happen only while a network is present and fewer than 30 retries
                        // have been made. locationFailCount goes from 0 to 30, so the 31st failure
                        // falls to the final else and shows the GPS prompt or an error toast.
                        if (locationFailCount < 30 && isNetworkAvailable()) {
                            locationFailCount++;
                            try {
                                // Each retry waits one second before checking the stored session
                                // again.
                                Thread.sleep(1000);
                                String accessToken = ((IonRewards) getApplication()).getAccess_token();
                                String installId = ((IonRewards) getApplication()).getSavedInstallId();

                                // The same session test as in initAfterBind: a missing token or a
                                // changed install id means no retry, only the GPS prompt or an
                                // error toast.
                                if (accessToken == null || accessToken.equals("") || installId == null || !installId.equals(_restService.getInstallId())) {

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (materialDialog != null) {
                                        materialDialog.dismiss();
                                    }
                                    LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        buildAlertMessageNoGps();
                                    } else {

                                        Toast.makeText(context, "Location services error. Please try again.", Toast.LENGTH_LONG).show();
                                    }
                                } else {


                                    LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        buildAlertMessageNoGps();
                                    } else {

                                        ((IonRewards) getApplication()).getLocation();

                                        _restService.ionGetUserInfo(context, _handler, null);
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception during a retry gives the same fallback as an
                                // invalid session.
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (materialDialog != null) {
                                    materialDialog.dismiss();
                                }
                                LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    buildAlertMessageNoGps();
                                } else {

                                    Toast.makeText(context, "Location services error. Please try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }
                            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                buildAlertMessageNoGps();
                            } else {

                                Toast.makeText(context, "Location services error. Please try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;

                }
            }
        };
    }

    @Override
    protected void initAfterBind() {

        // The emulator check runs only when the API base is the one set in onCreate. Dismissing
        // the dialog finishes the activity, and the return skips the session check entirely.
        if (((IonRewards) getApplication()).getApi().equals("https://api.example/API")) {
            boolean isEmulator = UtilFuncs.checkEmulator();
            if (isEmulator) {
                materialDialog = new MaterialDialog.Builder(context)
                        .content("For security purposes this app will not run in an emulator.")
                        .title("It looks like your are running " + getString(R.string.app_name) + " in an emulator.")
                        .positiveText("ok")
                        .build();

                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SplashActivity.this.finish();
                    }
                });

                materialDialog.show();
                return;
            }
        }

        String accessToken = ((IonRewards) getApplication()).getAccess_token();
        String savedInstallId = ((IonRewards) getApplication()).getSavedInstallId();

        // When either value is missing, checkAccessToken is asked to load them, and both are read
        // again afterwards.
        if (accessToken == null || savedInstallId == null) {
            ((IonRewards) getApplication()).checkAccessToken();

            accessToken = ((IonRewards) getApplication()).getAccess_token();
            savedInstallId = ((IonRewards) getApplication()).getSavedInstallId();

        }

        // Without a network, no session check is tried and only a dialog is shown.
        if (isNetworkAvailable()) {

            // Context, device id and install id must be set on the service first, because the test
            // below compares the saved install id with _restService.getInstallId().
            _restService.set_context(this);

            // grab install id
            _restService.setDeviceId();
            _restService.setInstallId();

            // Example: a saved token whose saved install id differs from the service's current one
            // counts as no session, so the user must use the buttons.
            if (accessToken == null || accessToken.equals("") || savedInstallId == null || !savedInstallId.equals(_restService.getInstallId())) {

                // No stored session: stay on the splash screen.
            } else {
                LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    buildAlertMessageNoGps();
                else {

                    ((IonRewards) getApplication()).getLocation();
                    // If the progress dialog cannot be shown, the error is only printed and the
                    // request still goes out.
                    try {
                        progressDialog = ProgressDialog.show(this, null, "Logging in...", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The saved token is handed to the service before ionGetUserInfo, and the
                    // reply comes back through _handler.
                    _restService.setAccess_token(accessToken);
                    _restService.ionGetUserInfo(this, _handler, null);
                }
            }
        } else {
            materialDialog = new MaterialDialog.Builder(this)
                    .content("Please check your network connection.")
                    .positiveText("OK").build();
            materialDialog.show();

        }
    }

    @Override
    protected void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside it; "No" just closes it, and nothing
        // is retried.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // initAfterBind runs again from onActivityResult, once the user is back
                        // from the settings screen.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Counts location_failure retries in _handler.
     */
    private int locationFailCount = 0;

    private void launchLoginActivity() {

        // All three ids go to the login screen, each only when nonzero.
        Intent intent = new Intent(this, LoginActivity.class);
        if (locationId != 0) {
            intent.putExtra("locationId", locationId);
        }
        if (giftCardId != 0) {
            intent.putExtra("giftCardId", giftCardId);
        }
        if (foundationId != 0) {
            intent.putExtra("foundationId", foundationId);
        }
        startActivity(intent);
    }

    private void launchRegisterActivity() {
        // All three ids go to the register screen, each only when nonzero.
        Intent intent = new Intent(this, RegisterActivity.class);
        if (locationId != 0) {
            intent.putExtra("locationId", locationId);
        }
        if (giftCardId != 0) {
            intent.putExtra("giftCardId", giftCardId);
        }

        if (foundationId != 0) {
            intent.putExtra("foundationId", foundationId);
        }
        startActivity(intent);

    }

    /**
     * Stores the user JSON on the application, then copies the value of every attribute whose name
     * contains "PIN" into the user info under the key "PIN". If several match, the last one in
     * iteration order wins.
     */
    public void setUser(String message) {
        ((IonRewards) getApplication()).setUser(message);

        for (HashMap item : ((IonRewards) getApplication()).userAttributes()) {

            if (item.get("attribute") != null && ((String) item.get("attribute")).contains("PIN")) {
                ((HashMap) ((IonRewards) getApplication()).getUserInfo()).put("PIN", item.get("value"));
            }
        }
    }


    /**
     * Required by the implemented GoogleApiClient callbacks; connection events are ignored.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, so the code
            // below runs only with a real account.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            String auth = acct.getServerAuthCode();
            String token = acct.getIdToken();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Logging in...");
            progressDialog.show();
            // The account email and ID token are sent to the service, and its reply comes back
            // through _handler.
            _restService.gplusLoggin(SplashActivity.this, _handler, acct.getEmail(), acct.getIdToken());

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

        }
    }


    /**
     * Fetches an OAuth token with profile and email scope for the account name given as the first
     * parameter, and sends it to gplusLoggin. A progress dialog is shown before the fetch starts.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        String accountName;

        @Override
        protected String doInBackground(String... params) {
            accountName = params[0];
            // The token field is never null once the fetch begins; an exception leaves it at its
            // earlier value, which is then returned.
            if (token == null) token = "";
            try {
                token = GoogleAuthUtil.getToken(context, accountName, "oauth2:profile email");
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // A token that needs the user's approval opens the consent screen under
                // REQ_SIGN_IN_REQUIRED instead of returning a new token.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SplashActivity.this);
            progressDialog.setMessage("Logging in...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String token) {
            if (token != null) {
                // This uses the outer token field rather than the parameter; both hold the same
                // value, since doInBackground returns that field.
                _restService.gplusLoggin(SplashActivity.this, _handler, accountName, SplashActivity.this.token);

            }
        }

    }
}
