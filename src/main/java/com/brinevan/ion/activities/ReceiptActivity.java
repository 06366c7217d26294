/*
 * Shows the receipt for one completed transaction, which arrives as JSON in the launching intent.
 * It fills labels for the store or donation recipient, rewards earned, tip, any gift-card portion,
 * value-anywhere units applied, the amount charged and the card used. onCreate sends the user to
 * the splash screen when no user info is loaded; otherwise it builds the screen, binds RestService
 * and installs the message handler through initBeforeBind. Two intent flags, fromCheckout and
 * fromGiftCard, decide whether back, the background tap and OK return to the previous screen or
 * open MainActivity.
 */
package com.brinevan.ion.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.AttributeEnum;
import com.brinevan.ion.models.TransactionAttribute;
import com.brinevan.ion.models.TransactionDetail;
import com.brinevan.ion.models.TransactionLedgerTypeEnum;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.UtilFuncs;

import java.text.DecimalFormat;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

public class ReceiptActivity extends IonBaseActivity
{
	/**
	 * Added to the paid side when working out the gift-card line; nothing in this class sets it to
	 * anything but 0.
	 */
	private double discountAmount = 0;
	
	/**
	 * Set from intent extras in onCreate; when either flag is true, back goes to MainActivity and
	 * the background tap does nothing.
	 */
	private boolean fromCheckout;
	private boolean fromGiftCard;

