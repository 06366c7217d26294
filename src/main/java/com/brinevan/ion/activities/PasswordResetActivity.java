/*
 * Runs the password reset screen: it checks the typed email and asks the bound RestService to send
 * a reset email, with the reply coming back through _handler. hasReset is set when a request is
 * sent and cleared by any message to _handler, so further taps send nothing while a request is
 * pending. On success a dialog starts SplashActivity on OK and closes this screen on dismiss; on
 * failure the server's message is shown, waiting for any open dialog to close first. The handler
 * is built in initBeforeBind and registered with the application.
 */
package com.brinevan.ion.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.UtilFuncs;

public class PasswordResetActivity extends IonBaseActivity {
    Button _login;
    TextView _email;
    Vibrator _v;
    Toast _toast = null;
    /**
     * True from sending a reset request until _handler receives any message; while true, button
     * taps send nothing.
     */
    boolean hasReset = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_reset_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        _restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);

        Toolbar t = ((Toolbar) findViewById(R.id.tool_bar));
        this.setSupportActionBar(t);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Reset Password");

        initBeforeBind();

        context = this;

        _email = (TextView) findViewById(R.id.email_edit_id);
        _login = (Button) findViewById(R.id.btn_login);
        _login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String _emailVal = _email.getText().toString();

                // Only the email is checked; a failure leaves _toast non-null, and that is what
                // selects the error branch below.
                if (!UtilFuncs.validateEmailAddress(_emailVal))
                    _toast = Toast.makeText(context, "Invalid Email", Toast.LENGTH_SHORT);

                if (_toast != null) {
                    Log.i(CLASS_TAG, "Being caught by the validity check");
                    _v = (Vibrator) PasswordResetActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                    _v.vibrate(300);

                    _toast.show();
                    // _toast is a field kept between clicks, so it is cleared after showing;
                    // otherwise every later click would fail the check.
                    _toast = null;
                } else {
                    Log.i(CLASS_TAG, "Validity check passed");
                    // Guards against double taps: only the first tap sends a request, until a
                    // reply clears the flag.
                    if (!hasReset) {
                        hasReset = true;
                        _restService.ionPasswordReset(context, _handler, _emailVal);
                    }
                }
            }
        });
    }

    @Override
    protected void initBeforeBind() {
        _handler = new Handler() {
            @Override
            public void handleMessage(final Message _message) {
                // Cleared for every message, including bind_service_success and ones that only
                // handleDefaultMessages acts on, so any message re-enables the button.
                hasReset = false;

                // The base class's shared handling runs first for every message, before this
                // screen's own cases below.
                handleDefaultMessages(_message);

                switch (_message.what) {
                    case R.id.ion_password_request_success:
                        // Both branches build the same dialog and assign it to materialDialog; a
                        // dialog already showing is not dismissed here.
                        if (materialDialog != null && materialDialog.isShowing()) {
                            materialDialog = new MaterialDialog.Builder(context)
                                    .content("We have sent you an email with instructions on how to reset your password.")
                                    .positiveText("OK")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            Intent _intent = new Intent(getApplicationContext(), SplashActivity.class);
                                            startActivity(_intent);
                                        }
                                    })
                                    .show();

                            // Any dismissal, including the one after OK, calls onBackPressed, so
                            // this screen closes while SplashActivity starts.
                            materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    onBackPressed();
                                }
                            });
                        } else {
                            materialDialog = new MaterialDialog.Builder(context)
                                    .content("We have sent you an email with instructions on how to reset your password.")
                                    .positiveText("OK")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            Intent _intent = new Intent(getApplicationContext(), SplashActivity.class);
                                            startActivity(_intent);
                                        }
                                    })
                                    .show();

                            materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    onBackPressed();
                                }
                            });
                        }

                        break;

                    case R.id.ion_password_request_failed:
                        // If a dialog is already showing, the failure dialog is chained to its
                        // dismissal so the two never overlap; otherwise it is shown at once.
                        // _message is final so this listener can read it.
                        if (materialDialog != null && materialDialog.isShowing()) {
                            materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    materialDialog = new MaterialDialog.Builder(context)
                                            .content(_message.getData().getString("message"))
                                            .positiveText("OK")
                                            .build();

                                    materialDialog.show();
                                }
                            });
                        } else {
                            materialDialog = new MaterialDialog.Builder(context)
                                    .content(_message.getData().getString("message"))
                                    .positiveText("OK")
                                    .build();

                            materialDialog.show();
                        }
                        break;

                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                }
            }
        };

        ((IonRewards) getApplication()).setCurrentHandler(_handler);
    }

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
     * Runs on bind_service_success; setDeviceId is called before getDeviceUuid is read, and both
     * values go into a local bundle under "Screen" and "Device".
     */
    @Override
    protected void initAfterBind() {
        Bundle _params = new Bundle();
        _params.putString("Screen", "Password Reset");
        _restService.setDeviceId();
        _params.putString("Device", _restService.getDeviceUuid());
    }
}
