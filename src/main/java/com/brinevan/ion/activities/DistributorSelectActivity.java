/*
 * Lists distributors, each a title and a URL, and opens the chosen one in WebViewActivity. A list
 * cached in the application is shown at once; if there is none, a loading dialog is shown instead.
 * In either case the service is bound and fetchDEDistributors is requested on
 * bind_service_success. The distributor_list_fetched case then rebuilds the adapter from the
 * application's list, not from the message.
 */
package com.brinevan.ion.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.DistributorSelectAdapter;
import com.brinevan.ion.models.TitleAndURL;
import com.brinevan.ion.services.RestService;

public class DistributorSelectActivity extends IonBaseActivity {
    /**
     * Declared here, so it hides the inherited context field; onCreate sets only this one.
     */
    private Activity context;
    ListView listView;
    DistributorSelectAdapter distributorSelectAdapter;
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        context = this;

        setContentView(R.layout.header_and_list);
        listView = (ListView) findViewById(R.id.list);
        if (((IonRewards) getApplication()).getTitleAndURLs() != null) {
            distributorSelectAdapter = new DistributorSelectAdapter(((IonRewards) getApplication()).getTitleAndURLs(), context);
            listView.setAdapter(distributorSelectAdapter);
        } else
            progressDialog = ProgressDialog.show(context, "Loading", null);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Select Distributor");

        setRewardsInHeader();

        _restServiceBound = this.getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);
        // Here initBeforeBind comes after bindService. The connection callback runs later on the
        // main thread, after the handler exists.
        initBeforeBind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (android.R.id.home):
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void initBeforeBind() {
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleDefaultMessages(msg);
                switch (msg.what) {
                    case R.id.distributor_list_fetched:
                        if (progressDialog != null) progressDialog.dismiss();
                        // The adapter is built only when the application holds a list; otherwise
                        // the dialog just closes and the list stays as it was.
                        if (((IonRewards) getApplication()).getTitleAndURLs() != null) {
                            distributorSelectAdapter = new DistributorSelectAdapter(((IonRewards) getApplication()).getTitleAndURLs(), context);
                            listView.setAdapter(distributorSelectAdapter);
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
    protected void initAfterBind() {
        _restService.fetchDEDistributors(context, _handler);
    }


    public void distributorSelected(TitleAndURL distributor) {
        ((IonRewards) getApplication()).voidDePartner();
        final Intent intent = new Intent(this, WebViewActivity.class);
        // Passes the distributor's URL and title plus a distributor flag set to true as extras.
        intent.putExtra("url", distributor.getUrl());
        intent.putExtra("title", distributor.getTitle());
        intent.putExtra("distributor", true);
        startActivity(intent);
    }
}