     TransactionDetail transactionDetail;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);

		// Without user info the receipt cannot be built, so the task is cleared and restarted at
		// the splash screen, and the else branch is skipped entirely.
		if (getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null)
		{
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
			finish();
		}
		else
		{
			setContentView(R.layout.receipt_screen);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

			context = this;
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.receipt_layout);
			Bundle extras = getIntent().getExtras();

			Gson gson = new Gson();
			// A missing "transaction" extra gives an empty string, which Gson turns into null, so
			// the null check below skips filling the receipt.
			transactionDetail = gson.fromJson(extras.getString("transaction", ""), TransactionDetail.class);

			fromCheckout = extras.getBoolean("isfromcheckout", false);
			fromGiftCard = extras.getBoolean("isfromgiftcard", false);

			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(!fromCheckout && !fromGiftCard)
					{
						onBackPressed();
					}
				}
			});
			// With no transaction detail, every label keeps its layout default, but the service is
			// still bound below.
			if(transactionDetail != null)
			{
				boolean isDonate = false;
				String fundname = "";
				if (isRewards() || UtilFuncs.isYHS() || UtilFuncs.isShop2Give())
				{
					// Finds the donation ledger entry; the first donation entry whose description
					// contains "Fund Id" wins, otherwise a later donation entry overwrites
					// fundname and the last one counts.
					for(int x = 0;x<transactionDetail.getTransactionLedgerList().size();x++)
					{
						if(transactionDetail.getTransactionLedgerList().get(x).getTransactionLedgerType().id() == TransactionLedgerTypeEnum.DONATION.id())
						{
							// The fund name sits between "To:" and "(F" in the donation description
							int start = transactionDetail.getTransactionLedgerList().get(x).getDescription().indexOf("To:") + 3;
							// The description must contain "(F" after "To:"; if it does not,
							// substring throws.
							int end = transactionDetail.getTransactionLedgerList().get(x).getDescription().indexOf("(F");
							fundname = transactionDetail.getTransactionLedgerList().get(x).getDescription().substring(start, end);
							isDonate = true;

							if(transactionDetail.getTransactionLedgerList().get(x).getDescription().contains("Fund Id"))
							{
								break;
							}
							else
							{
								continue;
							}
						}
					}
				}

				TextView locationName = (TextView) findViewById(R.id.location_name);
				if(!isDonate)
				{
					// Fallback order for the store name: the location, then the gift card's brand,
					// then the transaction description. A missing gift card id is null, so new
					// Integer throws and the description is used instead.
					if(transactionDetail.getLocation() != null && transactionDetail.getLocation().getName() != null)
					{
						locationName.setText("at " + transactionDetail.getLocation().getName());
					}
					else
					{
						String giftcardid = getGiftcardId();
						try
						{
							locationName.setText("at " + ((IonRewards) getApplication()).getGiftCard(new Integer(giftcardid).intValue()).getBrand());
						}
						catch(Exception e)
						{
							try
							{
								locationName.setText("at " + transactionDetail.getDescription());
							}
							catch (Exception e1)
							{
								locationName.setText("From ExampleCo");
							}

						}
					}
				}
				else
				{
					// Shop2Give donations keep the purchase location wording and change the
					// headline; other donations name the fund.
					if(UtilFuncs.isShop2Give())
					{
						if(transactionDetail.getLocation() != null && transactionDetail.getLocation().getName() != null)
						{
							locationName.setText("in your name for your purchase\nat " + transactionDetail.getLocation().getName());
						}
						else
						{
							String giftcardid = getGiftcardId();
							try
							{
								locationName.setText("in your name for your purchase\nat " + ((IonRewards) getApplication()).getGiftCard(new Integer(giftcardid).intValue()).getBrand());
							}
							catch (Exception e)
							{
								try
								{
									locationName.setText("in your name for your purchase\nat " + transactionDetail.getDescription());
								}
								catch (Exception e1)
								{
									locationName.setText("in your name for your purchase at  ExampleCo");
								}

							}
						}
						TextView earned = (TextView) findViewById(R.id.earned);
						earned.setText("Shop2Give will donate ");
					}
					else {
						TextView earned = (TextView) findViewById(R.id.earned);
						earned.setText("YOU'VE DONATED");
						locationName.setText("to" + fundname);
					}
				}
				AutofitTextView ionsRewarded = (AutofitTextView) findViewById(R.id.ions_rewarded);
				// The rewards format depends on the app variant: dollars with the rewards name,
				// dollars alone, or a unit count.
				if(((IonRewards)getApplication()).isSprint() || isDeRewards())
				{
					ionsRewarded.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getRewardsEarned()) + " " + getString(R.string.RewardsName));
				}
				else if(UtilFuncs.isShop2Give())
				{
					ionsRewarded.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getRewardsEarned()) );
				}
				else if(UtilFuncs.isIonRewards() || UtilFuncs.isYHS() || UtilFuncs.isEzrPAY() || UtilFuncs.isTeleNav())
				{
					// Rewards are stored in dollars and shown as units at 1000 per dollar, so 0.25
					// shows as "250".
					ionsRewarded.setText(DecimalFormat.getNumberInstance().format(transactionDetail.getRewardsEarned() * 1000) + " " + getString(R.string.RewardsName));

					// Donations in these variants also tint both borders of the top panel.
					if(isDonate)
					{
						findViewById(R.id.receipt_top_panel_top_border).setBackgroundColor(ContextCompat.getColor(context, R.color.donate_pink));
						findViewById(R.id.receipt_top_panel_bottom_border).setBackgroundColor(ContextCompat.getColor(context, R.color.donate_pink));
					}
				}
				else if(UtilFuncs.isDonorRewards())
				{
					ionsRewarded.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getRewardsEarned()));
				}
				else
				{
					ionsRewarded.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getRewardsEarned()) + " " + getString(R.string.RewardsName));
				}
				// The tip row is shown only when a gratuity is present and greater than 0.
				if(transactionDetail.getGratuity() != null && transactionDetail.getGratuity() > 0)
				{
					RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
					tipLayout.setVisibility(View.VISIBLE);
					TextView tip = (TextView) findViewById(R.id.tip_amount);
					tip.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getGratuity()));
				}
				// Shows a "previous gift card" line when the amount plus tip exceeds what the card
				// paid plus the value-anywhere units converted to dollars (divided by 1000). The
				// .001 keeps rounding noise from showing a zero line. Example: 20 + 2 against 15 +
				// 0 + 5000/1000 = 20 gives 21.999 > 20, so it is shown. No gratuity counts as 0.
				double gratuity = transactionDetail.getGratuity() != null ? transactionDetail.getGratuity() : 0;
				if(transactionDetail.getAmount() + gratuity - .001 > transactionDetail.getUserPaymentApplied() + discountAmount + transactionDetail.getUserValueAnywhereApplied() / 1000)
				{

					RelativeLayout giftCardLayout = (RelativeLayout) findViewById(R.id.previous_giftcard_layout);
					giftCardLayout.setVisibility(View.VISIBLE);

					TextView giftCardAmount = (TextView) findViewById(R.id.giftcard_amount);

					// Shows the same difference in parentheses; with the numbers above, 22 - 20
					// gives "($2.00)".
					giftCardAmount.setText("(" + DecimalFormat.getCurrencyInstance(Locale.US).format((transactionDetail.getAmount() + gratuity) - (transactionDetail.getUserValueAnywhereApplied() / 1000 + (transactionDetail.getUserPaymentApplied() + discountAmount))) + ")");
				}
				TextView subTotalAmount = (TextView) findViewById(R.id.subtotal_amount);
				TextView ionsSpent = (TextView) findViewById(R.id.ions_spent);
				TextView ionsDollars = (TextView) findViewById(R.id.ions_dollars);
				TextView totalAmount = (TextView) findViewById(R.id.total_amount);

				subTotalAmount.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getAmount()));

				// Rewards-spent label: the Sprint and DeRewards variants use a fixed label,
				// IonRewards shows the unit count, and the rest use the rewards name.
				if(((IonRewards)getApplication()).isSprint() || isDeRewards())
				{
					ionsSpent.setText("Rewards Applied.........................................................................................................");
				}
				else
				{
					if(UtilFuncs.isIonRewards())
					{
						ionsSpent.setText(DecimalFormat.getNumberInstance().format(transactionDetail.getUserValueAnywhereApplied()) + " IONs................................................................................................................");
					}
					else
					{
						ionsSpent.setText(getString(R.string.RewardsName) + " Applied.........................................................................................................");
					}
				}

				// Applied units are converted at 1000 per dollar, so 5000 shows as "($5.00)"; with
				// 0 or fewer applied, the whole row is hidden.
				if(transactionDetail.getUserValueAnywhereApplied() > 0)
				{
					ionsDollars.setText("(" + DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getUserValueAnywhereApplied() / 1000) + ")");
				}
				else
				{
					findViewById(R.id.ions_spent_layout).setVisibility(View.GONE);
				}
				// The total is what the user's own payment covered, not the transaction amount.
				totalAmount.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetail.getUserPaymentApplied()));
				String cardNumber = "Your Total";
				TextView ccNumber = (TextView) findViewById(R.id.payment_name);
				// Matches on the enum constant's name; if several attributes match, the last one
				// wins.
				for(TransactionAttribute a : transactionDetail.getTransactionAttributeList())
				{
					if(a.getAttribute().name().equals("PAYMENT_IDENTIFIER"))
						cardNumber = a.getValue();
				}
				// "Your Total" is used as a marker for no payment identifier, in which case the
				// line carries no card.
				if(!cardNumber.equals("Your Total"))
				{
					ccNumber.setText("Charged to [" + cardNumber + "].............................................................................................");
				}
				else
				{
					ccNumber.setText(cardNumber + ".............................................................................................................");
				}

				final TextView nextButton = (TextView) findViewById(R.id.next_button);
				nextButton.setText("OK");

				// After checkout, OK opens MainActivity; otherwise it acts as back, which itself
				// opens MainActivity for the gift-card flow.
				if(fromCheckout)
				{
					nextButton.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							Intent i = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(i);
						}
					});
				}
				else
				{
					nextButton.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							onBackPressed();
						}
					});
				}


			}
			// initBeforeBind runs right after the bind request and creates the handler that reacts
			// to bind_service_success.
			_restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);

			initBeforeBind();
		}
	}

	/**
	 * Returns the value of the first attribute whose id matches GIFT_CARD_ID, or null when there
	 * is none; callers parse it inside try blocks, so null falls through to their fallback text.
	 */
	private String getGiftcardId()
	{
		for(TransactionAttribute a : transactionDetail.getTransactionAttributeList())
		{
			if(a.getAttribute().id() == AttributeEnum.GIFT_CARD_ID.id().intValue())
			{
				return a.getValue();
			}
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	

	
	@Override
	public void onResume()
	{
		super.onResume();

		// Repeats the user-info check on every resume, but unlike onCreate it does not finish this
		// activity.
		if (getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null)
		{
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Receipts reached from checkout or a gift-card flow open MainActivity rather than
		// returning to the screen that launched them.
		if(fromCheckout || fromGiftCard)
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		else
		{
			super.onBackPressed();
		}
	}

	
	/**
	 * Nothing to load once the service is bound; the receipt is filled entirely from intent data.
	 */
	@Override
	protected void initAfterBind()
	{	
	}
	
	@Override
	protected void initBeforeBind()
	{

		
	    _handler = new Handler()
	    {
			@Override
			public void handleMessage(Message msg)
			{
				// Common messages go through the base class first, then this screen handles its
				// own ids.
				handleDefaultMessages(msg);
				
				switch (msg.what)
				{
					case R.id.bind_service_success:

						initAfterBind();
						break;
					// A promo result is forwarded to MainActivity with the message's bundle as
					// intent extras.
					case R.id.ion_location_promo_success:
						Bundle bundle = msg.getData();
						Intent intent = new Intent(ReceiptActivity.this, MainActivity.class);
						intent.putExtras(bundle);
			        	startActivity(intent);
						break;
				}
			}
		};
	}
}
