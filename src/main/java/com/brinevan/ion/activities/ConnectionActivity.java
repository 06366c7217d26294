/*
 * Shows one friend connection's details in a list, seeded from a JSON copy passed in the launching
 * intent and then refreshed from the server. onCreate parses any passed copy, binds RestService
 * and installs a handler. Once the bind_service_success message reaches that handler,
 * initAfterBind requests the connection by id, and the get_connection reply is parsed and handed
 * to display, which sets the title and rebuilds the adapter. A reply that cannot be parsed is
 * requested once more before the screen gives up. Public methods start the gift card flow or show
 * prompts for a payment card, the TrustMe process or a plain message.
 */
package com.brinevan.ion.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.ConnectionActivityListAdapter;
import com.brinevan.ion.models.UserConnection;
import com.brinevan.ion.services.RestService;

public class ConnectionActivity extends IonBaseActivity {
    private Bundle extras;
    /**
     * Server id of the connection. It is 0 when the intent carries no connectionId, and it is sent
     * as a decimal string in requests and extras, so 42 becomes "42".
     */
    private int connectionId;
    private UserConnection userConnection;
    private Gson gson;
    private ConnectionActivityListAdapter connectionActivityListAdapter;
    /**
     * One-shot retry flag. The first unparseable get_connection reply sends a second request and
     * clears it, so a second failure closes the screen instead of looping.
     */
    private boolean retry = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        gson = new Gson();
        context = this;

        // An empty Bundle lets the lookups below fall back to their defaults instead of
        // dereferencing null.
        if (extras == null) {
            extras = new Bundle();
        }
        connectionId = extras.getInt("connectionId", 0);
        String userConnectionString = extras.getString("userConnection", null);
        if (userConnectionString != null) {
            // A malformed JSON copy is ignored, which leaves userConnection null, so display does
            // nothing until the server reply arrives.
            try {
                userConnection = gson.fromJson(userConnectionString, UserConnection.class);
            } catch (Exception e) {

            }
        }

        setContentView(R.layout.header_and_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((IonRewards) getApplication()).getUserIons();
        findViewById(R.id.header).setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // bindService returns before the service-connection callback runs on the main thread, so
        // the handler created next is in place before the bind result is delivered.
        _restServiceBound = this.getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
        initBeforeBind();
        // Draws the intent's copy at once if there is one; display is a no-op while userConnection
        // is null.
        display();
    }

    @Override
    protected void initBeforeBind() {

        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message goes through the shared handling before the cases for this screen.
                handleDefaultMessages(msg);
                switch (msg.what) {
                    case R.id.get_connection:
                        try {
                            if (progressDialog != null) progressDialog.dismiss();
                            userConnection = gson.fromJson(msg.getData().getString("response"), UserConnection.class);
                        } catch (Exception e) {
                            // Example: the first failure sends getConnection again and sets retry
                            // to false; a second failure shows a toast and backs out.
                            if (retry) {
                                _restService.getConnection(context, _handler, new Integer(connectionId).toString());
                                retry = false;
                            } else {
                                Toast.makeText(context, "Failed to load friend", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                            // Leaves the case without calling display, so the previous content
                            // stays on screen.
                            break;
                        }

                        display();
                        break;
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                    default:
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
     * Passes the id as a string under "connection-Id", not under the int key this screen reads.
     */
    public void goToGiveCard() {
        closeKeyboard();
        Intent intent = new Intent(this, SelectGiftCardActivity.class);
        intent.putExtra("connection-Id", new Integer(connectionId).toString());
        startActivity(intent);
    }

    /**
     * Shows a payment card prompt when the application's payment methods are null or empty.
     * Otherwise it asks whether to start the TrustMe process, with the wording chosen by
     * isRewards. Any open dialog is dismissed first, so materialDialog holds only one dialog.
     */
    public void unTrustedNotification() {
        if (materialDialog != null) materialDialog.dismiss();
        if (((IonRewards) getApplication()).userPaymentMethods() == null || ((IonRewards) getApplication()).userPaymentMethods().size() == 0) {
            materialDialog = new MaterialDialog.Builder(context)
                    .title("No Linked Payment Card")
                    .content("Add a credit/debit card?")
                    .positiveText("Yes")
                    .negativeText("No")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(context, CreditCardActivity.class);
                            startActivity(intent);
                        }
                    })
                    .build();
            materialDialog.show();
        } else {
            if (isRewards())
                materialDialog = new MaterialDialog.Builder(context)
                        .content("To send eGift Cards to your ION friends, complete the TrustMe process. Would you like to complete the process now?")
                        .negativeText("No")
                        .positiveText("Yes")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent intent = new Intent(context, TrustMeActivity.class);
                                startActivity(intent);
                            }
                        }).build();
            else
                materialDialog = new MaterialDialog.Builder(context)
                        .content("To send eGift Cards to your friends, complete the TrustMe process. Would you like to complete the process now?")
                        .negativeText("No")
                        .positiveText("Yes")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent intent = new Intent(context, TrustMeActivity.class);
                                startActivity(intent);
                            }
                        }).build();
            materialDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the user to SplashActivity when there is no application or no cached user info.
        // NEW_TASK with CLEAR_TASK clears the back stack, so going back cannot reach this screen.
        if (getApplication() == null || ((IonRewards) getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Replaces any open dialog with a single OK dialog that shows the message.
     */
    public void notifyUser(String message) {
        if (materialDialog != null) materialDialog.dismiss();
        materialDialog = new MaterialDialog.Builder(this)
                .content(message)
                .positiveText("OK")
                .build();
        materialDialog.show();

    }

    @Override
    protected void initAfterBind() {
        // Called from the bind_service_success case, so the request goes out only after the bind
        // has been reported. The reply comes back to _handler as get_connection.
        _restService.getConnection(this, _handler, new Integer(connectionId).toString());
    }

    private void display() {
        if (userConnection != null) {
            // The title is the name up to the first space: "Ann Lee" gives "Ann", and a single
            // word is used whole.
            int space = userConnection.getUserName2().indexOf(" ");
            if (space == -1) {
                setTitle(userConnection.getUserName2());
            } else {
                setTitle(userConnection.getUserName2().substring(0, space));
            }
            ListView listView = (ListView) findViewById(R.id.list);
            // A new adapter is built on every call, so each server refresh replaces the list
            // content.
            connectionActivityListAdapter = new ConnectionActivityListAdapter(this, userConnection);
            listView.setAdapter(connectionActivityListAdapter);
        }
    }

}
