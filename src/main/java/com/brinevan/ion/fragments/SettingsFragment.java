/*
 * Builds the account settings screen from the user info map held by the IonRewards application,
 * and wires each row to an activity or a dialog. onCreateView first checks that user info exists;
 * without it, the app restarts at the splash screen and no view is returned. Most actions go
 * through MainActivity: the PIN dialogs call its setPin, the password dialog calls changePassword,
 * and log out calls sendLogout. The public methods changePassword(), fixname(), setPin() and
 * userRefreshed() update this screen's state and messages when called from outside. _pinString
 * carries the first PIN entry between dialog steps and tells setPin() whether a PIN was set or
 * removed.
 */
package com.brinevan.ion.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.CreditCardActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.ProfileActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.activities.TrustMeActivity;
import com.brinevan.ion.activities.UberConnectActivity;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.PasswordErrorEnum;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.HashMap;

public class SettingsFragment extends BaseFragment {

    /**
     * Holds the first PIN typed while the new-PIN dialog waits for confirmation; null means no
     * first entry is pending. setPin() treats a non-null value as a PIN to store and null as a
     * removal.
     */
    private String _pinString;

    /**
     * User info from the IonRewards application, read here under the keys name, email and PIN.
     * Whether the PIN key has a value decides if a tap on the PIN row sets a PIN or removes one.
     */
    private HashMap<String, String> _userMap;

    private View _settings;

    private TextView _name;
    private TextView _email;
    private TextView _password;
    private TextView _notifications;
    private TextView _pin;
    private TextView _creditCards;
    private RelativeLayout _profile;
    private Button _logOut;

    /**
     * Second reference to the notifications dialog, kept so its onShow listener can reach the
     * dialog's custom view.
     */
    private MaterialDialog materialDialog;


