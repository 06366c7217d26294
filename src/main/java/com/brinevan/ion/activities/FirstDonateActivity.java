/*
 * Info screen about donating earned rewards to a nonprofit: tapping OK or anywhere on the layout
 * goes back, and going back stores the HasDonated flag as true in App_Prefs. On resume it sends
 * the user to SplashActivity in a fresh, cleared task if no user info is loaded.
 */
package com.brinevan.ion.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;

public class FirstDonateActivity extends LocationControlBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views use it.
        setTheme(R.style.InfoTheme);
        setContentView(R.layout.donate_info_layout);
        RelativeLayout currentLayout = (RelativeLayout) findViewById(R.id.info_layout);
        TextView donateText = (TextView)findViewById(R.id.donate_info_one);
        donateText.setText("Instantly donate the "+ getString(R.string.RewardsName)+" you earn from purchases to a local nonprofit that you select.");
        Button okButton = (Button)findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        currentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });




    }


    /**
     * commit writes the flag synchronously before the screen closes; both tap listeners and the
     * system Back end up here.
     */
    public void onBackPressed(){
        SharedPreferences pref = getSharedPreferences("App_Prefs",
                MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("HasDonated", true);
        edit.commit();
        super.onBackPressed();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Missing user info sends the user to SplashActivity, and the cleared task keeps Back from
        // returning to this screen.
        if(getApplication() == null || ((IonRewards) getApplication()).getUserInfo() == null ){
            Intent mainIntent = new Intent(FirstDonateActivity.this, SplashActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
    }

}
