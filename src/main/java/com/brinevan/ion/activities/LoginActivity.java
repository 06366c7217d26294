/*
 * Runs the login screen: it checks the typed email and password, requires GPS to be on, and sends
 * the login through the bound RestService. onCreate starts the service binding, builds _handler in
 * initBeforeBind, and keeps any locationId and giftCardId launch extras. The login button and
 * onActivityResult both call ionLogging with _handler, and _handler picks a case by the reply's
 * what code. On success it stores the user, logs analytics, and opens MainActivity or
 * FinishSignupActivity with the saved extras. hasReturn is shared between _handler and the resend
 * in onActivityResult.
 */
package com.brinevan.ion.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.desk.android.sdk.activity.ContactUsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.StatusEnum;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.HashMap;

public class LoginActivity extends IonBaseActivity {
    Handler delayHandler;
    TextInputEditText _email, _password;
    Button _login;
    Bundle extras;
    Toast _toast = null;
    Vibrator _v;
    Gson gson;
    /**
     * Taken from the launch extras, with 0 meaning absent; on login success each nonzero value is
     * passed on to the next screen under the same key.
     */
    int giftCardId, locationId;
    /**
     * Request code given to ContactUsActivity.start from the suspended dialog; onActivityResult
     * here acts only on LOCATION_SETTINGS, so a result with this code passes through untouched.
     */
    private static final int CONTACT_US_SUSPENDED_RESULT = 567;

    /**
     * Set true by every server-reply case in _handler and cleared in onActivityResult; the login
     * posted from onActivityResult is sent only while this is false.
     */
    boolean hasReturn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // bindService only starts the binding; the service object arrives later through
        // _connection, so the flag records whether the bind was accepted, not that _restService is
        // ready.
        _restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
        // Builds _handler right after the bind starts, so it already exists to receive the
        // bind_service_success message it routes to initAfterBind.
        initBeforeBind();
        context = this;

        // get extras from the launching intent, if any
        extras = getIntent().getExtras();
        gson = new Gson();

        // getExtras() returns null when the launching intent carried no extras; the resulting
        // exception is caught and both ids fall back to 0, the same as a missing key.
        try {
            locationId = extras.getInt("locationId", 0);
            giftCardId = extras.getInt("giftCardId", 0);
        } catch (Exception e) {
            locationId = 0;
            giftCardId = 0;
        }

        _email = (TextInputEditText) findViewById(R.id.email_edit_id);
        _password = (TextInputEditText) findViewById(R.id.password_edit_id);

        Toolbar t = ((Toolbar) findViewById(R.id.tool_bar));
        this.setSupportActionBar(t);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Log In");

        _login = (Button) findViewById(R.id.btn_login);

        if (isDeRewards()) {
            _login.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
        }

        _login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String _emailVal = _email.getText().toString();
                String _passwordVal = _password.getText().toString();

                // Email is checked first and the password only if the email passes, so at most one
                // error toast is made; an empty password such as "" is rejected.
                if (!UtilFuncs.validateEmailAddress(_emailVal)) {
                    _toast = Toast.makeText(context, "Invalid Email", Toast.LENGTH_SHORT);
                } else if (_passwordVal == null || _passwordVal.equals("")) {
                    _toast = Toast.makeText(context, "Invalid Password", Toast.LENGTH_SHORT);
                }

