/*
 * Shows the instructions and terms text of one gift card, looked up in the application by the int
 * extra giftCard_Id. The Up arrow behaves as Back, and on resume the user is sent to
 * SplashActivity in a new, cleared task when no user info is loaded.
 */
package com.brinevan.ion.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.GiftCard;

public class GiftCardInfoActivity extends LocationControlBaseActivity {


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_info_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            extras = new Bundle();
        }
        Toolbar toolbar = ((Toolbar) findViewById(R.id.tool_bar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Info");

        // A missing extra yields 0, which is passed to getGiftCard as it is.
        int cardId = extras.getInt("giftCard_Id");
        // AQuery is used here only to set the text of the two TextViews.
        AQuery aq = new AQuery(this);
        TextView instructions = (TextView)findViewById(R.id.instructions);
        TextView terms = (TextView) findViewById(R.id.terms);
        GiftCard currentCard = ((IonRewards) getApplication()).getGiftCard(cardId);

        aq.id(instructions).text(currentCard.getInstructions());
        aq.id(terms).text(currentCard.getTerms());



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Without user info the task is cleared and restarted at SplashActivity, so Back cannot
        // return to this screen.
        if (getApplication() == null || ((IonRewards) getApplication()).getUserInfo() == null) {
            Intent mainIntent = new Intent(GiftCardInfoActivity.this, SplashActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
    }


}
