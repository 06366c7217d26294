/*
 * Lets the user pick a friend to receive an eGift Card and shows the current reward balance above
 * the list. Connections cached in the application are shown at once, and an empty cache shows a
 * no-friends panel. When there is no cache at all, the screen binds to RestService and sends a
 * getConnections request; the reply is stored in the application and read back before the list is
 * built. Choosing a friend forwards both the gift card id and the connection id to
 * GiftcardMessageActivity.
 */
package com.brinevan.ion.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.ConnectionSelectAdapter;
import com.brinevan.ion.models.UserConnection;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.UtilFuncs;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class ConnectionListActivity extends IonBaseActivity {
    private Bundle extras;
    /**
     * The card to send. It defaults to 0 when the intent lacks giftcard-Id, and goToConnection
     * forwards it unchanged.
     */
    private int giftCardId;
    private Gson gson;
    List<UserConnection> userConnections;
    ConnectionSelectAdapter connectionSelectAdapter;
    ListView friendsList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        gson = new Gson();
        context = this;

        if (extras == null) {
            extras = new Bundle();
        }
        giftCardId = extras.getInt("giftcard-Id", 0);

        setContentView(R.layout.header_and_list_with_padding);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Send eGift Card");

        Integer userIons = ((IonRewards) getApplication()).getUserIons();
        TextView ionBalance = (TextView) findViewById(R.id.ion_balance);
        if (((IonRewards) getApplication()).isSprint()) {
            // The balance is shown in dollars. Integer division by 10 gives cents and dividing by
            // 100 gives dollars, so 12345 becomes 1234 cents and "$12.34"; the remainder of the
            // first division is dropped.
            int cents = userIons / 10;
            findViewById(R.id.ion_logo).setVisibility(View.GONE);
            ionBalance.setText("Rewards: $0.00");
            ionBalance.setText("Rewards: " + DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(cents).doubleValue() / 100));
        } else
            ionBalance.setText(DecimalFormat.getNumberInstance().format(userIons));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        userConnections = ((IonRewards) getApplication()).getActiveUserConnections();
        friendsList = (ListView) findViewById(R.id.list);
        // A null list means the connections have not been loaded, so they are fetched. An empty
        // list means they were loaded but there are no friends, so only the panel is shown.
        if (userConnections == null || userConnections.size() == 0) {
            if (userConnections == null) {
                // The handler is created before binding so that it exists when the bind result
                // arrives.
                initBeforeBind();
                _restServiceBound = this.getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
            } else {
                findViewById(R.id.no_friends_layout).setVisibility(View.VISIBLE);
                // When isIonRewards is true the panel keeps its layout text. Otherwise the message
                // differs by whether it mentions extra rewards from friends' spending.
                if (!UtilFuncs.isIonRewards()) {
                    if (UtilFuncs.isDonorRewards()) {
                        ((TextView) findViewById(R.id.no_friends_title)).setText("You have no friends yet.");
                        ((TextView) findViewById(R.id.no_friends_message)).setText(
                                "Enter an email or phone number to invite and connect with friends.\n\n" +
                                        "\u2022  Send or receive eGift Cards");
                    } else {
                        ((TextView) findViewById(R.id.no_friends_title)).setText("You have no friends yet.");
                        ((TextView) findViewById(R.id.no_friends_message)).setText(
                                "Enter an email or phone number to invite and connect with friends.\n\n" +
                                        "\u2022  Send or receive eGift Cards\n" +
                                        "\u2022  Get extra " + getString(R.string.RewardsName) + " whenever your friends spend.");
                    }
                }
            }
        } else {
            connectionSelectAdapter = new ConnectionSelectAdapter(this, userConnections);
            friendsList.setAdapter(connectionSelectAdapter);
        }

    }

    @Override
    protected void initBeforeBind() {

        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleDefaultMessages(msg);
                switch (msg.what) {
                    case R.id.get_connections:
                        if (progressDialog != null) progressDialog.dismiss();
                        // An empty response leaves the list unchanged. A non-empty one replaces
                        // the application's cached connections, and then the active subset is read
                        // back.
                        if (!msg.getData().getString("response").equals("")) {
                            ((IonRewards) getApplication()).setUserConnections(msg.getData().getString("response"));
                            userConnections = ((IonRewards) getApplication()).getActiveUserConnections();
                            // The list loaded but is empty, so the user is told and the screen
                            // closes because there is nobody to send to; break skips building an
                            // adapter.
                            if (userConnections != null && userConnections.size() == 0) {
                                if (isRewards())
                                    Toast.makeText(context, "You have no ION friends.", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, "You have no friends.", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                                break;
                            }
                            connectionSelectAdapter = new ConnectionSelectAdapter(context, userConnections);
                            friendsList.setAdapter(connectionSelectAdapter);
                        }

                        break;
                    case R.id.ion_get_user_info_success:
                        ((IonRewards) getApplication()).setUser(msg.getData().getString("user"));
                        break;
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getApplication() == null || ((IonRewards) getApplication()).getUserInfo() == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void initAfterBind() {
        // Fetches only when onCreate found no cached list. The progress dialog stays up until the
        // get_connections case dismisses it.
        if (userConnections == null) {
            progressDialog = ProgressDialog.show(this, null, "Loading...", true);
            _restService.getConnections(this, _handler);
        }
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

    public void goToConnection(int connectionId) {
        Intent intent = new Intent(this, GiftcardMessageActivity.class);
        // Both ids are sent as strings, so 7 and 42 become "7" and "42".
        intent.putExtra("giftcard-Id", new Integer(giftCardId).toString());
        intent.putExtra("connection-Id", new Integer(connectionId).toString());
        startActivity(intent);
    }


}