    public SettingsFragment() {
        // Sets the inherited type field to the settings screen.
        type = FragmentTypeEnum.SETTINGS_FRAGMENT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without an application or user info there is nothing to show, so the task is cleared and
        // restarted at the splash screen. Returning null leaves this fragment with no view.
        if (getActivity().getApplication() == null || ((IonRewards)getActivity().getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return null;
        }

        if (_userMap == null) {
            _userMap = ((IonRewards) getActivity().getApplication()).getUserInfo();
        }

        _settings = inflater.inflate(R.layout.settings_layout, container, false);

        _name = (TextView) _settings.findViewById(R.id.name);
        _email = (TextView) _settings.findViewById(R.id.email);
        _logOut = (Button) _settings.findViewById(R.id.btn_logout);
        _userMap = ((IonRewards) getActivity().getApplication()).getUserInfo();
        _notifications = (TextView) _settings.findViewById(R.id.notifications_selection);
        TextView maxSpend = (TextView) _settings.findViewById(R.id.max_spend_text);
        // The maximum spend label starts blank; nothing in this fragment fills it.
        maxSpend.setText("");

        _name.setText(_userMap.get("name"));

        _email.setText(_userMap.get("email"));

        // An unverified email is drawn in the error color; userRefreshed() switches it to the
        // normal color once the account is verified.
        if (!((IonRewards) getActivity().getApplication()).isVerified()) {
            _email.setTextColor(ContextCompat.getColor(getActivity(), R.color.ErrorColor));
        }

        _profile = (RelativeLayout) _settings.findViewById(R.id.profileSection);
        _profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                // Request code 1 is the one onActivityResult matches to refresh the displayed
                // name.
                startActivityForResult(intent, 1);
            }
        });

        // Opens the trust screen without expecting a result, so nothing here refreshes afterwards.
        RelativeLayout trustMeSelection = (RelativeLayout) _settings.findViewById(R.id.trustMeSelection);
        trustMeSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TrustMeActivity.class);
                startActivity(intent);

            }
        });

        _password = (TextView) _settings.findViewById(R.id.passwordSection);
        _password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });

        // start _pin definition
        _pin = (TextView) _settings.findViewById(R.id.pinSection);
        _pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No PIN in the map means no PIN is set, so the tap starts the two-step set flow;
                // otherwise it opens the removal dialog.
                if (_userMap.get("PIN") == null) {
                    // A first entry left by a dialog closed with Back or a touch outside is dropped.
                    _pinString = null;
                    final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .title("Enter a PIN")
                            .customView(R.layout.pin, false)
                            .positiveText("OK")
                            .negativeText("Cancel")
                            .show();

                    //Setting onShow handler so we can deal with the button press in the way we want.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            final EditText pinEditText = (EditText) dialog.findViewById(R.id.pin);
                            // Focuses the PIN field and asks for the soft keyboard so typing can
                            // start at once.
                            pinEditText.requestFocus();

                            // Set up keyboard:
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);

                            // Replacing the positive button's click handler keeps the dialog open
                            // on a bad entry; it closes only where dismiss() is called below.
                            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditText pinEditText = (EditText) dialog.findViewById(R.id.pin);
                                    // The first press takes a PIN of at least 4 trimmed characters
                                    // and asks for it again; the second press must match. For
                                    // example, 12 is refused with a toast, 1234 then 1234 passes
                                    // 1234 to MainActivity.setPin, and 1234 then 1243 clears the
                                    // pending entry and starts over under the title Re-enter PIN.
                                    if (_pinString == null) {
                                        if (pinEditText.getText().toString().trim().length() >= 4) {
                                            _pinString = pinEditText.getText().toString().trim();
                                            dialog.setTitle("Confirm PIN");
                                            pinEditText.setText("");
                                        } else {
                                            Toast.makeText(getActivity(), "PIN must be at least 4 digits", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // On a match _pinString is left set, not cleared, so
                                        // setPin() can read the confirmed PIN.
                                        if (_pinString.equals(pinEditText.getText().toString().trim())) {
                                            ((MainActivity) getActivity()).setPin(_pinString);
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), "PINs did not match", Toast.LENGTH_SHORT).show();
                                            _pinString = null;
                                            dialog.setTitle("Re-enter PIN");
                                            pinEditText.setText("");
                                        }
                                    }

                                }
                            });
                            dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel drops any pending first entry, so the next opening
                                    // starts from step one.
                                    _pinString = null;
                                    dialog.dismiss();
                                }
                            });
                        }
                    });

                } else {

                    // Removal reuses the PIN layout with a different message; the typed value must
                    // equal the stored PIN.
                    final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .title("Remove PIN")
                            .customView(R.layout.pin, false)
                            .positiveText("OK")
                            .negativeText("Cancel")
                            .show();

                    ((TextView) dialog.findViewById(R.id.pin_message)).setText("Turn off PIN security.");

                    //Setting onShow handler so we can deal with the button press in the way we want.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {

                            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditText pinEditText = (EditText) dialog.findViewById(R.id.pin);

                                    // _pinString serves only as scratch for the comparison here
                                    // and is cleared after either outcome.
                                    _pinString = pinEditText.getText().toString().trim();

                                    // A correct PIN calls setPin with an empty string to turn PIN
                                    // security off. A wrong one clears the field and keeps the
                                    // dialog open for another try.
                                    if (_pinString.equals(_userMap.get("PIN"))) {
                                        ((MainActivity) getActivity()).setPin("");
                                        dialog.dismiss();
                                    } else {
                                        pinEditText.setText("");
                                        Toast.makeText(getActivity(), "Incorrect PIN", Toast.LENGTH_SHORT).show();
                                    }
                                    _pinString = null;

                                }
                            });
                        }
                    });

                }
            }
        });

        // Each tap builds a fresh dialog and stores it on MainActivity, the same slot the log-out
        // dialog uses.
        _notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String[] notificationOptions = new String[]{"Often", "Sometimes", "Never"};

                ((MainActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                        .customView(R.layout.notifications_dialog_layout, false)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // On OK the checked button is saved as 1 for often, 2 for
                                // sometimes or 3 for never; with none checked, nothing is saved.
                                RadioGroup rg = (RadioGroup) dialog.getCustomView().findViewById(R.id.radio_group);
                                RadioButton often = (RadioButton) rg.findViewById(R.id.often_button);
                                RadioButton sometimes = (RadioButton) rg.findViewById(R.id.sometimes_button);
                                RadioButton never = (RadioButton) rg.findViewById(R.id.never_button);

                                if (often.isChecked()) {
                                    ((IonRewards) getActivity().getApplication()).setNotificationSettings(1);
                                } else if (sometimes.isChecked()) {
                                    ((IonRewards) getActivity().getApplication()).setNotificationSettings(2);
                                } else if (never.isChecked()) {
                                    ((IonRewards) getActivity().getApplication()).setNotificationSettings(3);
                                }
                            }
                        })
                        .build();

                // The dialog is also kept in this fragment's field so the onShow listener below
                // can read its custom view.
                materialDialog = ((MainActivity) getActivity()).materialDialog;
                ((MainActivity) getActivity()).materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        RadioGroup rg = (RadioGroup) materialDialog.getCustomView().findViewById(R.id.radio_group);
                        RadioButton often = (RadioButton) rg.findViewById(R.id.often_button);
                        RadioButton sometimes = (RadioButton) rg.findViewById(R.id.sometimes_button);
                        RadioButton never = (RadioButton) rg.findViewById(R.id.never_button);

                        int notificationSetting = ((IonRewards)getActivity().getApplication()).getNotificationSettings();

                        // Preselects the button for the saved setting using the same codes 1, 2
                        // and 3; any other value leaves all three unchecked.
                        if (notificationSetting == 1) {
                            often.setChecked(true);
                        } else if (notificationSetting == 2) {
                            sometimes.setChecked(true);
                        } else if (notificationSetting == 3) {
                            never.setChecked(true);
                        }
                    }
                });

                ((MainActivity) getActivity()).materialDialog.show();
            }
        });

        // Opens the credit card screen with no result expected.
        _creditCards = (TextView) _settings.findViewById(R.id.creditCardsSection);
        _creditCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreditCardActivity.class);
                SettingsFragment.this.startActivity(intent);
            }
        });
        // The destructive action is on the negative button, labelled Log Out in the error color,
        // while the positive button only cancels. Only onNegative sends the logout to
        // MainActivity.
        _logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).materialDialog = new MaterialDialog.Builder(getActivity())
                        .content("Log Out?")
                        .negativeText("Log Out")
                        .negativeColor(getResources().getColor(R.color.ErrorColor))
                        .positiveText("Cancel")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                ((MainActivity) getActivity()).sendLogout();
                            }
                        })
                        .build();
                ((MainActivity) getActivity()).materialDialog.show();
            }
        });
        // Opens the Uber connection screen with no result expected.
        _settings.findViewById(R.id.uber_options_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UberConnectActivity.class);
                startActivity(intent);
            }
        });

        // Log screen view to analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Logs a settings-viewed event with MainActivity's default reporting bundle each time this
        // view is created.
        Bundle defaultBundle = ((MainActivity)getActivity()).getDefaultReportingBundle();
        mFirebaseAnalytics.logEvent(getString(R.string.EVENT_VIEWED_SETTINGS), defaultBundle);

        return _settings;
    }

    /**
     * Shows a dialog for the current and the new password. Only the new password is checked here;
     * the current one is passed on as typed, after trimming.
     */
    public void changePass() {
        View changePasswordView = getActivity().getLayoutInflater().inflate(R.layout.change_password, null);

        final TextInputEditText currentPass = (TextInputEditText) changePasswordView.findViewById(R.id.currentPass);
        final TextInputEditText newPass = (TextInputEditText) changePasswordView.findViewById(R.id.newPass);

        new MaterialDialog.Builder(getActivity())
                .title("Change Password")
                .customView(changePasswordView, false)
                .positiveText("OK")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String oldPass = currentPass.getText().toString().trim();
                        String newPassword = newPass.getText().toString().trim();

                        String errorStr = null;
                        // Each rejection from UtilFuncs.isValidPassword maps to its own long
                        // toast; for example, a 5-character password gives TOO_SHORT. Any result
                        // other than the five listed shows a progress dialog on MainActivity and
                        // hands both passwords to its changePassword.
                        PasswordErrorEnum passwordError = UtilFuncs.isValidPassword(newPassword);
                        if (passwordError == PasswordErrorEnum.ZERO_LENGTH) {
                            errorStr = "Please enter a password.";
                        } else if (passwordError == PasswordErrorEnum.TOO_SHORT) {
                            errorStr = "Password must be at least 6 characters long.";
                        } else if (passwordError == PasswordErrorEnum.DISALLOWED_CHARACTERS) {
                            errorStr = "Passwords can only contain letters and numbers.";
                        } else if (passwordError == PasswordErrorEnum.TOO_MANY_REPEATING_CHARACTERS) {
                            errorStr = "Passwords cannot have more than 3 repeating characters. (aaaa,AAAA,1111)";
                        } else if (passwordError == PasswordErrorEnum.TOO_MANY_SEQUENTIAL_CHARACTERS) {
                            errorStr = "Passwords cannot have more than 3 sequential characters. (abcd, ABCD, 1234, 7890)";
                        }else {
                            ((MainActivity) getActivity()).progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true);
                            ((MainActivity) getActivity()).changePassword(oldPass, newPassword);
                        }

                        // A password that passes leaves errorStr null, so only the progress dialog
                        // appears.
                        if (errorStr != null) {
                            Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the profile request sent with code 1 that ends in RESULT_OK, re-reading
        // the name from _userMap; the email is left as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            _name.setText(_userMap.get("name"));
        }
    }

    /**
     * Confirms a finished password change with a toast. Returns quietly when the fragment is
     * detached, since there is no activity to show it on.
     */
    public void changePassword() {
        if (getActivity() == null) {
            return;
        }

        Toast.makeText(getActivity(), "Password Changed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-reads user info from the application and refreshes the name and email, doing nothing when
     * detached. The email color is not changed here; userRefreshed() does that.
     */
    public void fixname() {
        if (getActivity() == null) {
            return;
        }
        _userMap = ((IonRewards) getActivity().getApplication()).getUserInfo();
        _name.setText(_userMap.get("name"));
        _email.setText(_userMap.get("email"));
    }

    /**
     * A non-null _pinString, left by the set flow, is stored under PIN and then cleared; null
     * removes the PIN key. Either way the map changes, so the next tap on the PIN row opens the
     * matching dialog.
     */
    public void setPin() {
        if (_pinString != null) {
            _userMap.put("PIN", _pinString);
            _pinString = null;
            Toast.makeText(getActivity(), "PIN Set", Toast.LENGTH_SHORT).show();
        } else {
            _userMap.remove("PIN");
            Toast.makeText(getActivity(), "PIN Removed", Toast.LENGTH_SHORT).show();
        }
    }

    public void userRefreshed() {
        // Recolors the email by verification state and sets the normal text color back once
        // verified.
        if (!((IonRewards) getActivity().getApplication()).isVerified()) {
            _email.setTextColor(ContextCompat.getColor(getActivity(), R.color.ErrorColor));
        } else {
            _email.setTextColor(ContextCompat.getColor(getActivity(), R.color.MainTextColor));
        }
    }
}
