/*
 * Shows and edits the auto-spend setting held by the application object, and fills the title and
 * explanatory texts according to the vendor the app runs as. The switch starts from isAutospend
 * and writes every toggle straight back through setAutoSpend, with no separate save step.
 */
package com.brinevan.ion.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;

public class RewardsOptionsActivity extends LocationControlBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewards_options_layout);
		// Keeps the screen in portrait, either way up, following the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		/*
		 * autospend is boolean.
		 */
		autospendSwitch = (Switch) findViewById(R.id.auto_spend_switch);
		boolean currentSpendSetting = ((IonRewards) getApplication()).isAutospend();
		// The switch is set before its listener is attached, so restoring the stored value does
		// not write it back.
		autospendSwitch.setChecked(currentSpendSetting);
		autospendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((IonRewards) getApplication()).setAutoSpend(isChecked);
			}

		});
		setRewardsInHeader();
		setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		/*
		 * set the layout (-body) of the activity with a vendor-specific descriptor for
		 * usability purpose.
		 */
		if (((IonRewards) getApplication()).isSprint() || isDeRewards() || isyhs()) {
			setTitle(getString(R.string.RewardsName));
			((TextView) findViewById(R.id.auto_spend_text)).setText("Auto-Use Rewards");

			String text = "ON setting automatically applies your available " + getString(R.string.RewardsName) +
				" at each checkout. The amount used against the purchase will appear on your credit card statement and on your digital receipt.";

			SpannableString viewable = new SpannableString(text);
			((TextView) findViewById(R.id.on_text)).setText(viewable);
			((TextView) findViewById(R.id.on_text)).setShadowLayer(1, 2, 2, getResources().getColor(R.color.lightest_grey));
			text = "OFF setting lets you build your " + getString(R.string.RewardsName) + " account and use it whenever you want during any mobile checkout.";
			viewable = new SpannableString(text);
			((TextView) findViewById(R.id.off_text)).setText(viewable);
			((TextView) findViewById(R.id.off_text)).setShadowLayer(1, 2, 2, getResources().getColor(R.color.lightest_grey));
			((TextView) findViewById(R.id.help_text)).setShadowLayer(1, 2, 2, getResources().getColor(R.color.lightest_grey));
		} else if(((IonRewards) getApplication()).getPartner() != null && ((IonRewards) getApplication()).getPartner().toLowerCase().equals("gm")) {
			// Reached only when the partner is non-null and lowercases to the tested literal, so
			// any casing of that code matches.
			String s = "ON setting automatically applies your available ION Rewards Cash at each checkout. The amount used against the purchase will appear on your credit card statement and on your digital receipt.";
			SpannableString viewable = new SpannableString(s);
			((TextView) findViewById(R.id.on_text)).setText(viewable);
			s = "OFF setting lets you build your ION Rewards Cash account and use it whenever you want during any mobile checkout.";
			viewable = new SpannableString(s);
			((TextView) findViewById(R.id.off_text)).setText(viewable);
		} else {
			// Fixed title used when neither vendor check nor the partner check applies.
			setTitle("Rewards Spend Options");

			String text = "ON setting automatically applies your available ION Rewards at each checkout. The amount used against the purchase will appear on your credit card statement and on your digital receipt.";
			SpannableString viewable = new SpannableString(text);
			((TextView) findViewById(R.id.on_text)).setText(viewable);
			text = "OFF setting lets you build your ION Rewards account and use it whenever you want during any mobile checkout.";
			viewable = new SpannableString(text);
			((TextView) findViewById(R.id.off_text)).setText(viewable);
		}
	}

	Switch	autospendSwitch;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The toolbar's up arrow is treated as a back press.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
