/*
 * Lists the signed-in user's payment cards and lets the user add one by scanning it with card.io,
 * delete one, make one the default, and optionally set a PIN after the first card. Two modes share
 * the code. When the launching intent carries a nonzero "entity-id", only cards tied to that
 * entity are listed and a newly added card closes the screen. Otherwise only cards with no entity
 * id, or entity id 0, are shown. Each server call goes through the bound RestService and reports
 * back as a message to _handler. Most results lead to a user-info refresh, whose success case
 * refilters the cards, updates the adapter, menu and empty state, and dismisses the progress
 * dialog opened by the earlier call.
 */
package com.brinevan.ion.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.CreditCardAdapter;
import com.brinevan.ion.models.TransactionDetail;
import com.brinevan.ion.services.RestService;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CreditCardActivity extends IonBaseActivity {
    /**
     * Matched in onActivityResult to pick out the card scanner's result from any other result this
     * activity receives.
     */
    private static final int MY_SCAN_REQUEST_CODE = 100; // arbitrary int
    private CreditCardAdapter creditCardAdapter;
    /**
     * Gates inflation in onCreateOptionsMenu. It starts true, is cleared after the add menu is
     * inflated, and is set again after invalidateOptionsMenu, so the add item is inflated at most
     * once per reset.
     */
    boolean invalidated = true;
    protected ListView creditCardList;
    /**
     * Last menu passed to onCreateOptionsMenu, kept so the refresh handler can call
     * onCreateOptionsMenu(menu) again after the card count changes.
     */
    private Menu menu;
    /**
     * Filtered card list backing the adapter. Its size drives the empty state, the add-menu limit,
     * and the flag passed when adding a card.
     */
    private List<HashMap<String, String>> ccs;
    /**
     * Time of the first approval poll, in milliseconds. It is never reset here, so the 30-second
     * polling window counts from the first poll for the activity's whole life.
     */
    private Long firstRefreshedUser;
    /**
     * True when the intent's from_login extra is set. It shows the skip button when no card
     * exists, hides the Up arrow, and makes the PIN dialogs advance to the main screen through
     * next().
     */
    private boolean fromSignup = false;
    /**
     * Zero means normal mode. A nonzero value is the entity whose cards are listed in QuickPay
     * mode.
     */
    public Integer quickPayEntityId = 0;

    /**
     * First PIN entry, held until the confirmation entry matches. Null means the dialog is waiting
     * for a first entry.
     */
    private String _pinString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without user info nothing can be listed, so the task is replaced by the splash screen
        // and the return skips the rest of setup.
        if(getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.creditcard_layout);
        context = this;
        Bundle b = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so the resulting
        // NullPointerException is caught and falls back to normal mode (0).
        try {
            quickPayEntityId = b.getInt("entity-id", 0);
        } catch (Exception e) {
            quickPayEntityId = 0;
        }
        // In QuickPay mode the prompt text changes and the security section is hidden.
        if (quickPayEntityId != null && !quickPayEntityId.equals(0)) {
            ((TextView)findViewById(R.id.link_payment_text)).setText("Link a payment card to make a QuickPay.");
            findViewById(R.id.safe_title).setVisibility(View.GONE);
            findViewById(R.id.safe_content).setVisibility(View.GONE);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Creates _handler before binding, since the bind_service_success message is handled
        // there.
        initBeforeBind();
        try {
            // Missing extras throw here and leave fromSignup false.
            fromSignup = getIntent().getExtras().getBoolean(getString(R.string.from_login), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding through the application context ties the service to the application rather than
        // to this activity instance.
        _restServiceBound = getApplicationContext().
                bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);

        creditCardList = (ListView) findViewById(R.id.creditcards);
        creditCardList.setItemsCanFocus(true);
        ((IonRewards)getApplication()).getUserIons();
        ccs = ((IonRewards)getApplication()).userPaymentMethods();
        // Filtering example. In QuickPay mode with id 12, only cards whose "entity-id" is "12"
        // stay. In normal mode, cards without an entity id or with "0" stay, and a card with "12"
        // is dropped. The same two filters run again in the refresh handler.
        if (quickPayEntityId != 0) {
            List<HashMap<String, String>> ccs_quickpay = new ArrayList<>();
            for (HashMap<String, String> card : ccs) {
                String entityId = card.get("entity-id");
                if (entityId == null || !quickPayEntityId.equals(new Integer(entityId))) {
                    continue;
                }
                ccs_quickpay.add(card);
            }
            ccs = ccs_quickpay;
        } else {
            List<HashMap<String, String>> filtered = new ArrayList<>();
            for (HashMap<String, String> card : ccs) {
                String entityId = card.get("entity-id");
                if (entityId != null && !new Integer(entityId).equals(0)) {
                    continue;
                }
                filtered.add(card);
            }
            ccs = filtered;
        }
        // With at least one card, the add prompt and skip button are hidden. With none, the prompt
        // shows, plus the skip button only during signup.
        if (ccs.size() >= 1) {
            findViewById(R.id.add_card_layout).setVisibility(View.GONE);
            findViewById(R.id.skipButton).setVisibility(View.GONE);
        } else {
            findViewById(R.id.add_card_layout).setVisibility(View.VISIBLE);
            if (fromSignup) {
                findViewById(R.id.skipButton).setVisibility(View.VISIBLE);
            }
        }

        Toolbar t = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(t);
        // During signup the Up arrow stays hidden, so the user leaves only by adding a card or
        // skipping.
        if (!fromSignup) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.setTitle("Payment Cards");

        creditCardAdapter = new CreditCardAdapter(CreditCardActivity.this, ccs);
        creditCardList.setAdapter(creditCardAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Normal mode goes through onBackPressed. QuickPay mode finishes directly.
        if (id == android.R.id.home) {
            if(quickPayEntityId == null || quickPayEntityId.equals(0)) {
                onBackPressed();
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.action_add) {
            addButtonPressed(null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan cancelled without a result carries no EXTRA_SCAN_RESULT and is ignored.
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                // The progress dialog opens before the card type is checked. For a rejected card,
                // it is dismissed when the "Invalid card type." dialog closes.
                progressDialog = ProgressDialog.show(CreditCardActivity.this, null, "Adding card...", true);
                final CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                if (scanResult.getCardType() == CardType.UNKNOWN || scanResult.getCardType() == CardType.INSUFFICIENT_DIGITS) {
                    MaterialDialog invalidDialog = new MaterialDialog.Builder(this).content("Invalid card type.").positiveText("OK").show();
                    invalidDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    // QuickPay cards skip the naming dialog. They are sent with false, no nickname
                    // and the entity id.
                    if (quickPayEntityId != null && quickPayEntityId != 0) {
                        // The expiry year is sent as two digits. For example, 2027 minus 2000
                        // gives 27.
                        _restService.addPaymentMethod(getApplicationContext(), _handler, scanResult.cvv, scanResult.cardNumber, scanResult.postalCode,
                                scanResult.expiryMonth, scanResult.expiryYear - 2000, scanResult.getCardType(), false, null, quickPayEntityId);
                    } else {
                        // Normal-mode cards are offered a nickname before being sent. The boolean
                        // argument is true only when no card is listed yet.
                        final MaterialDialog nameDialog = new MaterialDialog.Builder(this).title("Name This Card")
                                .customView(R.layout.name_card_layout, false).positiveText("OK").negativeText("Skip").show();
                        // The button listeners are replaced once the dialog is shown, so each
                        // button sends the card itself and then dismisses the dialog.
                        nameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                View positive = nameDialog.getActionButton(DialogAction.POSITIVE);
                                View negative = nameDialog.getActionButton(DialogAction.NEGATIVE);
                                positive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EditText nickname = (EditText) nameDialog.findViewById(R.id.nickname);
                                        // An empty nickname is sent as null, the same as pressing
                                        // Skip.
                                        if (nickname.getText() != null && !nickname.getText().toString().equals("")) {
                                            _restService.addPaymentMethod(getApplicationContext(), _handler, scanResult.cvv, scanResult.cardNumber, scanResult.postalCode,
                                                    scanResult.expiryMonth, scanResult.expiryYear - 2000, scanResult.getCardType(), ccs.size() == 0, nickname.getText().toString(), null);
                                        } else {
                                            _restService.addPaymentMethod(getApplicationContext(), _handler, scanResult.cvv, scanResult.cardNumber, scanResult.postalCode,
                                                    scanResult.expiryMonth, scanResult.expiryYear - 2000, scanResult.getCardType(), ccs.size() == 0, null, null);
                                        }

                                        nameDialog.dismiss();
                                    }
                                });
                                negative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        _restService.addPaymentMethod(getApplicationContext(), _handler, scanResult.cvv, scanResult.cardNumber, scanResult.postalCode,
                                                scanResult.expiryMonth, scanResult.expiryYear - 2000, scanResult.getCardType(), ccs.size() == 0, null, null);
                                        nameDialog.dismiss();
                                    }
                                });
                            }
                        });
                        // Back or an outside tap still adds the card without a name, so a
                        // completed scan is not dropped.
                        nameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                _restService.addPaymentMethod(getApplicationContext(), _handler, scanResult.cvv, scanResult.cardNumber, scanResult.postalCode,
                                        scanResult.expiryMonth, scanResult.expiryYear - 2000, scanResult.getCardType(), ccs.size() == 0, null, null);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void initBeforeBind() {
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message first goes to handleDefaultMessages, then to the cases below.
                handleDefaultMessages(msg);

                switch (msg.what) {
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                    // A card counts as added only when the response has status SUCCESS and
                    // approved true. Otherwise the server's message is shown. A null, empty or
                    // unreadable response closes the progress dialog with a plain error.
                    case R.id.ion_add_payment_method:
                        // Stays false on any exception, such as a missing "status" or "approved"
                        // key, which counts as a failure.
                        boolean approved = false;
                        try {
                            String response = msg.getData().getString("response");
                            if(response != null && !response.equals("")) {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equals("SUCCESS") && object.getBoolean("approved")) {
                                    approved = true;
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    materialDialog = new MaterialDialog.Builder(context)
                                            .title("Error")
                                            .content(object.getString("message"))
                                            .positiveText("OK").build();
                                    materialDialog.show();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When the server's message was shown, that branch has already dismissed
                        // the dialog, so isShowing is false and no toast appears. The toast covers
                        // only null, empty or unreadable responses.
                        if (!approved && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "The card could not be added. Please try again.", Toast.LENGTH_LONG).show();
                        }

                        if(approved) {
                            // The refresh's success case rebuilds the list, finds the new card and
                            // shows the follow-up prompts.
                            _restService.ionGetUserInfo(getApplicationContext(), _handler, null);

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, getDefaultReportingBundle());
                        }
                        break;
                    // Both results only refresh user info, and the ion_get_user_info_success case
                    // redraws the list and dismisses the progress dialog.
                    case R.id.ion_make_default:
                    case R.id.ion_delete_card:
                        _restService.ionGetUserInfo(getApplicationContext(), _handler, null);
                        break;
                    case R.id.ion_get_user_info_success:
                        // Snapshot taken before setUser replaces the stored user, filtered the
                        // same way, so its size can be compared with the new list.
                        List<HashMap<String, String>> ccs_before = ((IonRewards)getApplication()).userPaymentMethods();
                        if (quickPayEntityId != 0) {
                            List<HashMap<String, String>> ccs_quickpay = new ArrayList<>();
                            for (HashMap<String, String> card : ccs_before) {
                                String entityId = card.get("entity-id");
                                if (entityId == null || !quickPayEntityId.equals(new Integer(entityId))) {
                                    continue;
                                }
                                ccs_quickpay.add(card);
                            }
                            ccs_before = ccs_quickpay;
                        } else {
                            List<HashMap<String, String>> filtered = new ArrayList<>();
                            for (HashMap<String, String> card : ccs_before) {
                                String entityId = card.get("entity-id");
                                if (entityId != null && !new Integer(entityId).equals(0)) {
                                    continue;
                                }
                                filtered.add(card);
                            }
                            ccs_before = filtered;
                        }
                        ((IonRewards)getApplication()).setUser(msg.getData().getString("user"));
                        ccs = ((IonRewards)getApplication()).userPaymentMethods();
                        if (quickPayEntityId != 0) {
                            List<HashMap<String, String>> ccs_quickpay = new ArrayList<>();
                            for (HashMap<String, String> card : ccs) {
                                String entityId = card.get("entity-id");
                                if (entityId == null || !quickPayEntityId.equals(new Integer(entityId))) {
                                    continue;
                                }
                                ccs_quickpay.add(card);
                            }
                            ccs = ccs_quickpay;
                        } else {
                            List<HashMap<String, String>> filtered = new ArrayList<>();
                            for (HashMap<String, String> card : ccs) {
                                String entityId = card.get("entity-id");
                                if (entityId != null && !new Integer(entityId).equals(0)) {
                                    continue;
                                }
                                filtered.add(card);
                            }
                            ccs = filtered;
                        }

                        creditCardAdapter.setCreditCards(ccs);
                        // A card counts as new when no earlier card has both the same account-id
                        // and identifier. Example: before [A,B], after [A,B,C]. A and B stop the
                        // inner loop on a match, while C mismatches at j=0 and at j=1, the last
                        // index, so C is picked. With an empty earlier list the inner loop never
                        // runs and nothing is picked.
                        if (ccs.size() > ccs_before.size()) {
                            HashMap<String, String> card_added = null;
                            for (int i = 0; i < ccs.size(); i++) {
                                HashMap<String, String> current = ccs.get(i);
                                int j = 0;
                                while (j < ccs_before.size() && (!ccs.get(i).get("account-id").equals(ccs_before.get(j).get("account-id"))
                                        || !ccs.get(i).get("identifier").equals(ccs_before.get(j).get("identifier")))) {
                                    if (j == ccs_before.size() - 1) {
                                        card_added = ccs.get(i);
                                    }
                                    j++;
                                }
                                if (card_added != null) {
                                    break;
                                }
                            }
                            // In QuickPay mode, any growth of the list means the card was added,
                            // so the screen closes and the return skips the rest of this case.
                            if(quickPayEntityId != null && !quickPayEntityId.equals(0)) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                onBackPressed();
                                return;
                            } else if (card_added != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                final HashMap<String, String> newCard = card_added;
                                new MaterialDialog.Builder(context)
                                        .content("Make this card your default payment card?")
                                        .positiveText("Yes")
                                        .negativeText("No")
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog materialDialog) {
                                                makeDefault(newCard.get("account-id"));
                                            }
                                        })
                                        .show();
                            }
                        }
                        creditCardAdapter.notifyDataSetChanged();
                        // Checks whether any listed card has "default" set to "true".
                        boolean card_default = false;
                        for (HashMap<String, String> cc : ccs) {
                            if (cc.get("default").equals("true")) {
                                card_default = true;
                                break;
                            }
                        }

                        if (ccs.size() >= 1) {
                            findViewById(R.id.add_card_layout).setVisibility(View.GONE);
                            findViewById(R.id.skipButton).setVisibility(View.GONE);
                        } else if (ccs.size() < 1) {
                            findViewById(R.id.add_card_layout).setVisibility(View.VISIBLE);
                            if (fromSignup) {
                                findViewById(R.id.skipButton).setVisibility(View.VISIBLE);
                            }
                        }

                        // The add action is offered below 8 cards in normal mode, or in QuickPay
                        // mode only while no card exists. In that case the stored menu is passed
                        // to onCreateOptionsMenu, which inflates only if invalidated is true.
                        // Otherwise the menu is rebuilt without the add item, and invalidated is
                        // set so a later drop below the limit inflates again. Example: reaching 8
                        // cards removes the item, and deleting one brings it back.
                        if (ccs.size() < 8 && (quickPayEntityId == 0 || ccs.size() < 1)) {
                            if (ccs.size() < 8 || (quickPayEntityId != 0 && ccs.size() < 1)) {
                                onCreateOptionsMenu(menu);
                            }
                        } else {
                            invalidateOptionsMenu();
                            invalidated = true;
                        }

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // In normal mode, when no listed card is default, the first one is made
                        // default. That starts another refresh, which then finds a default.
                        if (!card_default && ccs.size() > 0 && (quickPayEntityId == null || quickPayEntityId.equals(0))) {
                            makeDefault(ccs.get(0).get("account-id"));
                        }
                        // The PIN offer appears only when the first card has just appeared, user
                        // info holds no "PIN", and isSprint() is true. Saving a PIN fills "PIN"
                        // through pinSet, so the offer is not repeated.
                        if (ccs.size() == 1 && ccs_before.size() == 0 && ((IonRewards)getApplication()).getUserInfo().get("PIN") == null && ((IonRewards)getApplication()).isSprint()) {
                            materialDialog = new MaterialDialog.Builder(context)
                                    .title("Add PIN")
                                    .content("Do you want to add a PIN?")
                                    .positiveText("Yes")
                                    .negativeText("No")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Closes the question and opens a non-cancelable PIN
                                            // entry dialog in its place.
                                            dialog.dismiss();
                                            materialDialog.dismiss();
                                            materialDialog = new MaterialDialog.Builder(context)
                                                    .title("Enter a PIN")
                                                    .customView(R.layout.pin, false)
                                                    .positiveText("OK")
                                                    .negativeText("Cancel")
                                                    .cancelable(false)
                                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Clears any half-entered PIN so a later entry
                                                            // starts from the first step.
                                                            _pinString = null;
                                                            if (fromSignup) {
                                                                next(null);
                                                            }
                                                        }
                                                    })
                                                    .dismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            // Any dismissal of the PIN dialog, whether saved or
                                                            // cancelled, continues signup to the main screen.
                                                            if (fromSignup) {
                                                                next(null);
                                                            }
                                                        }
                                                    }).show();
                                            materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialog) {
                                                    // Focuses the PIN field and raises the keyboard once
                                                    // the dialog is on screen.
                                                    final EditText pin = (EditText) materialDialog.findViewById(R.id.pin);
                                                    pin.requestFocus();
                                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(pin, InputMethodManager.SHOW_IMPLICIT);
                                                    View positive = materialDialog.getActionButton(DialogAction.POSITIVE);
                                                    // Two-step entry. The first press accepts a trimmed
                                                    // value of at least 4 characters and asks for
                                                    // confirmation. The second press compares the two.
                                                    // Example: "1234" then "1234" saves the PIN, while
                                                    // "1234" then "1243" clears the first entry and
                                                    // starts over.
                                                    positive.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            final EditText pin = (EditText) materialDialog.findViewById(R.id.pin);
                                                            if (_pinString == null) {
                                                                if (pin.getText().toString().trim().length() >= 4) {
                                                                    _pinString = pin.getText().toString().trim();
                                                                    materialDialog.setTitle("Confirm PIN");
                                                                    pin.setText("");
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "PIN must be at least 4 digits", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                if (_pinString.equals(pin.getText().toString().trim())) {
                                                                    // The server's reply arrives as ion_user_pin, which
                                                                    // calls pinSet while _pinString still holds the
                                                                    // value.
                                                                    setPin(_pinString);

                                                                    materialDialog.dismiss();
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "PINs did not match", Toast.LENGTH_SHORT).show();
                                                                    _pinString = null;
                                                                    materialDialog.setTitle("Re-enter PIN");
                                                                    pin.setText("");
                                                                }
                                                            }
                                                        }
                                                    });
                                                    View negative = materialDialog.getActionButton(DialogAction.NEGATIVE);
                                                    negative.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Clearing _pinString makes the next opening of the
                                                            // dialog start with a first entry.
                                                            _pinString = null;
                                                            materialDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                // Any exception from dismissing is ignored, so
                                                // signup can still continue below.
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                            }
                                            if (fromSignup) {
                                                next(null);
                                            }
                                        }
                                    })
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling the question also continues signup.
                                            if (fromSignup) {
                                                next(null);
                                            }
                                        }
                                    })
                                    .show();
                        } else if ((ccs.size() == 1 && ccs_before.size() == 0) || (ccs.size() == 1 && ccs_before.size() == 1)) {
                            if (((IonRewards)getApplication()).approvedPaymentMethod() == null || ((IonRewards)getApplication()).approvedPaymentMethod() != 1) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                if (firstRefreshedUser == null || firstRefreshedUser == 0) {
                                    firstRefreshedUser = System.currentTimeMillis();
                                }
                                if ((System.currentTimeMillis() - firstRefreshedUser) < 30000) {
                                    // Loop if not already approved
                                    progressDialog = ProgressDialog.show(context, "Loading...", null);
                                    _restService.ionGetUserInfo(context, _handler, null);
                                }
                            }
                        }
                        break;
                    case R.id.ion_get_user_history_success:
                        // Reply to next(). The history is parsed, then the main screen replaces
                        // the whole task and receives this activity's intent extras.
                        String userTransactions = msg.getData().getString("transactions", "");
                        Gson gson = new Gson();
                        TransactionDetail[] trans = gson.fromJson(userTransactions, TransactionDetail[].class);
                        List<TransactionDetail>   transactions = Arrays.asList(trans);
                        int transactionsCount = transactions.size();

                        Intent mainIntent = new Intent(CreditCardActivity.this, MainActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mainIntent.putExtras(getIntent().getExtras());
                        startActivity(mainIntent);
                        break;
                    case R.id.ion_user_pin:
                        try {
                            // pinSet records the confirmed PIN locally, then user info is
                            // refreshed. Exceptions here are ignored.
                            pinSet();
                            _restService.ionGetUserInfo(getApplicationContext(), _handler, null);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        ((IonRewards) getApplication()).setCurrentHandler(_handler);
    }

    @Override
    protected void initAfterBind() {
        // Runs once the service is bound, so _restService is usable from here on.
        _restService.setDeviceId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Inflation happens only while the card limit allows adding and invalidated is true. The
        // same limit is checked in the refresh handler.
        if (((ccs.size() < 8 && (quickPayEntityId == 0))
                || ((quickPayEntityId != 0) && ccs.size() < 1))
                && invalidated) {
            this.getMenuInflater().inflate(R.menu.add_item_menu, m);
            menu = m;
            invalidated = false;
            return true;
        } else {
            // The menu is still stored so a later direct call can inflate into it.
            menu = m;
            return super.onCreateOptionsMenu(m);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onCreate, this starts the splash screen without finishing or stopping the rest of
        // onResume.
        if(((IonRewards)getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public void next(View v) {
        // Used as a click handler and from the PIN dialogs. It requests one page of history, and
        // its reply in the handler opens the main screen.
        _restService.ionGetUserHistory(this, _handler, 1, 1);
    }

    public void addButtonPressed(View v) {
        // The scanner must return expiry, CVV and a numeric-only postal code, since all of them
        // are sent when adding the card.
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, true);

        // MY_SCAN_REQUEST_CODE is arbitrary and is only used within this activity.
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    public void deleteCard(String id) {
        // The dialog stays open until the ion_delete_card reply leads to a user-info refresh,
        // whose success case dismisses it.
        progressDialog = ProgressDialog.show(this, null, "Deleting card...", true);
        _restService.deleteCard(getApplicationContext(), _handler, id);
    }

    public void makeDefault(String id) {
        // The dialog stays open until the ion_make_default reply leads to a refresh, whose success
        // case dismisses it.
        progressDialog = ProgressDialog.show(this, null, "Setting default...", true);
        _restService.makeDefault(getApplicationContext(), _handler, id);
    }

    public void setPin(String pin) {
        // The reply arrives as ion_user_pin, which calls pinSet and refreshes user info.
        _restService.addOrDeletePin(getApplicationContext(), _handler, pin);
    }

    public void pinSet() {
        // Acts only while a confirmed PIN is held. It copies the PIN into the local user info so
        // the PIN offer condition sees it, then clears the field.
        if (_pinString != null) {
            ((IonRewards)getApplication()).getUserInfo().put("PIN", _pinString);
            _pinString = null;
            Toast.makeText(this, "PIN Set", Toast.LENGTH_SHORT).show();
        }
    }
}
