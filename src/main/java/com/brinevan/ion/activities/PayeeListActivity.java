/*
 * Shows the logged-in user's payees and opens GiftCardPriceActivity for the tapped row. With no
 * payees it goes straight there with position 0. If the application holds no user info, onCreate
 * and onResume both restart the app at SplashActivity with the task cleared.
 */
package com.brinevan.ion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.PayeeListAdapter;

import java.util.HashMap;
import java.util.List;

public class PayeeListActivity extends LocationControlBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a loaded user, the app restarts at SplashActivity with the task cleared, and no
        // layout is set. finish() spares onResume a second launch.
        if (getApplication() == null ||
                ((IonRewards)getApplication()).getUserInfo() == null) {
            Intent _i = new Intent(PayeeListActivity.this, SplashActivity.class);
            _i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(_i);
            finish();
        }
        else {
            setContentView(R.layout.list_layout);

            List<HashMap<String, String>> payees = ((IonRewards) getApplication()).getUserPayeeList();

            // A null or empty payee list skips the list and opens position 0 at once; this
            // activity is not finished, so it stays underneath.
            if (payees != null && payees.size() > 0) {
                ((IonRewards) getApplication()).getUserIons();

                TextView _balanceView = (TextView) findViewById(R.id.ion_balance);
                setRewardsInHeader();

                ListView _listView = (ListView) findViewById(R.id.listView);
                // The adapter receives only this activity; the tapped row index is passed on as
                // the position extra.
                _listView.setAdapter(new PayeeListAdapter(this));

                _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        goToSlider(position);
                    }
                });
            } else {
                goToSlider(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats onCreate's check each time the screen comes back, but without finish(), so this
        // instance is not finished here.
        if (getApplication() == null ||
                ((IonRewards)getApplication()).getUserInfo() == null) {
            Intent _i = new Intent(PayeeListActivity.this, SplashActivity.class);
            _i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(_i);
        }
    }

    /**
     * position is the tapped row, or 0 when there are no payees; "ions" is always sent as 0.
     */
    public void goToSlider(int position) {
        Intent _i = new Intent(this, GiftCardPriceActivity.class);
        _i.putExtra("position", position);
        _i.putExtra("ions", 0);
        startActivity(_i);
    }
}