                // _toast is a field that outlives the click, so a non-null value means a check
                // failed on this click; it is set back to null after showing so the next click
                // starts clean.
                if (_toast != null) {
                    Log.i(CLASS_TAG, "Being caught by the validity check");
                    _v = (Vibrator) LoginActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                    _v.vibrate(300);

                    _toast.show();
                    _toast = null;
                } else {
                    Log.i(CLASS_TAG, "Validity check passed");

                    // Closes any earlier progress dialog before showing a new one, so repeated
                    // taps do not stack dialogs.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    progressDialog = ProgressDialog.show(context, null, "Logging in...", true);

                    LocationManager _lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Login needs GPS. With the provider off, the progress dialog is closed and
                    // the no-GPS prompt is shown instead, and nothing is sent.
                    if (!_lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        buildAlertMessageNoGps();
                    } else {
                        // The reply arrives later on _handler, whose case for the message's what
                        // code closes the progress dialog and acts on the result.
                        _restService.ionLogging(LoginActivity.this, _handler, _emailVal, _passwordVal);
                    }
                }
            }
        });
    }

    @Override
    protected void initBeforeBind() {
        _handler = new Handler() {
            @Override
            public void handleMessage(Message _message) {
                // Cleared on every message, including bind_service_success, not only on server
                // replies.
                awaitingResponse = false;
                switch (_message.what) {
                    // Once bound, initAfterBind has the service set its device and install ids.
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                    case R.id.location_failure:
                        // Every server reply case sets hasReturn: a reply has come for the login
                        // sent from onActivityResult.
                        hasReturn = true;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Connection failure. Please try again.", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.server_down:
                        hasReturn = true;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "We're sorry our server is down temporarily", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.no_network_connection:
                        hasReturn = true;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Uses the server text under key "Response" when present, else a default
                        // asking the user to check the connection.
                        String msg = _message.getData().getString("Response");
                        if (msg == null) {
                            msg = "Please check your internet connection.";
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        break;

                    case R.id.ion_generic_failure:
                        hasReturn = true;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, _message.getData().getString("response"), Toast.LENGTH_LONG).show();
                        break;

                    case R.id.ion_login_request_failed:
                        hasReturn = true;
                        progressDialog.dismiss();

                        // A positive arg1 is a status code turned into text by StatusEnum's label;
                        // otherwise the bundle's "message" string is shown, with "LOGIN FAILED" as
                        // the default.
                        if (_message.arg1 > 0) {
                            Toast.makeText(getApplicationContext(),
                                    StatusEnum.valueOf(Integer.valueOf(_message.arg1)).label(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    _message.getData().getString("message", "LOGIN FAILED"), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.ion_login_request_success:
                        hasReturn = true;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        String userId;

                        // Must run before the user-id read below: setUser stores the reply's user
                        // string in the application, and getUserInfo then reads what was stored.
                        setUser(_message.getData().getString("user"));


                        FirebaseAnalytics _analytics = FirebaseAnalytics.getInstance(context);
                        userId = ((IonRewards) getApplication()).getUserInfo().get("user-id");
                        _analytics.setUserId(userId);
                        _analytics.setUserProperty("Environment", ((IonRewards) getApplication()).getApi());
                        _analytics.logEvent("login", getDefaultReportingBundle());

                        // The next screen opens only when the reply's user string is non-null and
                        // non-empty; otherwise the screen stays on login with the progress dialog
                        // closed.
                        if (_message.getData().getString("user") != null &&
                                !_message.getData().getString("user").equals("")) {
                            _restService.fixPushToken(getApplicationContext());

                            // Three routes: a trusted user goes to MainActivity; when isSprint()
                            // is false and either phone_verified() or selfieStatus() is null, the
                            // user goes to FinishSignupActivity; every other case also goes to
                            // MainActivity.
                            if (((IonRewards) getApplication()).isUserTrusted()) {
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                i.putExtra(getString(R.string.from_login), true);

                                // Extras are forwarded only when nonzero, matching the 0 default
                                // used when they were read.
                                if (locationId != 0) {
                                    i.putExtra("locationId", locationId);
                                }
                                if (giftCardId != 0) {
                                    i.putExtra("giftCardId", giftCardId);
                                }

                                startActivity(i);
                            } else if (!((IonRewards) getApplication()).isSprint() &&
                                    (((IonRewards) getApplication()).phone_verified() == null
                                            || ((IonRewards) getApplication()).selfieStatus() == null)) {

                                _restService.fixPushToken(getApplicationContext());
                                Intent i = new Intent(LoginActivity.this, FinishSignupActivity.class);
                                i.putExtra(getString(R.string.from_login), true);
                                // NEW_TASK with CLEAR_TASK empties the task, so Back from signup
                                // cannot return to this screen; the MainActivity routes leave the
                                // back stack as it is.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                if (locationId != 0) {
                                    i.putExtra("locationId", locationId);
                                }
                                if (giftCardId != 0) {
                                    i.putExtra("giftCardId", giftCardId);
                                } startActivity(i);
                            } else {
                                _restService.fixPushToken(getApplicationContext());
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                i.putExtra(getString(R.string.from_login), true);

                                if (locationId != 0) {
                                    i.putExtra("locationId", locationId);
                                }
                                if (giftCardId != 0) {
                                    i.putExtra("giftCardId", giftCardId);
                                }

                                startActivity(i);
                            }
                        }
                        break;

                    // Closes the progress dialog and any open materialDialog first, so the
                    // suspension notice is the only dialog on screen.
                    case R.id.user_banned:
                        hasReturn = true;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (materialDialog != null) {
                            materialDialog.dismiss();
                        }

                        // Any exception while building or showing the dialog is printed and the
                        // handler carries on.
                        try {
                            MaterialDialog.Builder _builder = new MaterialDialog.Builder(context)
                                    .title("Suspended")
                                    .content("This account or device has been suspended due to unusual activity.\nPlease contact us for assistance.")
                                    .negativeText("Close")
                                    .positiveText("Contact Us")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            ((IonRewards) getApplication()).settupDesk(context);
                                            ContactUsActivity.start(LoginActivity.this,
                                                    "support@helpdesk.example",
                                                    R.style.DeskToolbarTheme, CONTACT_US_SUSPENDED_RESULT);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        }
                                    });

                            materialDialog = _builder.build();
                            // Not cancelable, so Back or a tap outside cannot close it; only Close
                            // or Contact Us do.
                            materialDialog.setCancelable(false);
                            materialDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // returning from the GPS settings prompt
        if (requestCode == LOCATION_SETTINGS) {
            // Closes the progress dialog left from before the prompt, since a new one is shown
            // below when GPS is now on.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Cleared so that the login below is sent; the next server reply sets it again.
            hasReturn = false;
            LocationManager _lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // The user is back from the settings prompt; only an enabled GPS provider lets the
            // login go ahead.
            if ( _lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {// success
                // Read here, as the user comes back; the login below sends these values.
                final String emailStr = _email.getText().toString();
                final String passStr = _password.getText().toString();
                progressDialog = ProgressDialog.show(context, null, "Logging in...", true);
                delayHandler = new Handler();

                // The login is sent once, at once (delay 0); its reply, however late, is handled
                // by _handler like that of the login button. Sending it again while it is pending
                // would send duplicate logins and open the next screen once per reply.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasReturn) {
                            _restService.ionLogging(LoginActivity.this,
                                    _handler, emailStr, passStr);
                        }
                    }
                }, 0);
            } else { // failure
                // Bring up the dialogue again and let them try it until they say stop.
                buildAlertMessageNoGps();
            }
        }
    }

    /**
     * The toolbar's up arrow behaves exactly like the Back button; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the raw user string in the application, then scans the user's attributes; any whose
     * "attribute" name contains "PIN" (for example "USER_PIN" as well as "PIN") has its value
     * copied into the user info under "PIN". With several matches the last one in the list wins,
     * and entries with no attribute name are skipped.
     */
    public void setUser(String _userInfo) {
        ((IonRewards) getApplication()).setUser(_userInfo);

        for (HashMap _h : ((IonRewards) getApplication()).userAttributes()) {
            if (_h.get("attribute") != null && ((String) _h.get("attribute")).contains("PIN")) {
                ((HashMap) ((IonRewards) getApplication()).getUserInfo()).put("PIN", _h.get("value"));
            }
        }
    }

    /**
     * Runs on bind_service_success, once _restService can be used; it sets the device id and
     * install id on the service.
     */
    @Override
    protected void initAfterBind() {
        _restService.setDeviceId();
        _restService.setInstallId();
    }
}
