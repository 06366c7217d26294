/*
 * Drives the gift card checkout screen inside its host activity: it picks one of four panels (add
 * a card, verify identity, enter PIN, or enter an amount), lets the user type a dollar amount,
 * apply reward units with a slider in a bottom sheet, choose the card to charge, and then hands
 * the purchase to the activity. toggleToCorrectLayout chooses the panel; the PIN panel leads into
 * toggleEnterCheckoutLayout, which wires the amount field, slider, sheet and pay button. Typed
 * text, previously held gift card value, the slider's units and the minimum are kept in fields
 * that readjustYouPayText and bottomSheetAndPayVisible combine into the "you pay" figure and the
 * slider's range. The amount is kept in dollars in ionsAmount and in reward units (1000 per
 * dollar) in ions, and changeIonsAmount keeps the two in step.
 */
package com.brinevan.ion.fragments;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.CreditCardActivity;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.GiftCardPurchaseActivity;
import com.brinevan.ion.activities.TrustMeActivity;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.PaymentBrandEnum;
import com.brinevan.ion.utilities.UtilFuncs;

import io.card.payment.CardType;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GiftCardPriceFragment extends BaseFragment {

	/**
	 * Tags the fragment with its type for the shared base fragment code.
	 */
	public GiftCardPriceFragment () {
		type =  FragmentTypeEnum.START_CHECKOUT_FRAGMENT;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view and the sheet control must be assigned before toggleToCorrectLayout runs,
		// since every panel method looks its widgets up through startCheckoutView.
		startCheckoutView = inflater.inflate(R.layout.giftcard_price_layout, container, false);

		bottomSheetControl = startCheckoutView.findViewById(R.id.bottom_sheet_control_button);

		// The host is assumed to be a GiftCardPriceActivity; the cast throws for any other host.
		currentActivity = (GiftCardPriceActivity) getActivity();
		toggleToCorrectLayout();

		return startCheckoutView;
	}

	private BottomSheetBehavior bottomSheetBehavior;

	private View startCheckoutView;
	private View bottomSheetControl;
	private GiftCardPriceActivity currentActivity;
	private View price_layout;
	/**
	 * Reward units currently applied; always ionsAmount times 1000, truncated, as set by
	 * changeIonsAmount.
	 */
	private boolean rewardsPanelOpen;
	int ions = 0;
	RadioButton currentButton;
	public List<HashMap<String, String>> cards;
	/**
	 * Re-entry guard shared by the amount watcher, which sets it false while it rewrites its own
	 * text, and by the one-step slider's touch handler, which sets it false for 250 ms.
	 */
	public boolean changeable = true;
	/**
	 * Last formatted text written to the amount field; the watcher skips any text equal to it, so
	 * its own setText does not reformat again.
	 */
	private String current = "";
	/**
	 * Set whenever the slider moves; bottomSheetCollapsed refreshes the labels only when it is set
	 * and then clears it.
	 */
	private boolean changed = false;
	private ImageView bottomSheetControlImage;
	/**
	 * Becomes true on the first entry into the checkout panel so the begin-checkout analytics
	 * event is logged once per fragment.
	 */
	public boolean checkoutToggled = false;
	SeekBar ionSeekBar;
	Button checkoutButton;
	EditText totalText;
	EditText input;
	TextView youPayText;
	/**
	 * Dollar value of gift cards the user already holds for this card; it is subtracted from the
	 * typed total both for "you pay" and for the slider's ceiling.
	 */
	Double previousamount = 0.0;
	Double customAmount;
	Location location;
	/**
	 * Minimum purchase in dollars; toggleEnterCheckoutLayout sets it to 0.0 when there is none,
	 * and the amount watcher and readjustYouPayText unbox it, so it must be set before typing
	 * starts.
	 */
	Double minValue;
	TextView maxText;
	Integer ticks;
	/**
	 * Dollars covered by rewards; see ions for the same amount in units.
	 */
	private Double ionsAmount = 0.0;
	boolean isQuickPay = false;
	/**
	 * Ensures getUserSuccess writes the "available" label only on its first call.
	 */
	boolean rewardsTextSet = false;

	/**
	 * True when the user holds more reward value than the amount due, so the slider's top is the
	 * exact amount due and is not rounded to a whole dollar.
	 */
	boolean payableInIons = false;

	/**
	 * Sets up the rewards slider, its "max" shortcut and labels; it does nothing if the view has
	 * not been created yet. Calling it again replaces the listeners.
	 */
	public void getUserSuccess() {
		if(startCheckoutView == null) return;

		maxText = (TextView) startCheckoutView.findViewById(R.id.max_text);

		// Rounds the balance down to whole dollars of units, e.g. 4321 units gives 4000.
		ticks = (((IonRewards) this.currentActivity.getApplication()).getUserIons().intValue() / 1000) * 1000;

		ionSeekBar = (SeekBar) startCheckoutView.findViewById(R.id.ions_slider);

		if(ticks > 1) {
			maxText.setVisibility(View.VISIBLE);
		}

		ionSeekBar.setMax(ticks);

		// Keeps an old position from lying past the new top after the balance shrinks.
		if(ionSeekBar.getProgress() > ticks) ionSeekBar.setProgress(0);

		if(!rewardsTextSet) {
			setRewardsAvailableText();
			rewardsTextSet = true;
		}

		ionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				changed = true;

				// The max label takes the highlight color only when the slider is at its top and
				// the app is not the Sprint build.
				if(ionSeekBar.getProgress() == ionSeekBar.getMax()) {
					if(!((IonRewards) currentActivity.getApplication()).isSprint()) {
						maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.RewardsMaxedColor));
					} else {
						maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));
					}
				} else {
					maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));
				}

				seekBar.playSoundEffect(android.view.SoundEffectConstants.CLICK);
				// At the top with payableInIons, progress is divided as a double so cents count,
				// e.g. 12340 gives 12.34; otherwise integer division keeps whole dollars, e.g.
				// 2600 gives 2.0.
				if(payableInIons && ionSeekBar.getProgress() == ionSeekBar.getMax()) {
					changeIonsAmount(((double) progress/1000));
				} else {
					changeIonsAmount(new Double(progress/1000));
				}
				// Labels follow the donor setting: currency only, e.g. "$3.00 … Applied", or count
				// plus currency, e.g. "3,000 … Applied ($3.00)" for 3000 units.
				if(ions > 0) {
					TextView applyText = ((TextView) startCheckoutView.findViewById(R.id.apply_text));

					if(UtilFuncs.isDonorRewards()) {
						applyText.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(ions)/1000) + " " + GiftCardPriceFragment.this.getString(R.string.RewardsName) + " Applied");
					} else {
						applyText.setText(DecimalFormat.getNumberInstance().format(ions) + " " + GiftCardPriceFragment.this.getString(R.string.RewardsName) + " Applied (" + DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(ions) / 1000) + ")");
					}

					startCheckoutView.findViewById(R.id.ions_applied_layout).setVisibility(View.VISIBLE);
					((TextView) startCheckoutView.findViewById(R.id.ions_applied)).setText("(" + DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(ions) / 1000) + ")");
				} else {
					((TextView) startCheckoutView.findViewById(R.id.ions_applied)).setText("($0.00)");
					((TextView) startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + GiftCardPriceFragment.this.getString(R.string.RewardsName));
					// With nothing applied the panel falls back to showing the available balance.
					setRewardsAvailableText();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(ionSeekBar.getProgress() == ionSeekBar.getMax()) {
					if(!((IonRewards) currentActivity.getApplication()).isSprint()) {
						maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.RewardsMaxedColor));
					} else {
						maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));
					}
				}

				int progress = ionSeekBar.getProgress();
				// Snaps a released thumb down to a whole thousand, e.g. 2600 to 2000, except at
				// the exact top when rewards cover the whole amount, where cents must stay.
				if(progress%1000 != 0 && !(payableInIons && ionSeekBar.getProgress() == ionSeekBar.getMax())) {
					ionSeekBar.setProgress((progress/1000)*1000);
				}
			}
		});


		maxText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Animates the thumb to the top over time proportional to the distance left: from
				// 3000 of 4000 (0.75) the run takes 200 ms, from 0 it takes 800 ms.
				ValueAnimator anim = ValueAnimator.ofInt(ionSeekBar.getProgress(), ionSeekBar.getMax());

				long duration = 800;
				if (ionSeekBar.getProgress() > 0) {
					double relativeValue = new Double(ionSeekBar.getProgress()) / new Double(ionSeekBar.getMax());
					duration = new Double((1.0 - relativeValue) * 800).intValue();

					anim.setDuration(duration);
				} else
					anim.setDuration(duration);

				if(!((IonRewards) currentActivity.getApplication()).isSprint()) {
					maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.PrimaryColor));
				}


				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// Each animation frame sets progress, so onProgressChanged runs and the
						// applied amount and labels follow the thumb.
						int animProgress = (Integer) valueAnimator.getAnimatedValue();
						ionSeekBar.setProgress(animProgress);
					}
				});
				anim.start();
			}
		});

		// For a one-step slider a touch flips between 0 and 1 instead of dragging, and further
		// touches are ignored for 250 ms so one tap does not flip twice.
		if(ticks == 1) {
			ionSeekBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if(changeable) {
						int progress = ionSeekBar.getProgress();

						if(ionSeekBar.getProgress() == 0)
							ionSeekBar.setProgress(1);
						else
							ionSeekBar.setProgress(0);

						changeable = false;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								changeable = true;
							}
						}, 250);
					}

					// Consuming the touch keeps the slider from also handling it as a drag.
					return true;

				}
			});

			ionSeekBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = ionSeekBar.getProgress();

					if(ionSeekBar.getProgress() == 0)
						ionSeekBar.setProgress(1);
					else
						ionSeekBar.setProgress(0);
				}
			});

		}
	}

	/**
	 * Shows which card will be charged and, when a choice exists, offers a way to change it; it
	 * reads cards.get(0), so the list must hold at least one entry and the default should already
	 * be first.
	 */
	public void settupCard() {
		HashMap<String, String> card = cards.get(0);
		final TextView name = (TextView) startCheckoutView.findViewById(R.id.card_type_name);
		final TextView change = (TextView) startCheckoutView.findViewById(R.id.change_button);

		if(card != null) {
			// Shows the card name and the last five characters of its identifier.
			name.setText(card.get("name") + " " + card.get("identifier").substring(card.get("identifier").length() - 5) + " card will be charged.");

			Gson gson = new Gson();
			PaymentBrandEnum brand = gson.fromJson(card.get("payment-brand"), PaymentBrandEnum.class);

			if(card.get("payment-brand") != null && (card.get("name") == null || card.get("name").equals(""))) {
				// With a brand but no name, the brand label is mapped through card.io's CardType
				// to a display name and the full identifier is shown.
				name.setText(CardType.fromString(brand.label()).name + " " + card.get("identifier") + " card will be charged.");
			}
		}


		if(cards.size() > 1) {
			change.setVisibility(View.VISIBLE);
			change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Builds one dialog row per card, the name plus the identifier's last six
					// characters; a card without an identifier gets an empty row so positions
					// still match list indexes.
					String[] items = new String[cards.size()];

					for(int i = 0; i < cards.size(); i++) {
						if(cards.get(i).get("identifier") != null) {
							// A name matching a PaymentBrandEnum constant is title-cased; valueOf
							// gives UNKNOWN for any other name, and a missing name is no brand.
							boolean isPaymentBrand = cards.get(i).get("name") != null && PaymentBrandEnum.valueOf(cards.get(i).get("name")) != PaymentBrandEnum.UNKNOWN;

							if(isPaymentBrand) {
								items[i] = UtilFuncs.toTitleCase(cards.get(i).get("name")) + " " + cards.get(i).get("identifier").substring(cards.get(i).get("identifier").length() - 6);
							} else {
								items[i] = cards.get(i).get("name") + " " + cards.get(i).get("identifier").substring(cards.get(i).get("identifier").length() - 6);
							}
						} else {
							items[i] = "";
						}
					}

					// The list opens with row 0 checked, which is the default card after
					// moveDefaultToFirstIndex.
					new AlertDialog.Builder(currentActivity, R.style.SwitchStyle).setTitle("Choose New Default Payment Card").setSingleChoiceItems(items, 0, null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The checked row's index is the index into cards, since items was
							// built in the same order.
							int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
							changeDefaultCard(selectedPosition);
						}
					}).show();
				}
			});
		} else {
			// With a single card in quick pay, "change" sends the user to the activity's card
			// screen instead of a dialog.
			if(isQuickPay) {
				change.setVisibility(View.VISIBLE);
				change.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						currentActivity.goToEntityCreditCardActivity();
					}
				});
			} else {
				change.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Moves the first card whose "default" entry equals "true" to index 0 so settupCard and the
	 * chooser treat it as current; each card is expected to carry a "default" entry, and nothing
	 * moves with zero or one card.
	 */
	public void moveDefaultToFirstIndex() {
		if(cards.size() > 1) {
			for(int i = 0; i < cards.size(); i++) {
				if(cards.get(i).get("default").equals("true")) {
					HashMap<String, String> defaultCard = cards.get(i);
					cards.remove(i);
					cards.add(0, defaultCard);
					break;
				}
			}
		}
	}

	/**
	 * Builds the amount-entry panel: it fixes the minimum and previous value for the kind of
	 * purchase, wires the amount field, keyboard, slider, bottom sheet and pay button, then sets
	 * up the card line.
	 */
	public void toggleEnterCheckoutLayout() {
		if (!checkoutToggled) {
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
			GiftCardPriceActivity activity = (GiftCardPriceActivity) this.getActivity();
			Bundle bundle = activity.getDefaultReportingBundle();
			firebaseAnalytics.logEvent(getString(R.string.EVENT_GIFTCARD_CHECKOUT_BEGIN), bundle);
		}
		checkoutToggled = true;

		startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.VISIBLE);

		// Parsed early because the first branch below depends on it.
		if(currentActivity.getLocationString() != null) {
			Gson gson = new Gson();
			location = gson.fromJson(currentActivity.getLocationString(), Location.class);
		}
		((TextView) startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + getString(R.string.RewardsName));

		TextView previousAmountText = ((TextView)startCheckoutView.findViewById(R.id.giftcard_amount));

		// Four cases set minValue and previous value: a store location for oneself, a purchase for
		// a contact (connectionID), a gift card id for oneself, or neither (quick pay), where the
		// minimum is 0.0 and no previous value is shown.
		if(location != null && currentActivity.connectionID == null) {
			// The location's first gift card id is the one looked up for the held value and the
			// minimum.
			previousamount = ((IonRewards) currentActivity.getApplication()).getPreviousGiftcardValue(location.getGiftCardIdList().get(0));
			// Values under a tenth of a cent count as none and hide the previous-value row.
			if(previousamount == null || previousamount < 0.001) {
				startCheckoutView.findViewById(R.id.previous_giftcard_layout).setVisibility(View.GONE);
			} else {
				previousAmountText.setText("(" + DecimalFormat.getCurrencyInstance(Locale.US).format(previousamount) + ")");
			}

			minValue = ((IonRewards) currentActivity.getApplication()).getGiftCard(location.getGiftCardIdList().get(0)).getMinValue();
			if(minValue != null) {
				((TextView)startCheckoutView.findViewById(R.id.min_text)).setText(DecimalFormat.getCurrencyInstance(Locale.US).format(minValue) + " Minimum");
			} else {
				// As for a direct card below: no minimum is shown and 0.0 stands for it.
				minValue = 0.0;
				startCheckoutView.findViewById(R.id.min_text).setVisibility(View.GONE);
			}
		} else if(currentActivity.connectionID != null) {
			// A gift for someone else never subtracts the user's own held value, so that row is
			// hidden and previousamount keeps its prior value.
			startCheckoutView.findViewById(R.id.previous_giftcard_layout).setVisibility(View.GONE);

			try {
				minValue = ((IonRewards) currentActivity.getApplication()).getGiftCard(new Integer(currentActivity.giftcardId)).getMinValue();
				((TextView)startCheckoutView.findViewById(R.id.min_text)).setText(DecimalFormat.getCurrencyInstance(Locale.US).format(minValue) + " Minimum");
			} catch (Exception e) {
				// Without the card or its minimum, 0.0 stands for the minimum the typed amount is
				// checked against.
				minValue = 0.0;
				startCheckoutView.findViewById(R.id.min_text).setVisibility(View.GONE);
			}
		} else if(currentActivity.giftcardId != null) {
			previousamount = ((IonRewards) currentActivity.getApplication()).getPreviousGiftcardValue(new Integer(currentActivity.giftcardId));
			// This branch unboxes previousamount without a null check, so the lookup must return a
			// number here.
			if(previousamount <= 0) {
				startCheckoutView.findViewById(R.id.previous_giftcard_layout).setVisibility(View.GONE);
			} else {
				previousAmountText.setText("(" + DecimalFormat.getCurrencyInstance(Locale.US).format(previousamount) + ")");
			}

			minValue = ((IonRewards) currentActivity.getApplication()).getGiftCard(new Integer(currentActivity.giftcardId)).getMinValue();
			TextView minText = ((TextView) startCheckoutView.findViewById(R.id.min_text));
			if(minValue != null) {
				minText.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(minValue) + " Minimum");
			} else {
				minValue = 0.0;
				minText.setVisibility(View.GONE);
			}
		} else {
			minValue = 0.0;

			startCheckoutView.findViewById(R.id.min_text).setVisibility(View.GONE);
			startCheckoutView.findViewById(R.id.previous_giftcard_layout).setVisibility(View.GONE);
		}

		totalText =  (EditText) startCheckoutView.findViewById(R.id.amount_text);
		totalText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (changeable) {

					if(!s.toString().equals(current)) {
						changeable = false;
						// Every digit is read as cents: typing 1, 2, 3, 4 leaves "1234" after
						// stripping "$", "," and ".", which becomes 12.34 and is shown as
						// "$12.34".
						String cleanString = s.toString().replaceAll("[$,.]", "");
						double parsed = 0.0;
						// Digits are entered as cents
						if(cleanString != null && !cleanString.equals("") && !cleanString.equals(" ")) {
							parsed = Double.parseDouble(cleanString) / 100;
						}

						String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(parsed);

						// current is stored before setText so the nested watcher call sees equal
						// text and returns at once.
						current = formatted;
						totalText.setText(formatted);
						totalText.setSelection(formatted.length());

						readjustYouPayText();
						// Once the amount reaches the minimum for one's own purchase the sheet and
						// pay button appear; bottomSheetAndPayVisible also resets the slider to
						// zero on each such keystroke.
						if(parsed >= minValue && currentActivity.connectionID == null) {
							bottomSheetAndPayVisible(true);
						}

						changeable = true;
					}

				}
			}
		});

		totalText.requestFocus();

		InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(GiftCardPriceActivity.INPUT_METHOD_SERVICE);
		// Forces the keyboard open so the user can type immediately.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		totalText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(currentActivity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(totalText.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		// Tapping the field starts over: the amount goes to "$0.00" and the sheet and pay button
		// hide until the minimum is reached again.
		totalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bottomSheetAndPayVisible(false);

				double parsed = Double.parseDouble("0.0");
				String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed/100));

				current = formatted;
				totalText.setText(formatted);
				totalText.setSelection(formatted.length());

				readjustYouPayText();

				changeable = true;
			}
		});

		youPayText = (TextView) startCheckoutView.findViewById(R.id.you_payed_text);

		price_layout = startCheckoutView.findViewById(R.id.price_layout);
		price_layout.animate().alpha(1.0f).setDuration(1333).setListener(null);

		Gson gson = new Gson();
		// Parsed again from the activity's location text; when that text is null, Gson gives null,
		// so location stays null for the non-location flows.
		location = gson.fromJson(currentActivity.getLocationString(), Location.class);

		ionSeekBar = (SeekBar) startCheckoutView.findViewById(R.id.ions_slider);
		bottomSheetControlImage = (ImageView) startCheckoutView.findViewById(R.id.bottom_sheet_control_image);

		// A purchase for a payee charges only that entity's payment method; otherwise the user's
		// own cards are offered.
		if (currentActivity.payee != null) {
			cards = new ArrayList<>();
			cards.add(((IonRewards) currentActivity.getApplication()).getEntityPaymentMethod(new Integer(currentActivity.payee.get("entity-id"))));
		} else {
			cards = ((IonRewards) currentActivity.getApplication()).userPaymentMethodsWithoutEntity();
		}

		Drawable thumb = getResources().getDrawable(R.drawable.thumb_drawable);
		ionSeekBar.setThumb(thumb);

		// The slider is set up only with at least 1000 units (one dollar) and outside the
		// Shop2Give build; otherwise it stays disabled.
		if(((IonRewards) currentActivity.getApplication()).getUserIons().intValue() >= 1000 && !UtilFuncs.isShop2Give()) {
			getUserSuccess();
		} else {
			ionSeekBar.setEnabled(false);
		}

		//Not for other recipients
		if(currentActivity.connectionID == null) {
			// The bottom sheet and its callbacks exist only when buying for oneself.
			bottomSheetBehavior = BottomSheetBehavior.from(startCheckoutView.findViewById(R.id.design_bottom_sheet));

			bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onStateChanged(@NonNull View bottomSheet, int newState) {
					// The pay button hides whenever the sheet is open or moving and comes back
					// only when it settles collapsed.
					switch (newState) {
						case BottomSheetBehavior.STATE_HIDDEN:
							Log.e("Bottom Sheet Behaviour", "STATE_HIDDEN");
							break;
						case BottomSheetBehavior.STATE_EXPANDED: {
							if (checkoutButton != null) {
								checkoutButton.setVisibility(View.GONE);
							}

							bottomSheetExpanded();
							break;
						}
						case BottomSheetBehavior.STATE_COLLAPSED:
							if (checkoutButton != null) {
								checkoutButton.setVisibility(View.VISIBLE);
							}
							bottomSheetCollapsed();
							break;
						case BottomSheetBehavior.STATE_DRAGGING:
							if (checkoutButton != null) {
								checkoutButton.setVisibility(View.GONE);

							}
							break;
						case BottomSheetBehavior.STATE_SETTLING:
							if (checkoutButton != null) {
								checkoutButton.setVisibility(View.GONE);

							}
							Log.e("Bottom Sheet Behaviour", "STATE_SETTLING");
							break;
					}
				}

				@Override
				public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				}
			});

			// The control acts only from a settled state, so taps while dragging or settling do
			// nothing.
			bottomSheetControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//Collapse
					if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					}
					//Expand
					else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			});
		}

		// The sheet and pay button start hidden and appear when the typed amount reaches the
		// minimum.
		bottomSheetAndPayVisible(false);

		currentButton = ((RadioButton)startCheckoutView.findViewById(R.id.no_tip));

		RadioGroup tipGroup = (RadioGroup) startCheckoutView.findViewById(R.id.tip_group);

		checkoutButton = (Button) startCheckoutView.findViewById(R.id.next_button);
		checkoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!(totalText.getText() == null ||
						totalText.getText().toString().equals("") ||
						totalText.getText().toString().equals("enter total"))) {

					// Removes "$" and "," from the formatted text, so "$1,234.56" parses as
					// 1234.56.
					Double enteredAmount = new Double(totalText.getText().toString().replaceAll("[$,]", ""));

					// The minimum is enforced only when positive; below it a dialog explains and
					// nothing is bought.
					if(minValue != null && minValue > 0 && (minValue > enteredAmount)) {

						final String formattedMin = DecimalFormat.getCurrencyInstance(Locale.US).format(minValue);

						currentActivity.materialDialog = new MaterialDialog.Builder(currentActivity)
								.title(formattedMin + " Minimum")
								.content("Less than Minimum for Gift Card.")
								.positiveText("OK")
								.build();

						currentActivity.materialDialog.show();
					} else {
						final double total = new Double(totalText.getText().toString().replaceAll("[$,]", ""));

						// If held gift cards for this location already cover the total, the user
						// is offered the purchase screen for existing cards and this checkout
						// stops.
						if(location != null && total <= ((IonRewards) currentActivity.getApplication()).getPreviousGiftcardValue(location.getGiftCardIdList().get(0))) {

							currentActivity.materialDialog = new MaterialDialog.Builder(currentActivity)
									.content("You already have gift cards to cover this amount.")
									.positiveText("Ok")
									.callback(new MaterialDialog.ButtonCallback() {
										@Override
										public void onPositive(MaterialDialog dialog) {
											Intent intent = new Intent(currentActivity.getApplicationContext(), GiftCardPurchaseActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											// Passes the gift card id and flags telling the
											// purchase screen that it was opened from checkout for
											// an existing purchase.
											intent.putExtra("giftCard-Id", (Serializable) location.getGiftCardIdList().get(0));
											intent.putExtra("existingPurchaseFromCheckout", true);
											intent.putExtra("existingPurchase", true);

											startActivity(intent);
										}


									})
									.build();

							currentActivity.materialDialog.show();
							return;
						} else if(location != null) {
							// With "don't show again" saved, the purchase goes straight to the
							// activity with the typed dollars and applied units; otherwise a
							// confirmation dialog runs first.
							if(((IonRewards) currentActivity.getApplication()).getDontShowConfirmationAgain()) {
								currentActivity.purchaseGiftcard(new Double(totalText.getText().toString().replaceAll("[$,]", "")), ions);
							} else {
								currentActivity.materialDialog = new MaterialDialog.Builder(currentActivity)
										.customView(R.layout.dont_show_again_layout, false)
										.positiveText("Confirm")
										.negativeText("Cancel")
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
												CheckBox dontShowAgain = (CheckBox) currentActivity.materialDialog.findViewById(R.id.dont_show_again_check);

												// Ticking the box saves the setting, so later
												// checkouts skip this dialog.
												if(dontShowAgain.isChecked()) {
													((IonRewards) currentActivity.getApplication()).setDontShowConfirmationAgain(true);
												}

												currentActivity.materialDialog.dismiss();

												currentActivity.purchaseGiftcard(new Double(totalText.getText().toString().replaceAll("[$,]", "")), ions);
											}
										})
										.build();

								// The warning text is filled when the dialog shows, so it carries
								// the "you pay" figure current at that moment.
								currentActivity.materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialogInterface) {
										((TextView) currentActivity.materialDialog.findViewById(R.id.warning_text)).setText("Purchase " + location.getName() + " eGift Card for " + youPayText.getText().toString() + "?\nAll eGift Card sales are final and non-refundable.");
									}
								});

								currentActivity.materialDialog.show();
							}
						} else if(currentActivity.connectionID != null) {
							//This is the "buy a gift card for someone else workflow"
							if(((IonRewards) currentActivity.getApplication()).getDontShowConfirmationAgain()) {
								// The gift-for-someone-else flow passes only the dollar amount,
								// with no reward units.
								currentActivity.purchaceGiftcardForFriend(new Double(totalText.getText().toString().replaceAll("[$,]", "")));
							} else {
								currentActivity.materialDialog = new MaterialDialog.Builder(currentActivity)
										.customView(R.layout.dont_show_again_layout, false)
										.positiveText("Confirm")
										.negativeText("Cancel")
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
												CheckBox dontShowAgain = (CheckBox) currentActivity.materialDialog.findViewById(R.id.dont_show_again_check);

												if(dontShowAgain.isChecked()) {
													((IonRewards) currentActivity.getApplication()).setDontShowConfirmationAgain(true);
												}

												currentActivity.materialDialog.dismiss();

												currentActivity.purchaceGiftcardForFriend(new Double(totalText.getText().toString().replaceAll("[$,]", "")));
											}
										})
										.build();

								currentActivity.materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialogInterface) {
										((TextView) currentActivity.materialDialog.findViewById(R.id.warning_text)).setText("Purchase " + ((IonRewards) currentActivity.getApplication()).getGiftCard(new Integer(currentActivity.giftcardId)).getBrand() + " eGift Card for " + youPayText.getText().toString() + "?\nAll eGift Card sales are final and non-refundable.");
									}


								});

								currentActivity.materialDialog.show();
							}

						} else if(currentActivity.giftcardId != null) {
							if(((IonRewards) currentActivity.getApplication()).getDontShowConfirmationAgain()) {
								currentActivity.purchaseGiftcard(new Double(totalText.getText().toString().replaceAll("[$,]", "")), ions);
							} else {
								currentActivity.materialDialog = new MaterialDialog.Builder(currentActivity)
										.customView(R.layout.dont_show_again_layout, false)
										.positiveText("Confirm")
										.negativeText("Cancel")
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
												CheckBox dontShowAgain = (CheckBox) currentActivity.materialDialog.findViewById(R.id.dont_show_again_check);

												if(dontShowAgain.isChecked()) {
													((IonRewards) currentActivity.getApplication()).setDontShowConfirmationAgain(true);
												}

												currentActivity.materialDialog.dismiss();

												currentActivity.purchaseGiftcard(new Double(totalText.getText().toString().replaceAll("[$,]", "")), ions);
											}
										})
										.build();

								currentActivity.materialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialogInterface) {
										((TextView) currentActivity.materialDialog.findViewById(R.id.warning_text)).setText("Purchase " + ((IonRewards) currentActivity.getApplication()).getGiftCard(new Integer(currentActivity.giftcardId)).getBrand() + " eGift Card for " + youPayText.getText().toString() + "?\nAll eGift Card sales are final and non-refundable.");
									}


								});

								currentActivity.materialDialog.show();
							}

						} else {
							// No location, contact or gift card id means quick pay with the typed
							// amount and applied units.
							currentActivity.quickpay(new Double(totalText.getText().toString().replaceAll("[$,]", "")), ions);
						}

					}
				} else {
					// An empty field or the placeholder text asks the user for an amount instead.
					currentActivity.materialDialog = new MaterialDialog.Builder(currentActivity)
							.title("Checkout Amount Required")
							.content("Please enter a checkout amount to continue.")
							.positiveText("OK")
							.build();

					currentActivity.materialDialog.show();
				}
			}

		});

		// The tip choices stay hidden; the no-tip button above is kept as currentButton.
		startCheckoutView.findViewById(R.id.tip_select_layout).setVisibility(View.GONE);
		((TextView) startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + getString(R.string.RewardsName));

		// Card setup needs at least one card, so quick pay with no cards skips it.
		if(!isQuickPay || cards.size() > 0) {
			moveDefaultToFirstIndex();
			settupCard();
		}
	}

	/**
	 * Shows the PIN panel and opens the keyboard; each keystroke is compared with the user's
	 * stored PIN.
	 */
	public void togglePinLayout() {
		startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.VISIBLE);
		startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.GONE);

		final EditText pinText = (EditText) startCheckoutView.findViewById(R.id.pin);
		final TextView invalidPin = (TextView) startCheckoutView.findViewById(R.id.invalid_pin_text);

		pinText.requestFocus();

		InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(GiftCardPriceActivity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		pinText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				HashMap<String, String> user = ((IonRewards) currentActivity.getApplication()).getUserInfo();
				invalidPin.setVisibility(View.GONE);

				// A full match hides the keyboard, records the entry time that
				// toggleToCorrectLayout checks, and moves straight to the checkout panel.
				if(s.length() == user.get("PIN").length() && user.get("PIN").equals(s.toString())) {
					InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(GiftCardPriceActivity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pinText.getWindowToken(), 0);
					((IonRewards)currentActivity.getApplication()).setLastPinEnteredTime(System.currentTimeMillis());
					toggleEnterCheckoutLayout();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		pinText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing done shows the invalid message only; a correct PIN never reaches this
				// point because the watcher has already switched panels. Returning false lets the
				// keyboard handle the action too.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					invalidPin.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
	}

	/**
	 * Shows the identity-verification panel; a tap starts verification and the activity gets its
	 * result under trustMeResult.
	 */
	public void toggleNoTrustMeLayout() {
		// If every flag (verified, phone, selfie and approved payment method all equal to 1)
		// already passes, the activity is told to wait for verification to complete; the panel is
		// shown in either case.
		if(((IonRewards) getActivity().getApplication()).isVerified()
				&& ((IonRewards) getActivity().getApplication()).phone_verified() != null
				&& ((IonRewards) getActivity().getApplication()).phone_verified() == 1
				&& ((IonRewards) getActivity().getApplication()).selfieStatus() != null
				&& ((IonRewards) getActivity().getApplication()).selfieStatus() == 1
				&& ((IonRewards) getActivity().getApplication()).approvedPaymentMethod() != null
				&& ((IonRewards) getActivity().getApplication()).approvedPaymentMethod() == 1) {
			this.currentActivity.waitingForTrustMeComplete();
		}

		startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.VISIBLE);
		startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.GONE);

		startCheckoutView.findViewById(R.id.no_trust_me_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currentActivity, TrustMeActivity.class);
				currentActivity.startActivityForResult(intent, GiftCardPriceActivity.trustMeResult);
			}

		});
	}

	/**
	 * Shows the no-card panel; a tap opens card entry and the activity gets its result under
	 * paymentMethodResult.
	 */
	public void toggleNoCardLayout() {
		startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.VISIBLE);
		startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.GONE);
		startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.GONE);

		startCheckoutView.findViewById(R.id.no_payment_cards_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(currentActivity, CreditCardActivity.class);
				currentActivity.startActivityForResult(intent, GiftCardPriceActivity.paymentMethodResult);
			}

		});
	}

	/**
	 * Writes the "available" label either as a count, e.g. "2,500 … Available", or, for the DE,
	 * Sprint and donor variants, as dollars at 1000 units per dollar, e.g. "$2.50 … Available".
	 */
	public void setRewardsAvailableText() {
		((IonRewards) currentActivity.getApplication()).getUserIons();

		if(!currentActivity.isDeRewards() && !currentActivity.isSprint() && !UtilFuncs.isDonorRewards()) {
			TextView amount = (TextView) startCheckoutView.findViewById(R.id.rewards_applied_text);

			amount.setText(DecimalFormat.getNumberInstance().format(((IonRewards) currentActivity.getApplication()).getUserIons()) + " " + currentActivity.getString(R.string.RewardsName) + " Available");
			amount.setVisibility(View.VISIBLE);
		} else {
			TextView amount = (TextView) startCheckoutView.findViewById(R.id.rewards_applied_text);

			amount.setText(DecimalFormat.getCurrencyInstance().format(new Double(((IonRewards) currentActivity.getApplication()).getUserIons().intValue()) / 1000) + " " + currentActivity.getString(R.string.RewardsName) + " Available");
			amount.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Asks the activity to make the chosen account the default, then swaps the "default" flags
	 * between index 0 and the choice; the list order changes only on the next
	 * moveDefaultToFirstIndex.
	 */
	public void changeDefaultCard(int position) {
		currentActivity.changeDefaultCard(cards.get(position).get("account-id"));
		cards.get(0).put("default", "false");
		cards.get(position).put("default", "true");
	}

	/**
	 * Picks the panel in a fixed order: no card when there is no payee and no saved card, then
	 * verification if the user is not trusted, then PIN if one is set and the last entry was over
	 * five minutes ago (300000 ms), otherwise the checkout panel.
	 */
	public void toggleToCorrectLayout() {
		if(currentActivity == null) {
			currentActivity = ((GiftCardPriceActivity) getActivity());
		}

		if(currentActivity.payee == null && ((IonRewards) currentActivity.getApplication()).userPaymentMethodsWithoutEntity().size() == 0) {
			toggleNoCardLayout();
		} else if(!((IonRewards) currentActivity.getApplication()).isUserTrusted()) {
			toggleNoTrustMeLayout();
		} else if(((IonRewards) currentActivity.getApplication()).getUserInfo().get("PIN") != null
				&& !((IonRewards) currentActivity.getApplication()).getUserInfo().get("PIN").equals("") && System.currentTimeMillis() - ((IonRewards) currentActivity.getApplication()).getLastPinEnteredTime() > 5*60*1000) {
			togglePinLayout();
		} else {
			toggleEnterCheckoutLayout();
		}
	}

	/**
	 * Runs when the sheet settles collapsed: fades the price back in, re-enables paging, refreshes
	 * labels and "you pay" if the slider moved, and gives input back to the amount field and pay
	 * button.
	 */
	public void bottomSheetCollapsed() {
		price_layout.clearAnimation();
		currentActivity.pagingEnabled(true);
		price_layout.animate().alpha(1.0f).setDuration(333).setListener(null);

		if(changed) {
			if(ions > 0) {
				TextView applyText = ((TextView) startCheckoutView.findViewById(R.id.apply_text));

				if(UtilFuncs.isDonorRewards()) {
					applyText.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(ions) / 1000) + " " + getString(R.string.RewardsName) + " Applied");
				} else {
					applyText.setText(DecimalFormat.getNumberInstance().format(ions) + " " + getString(R.string.RewardsName) + " Applied (" + DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(ions) / 1000) + ")");
				}
			} else {
				((TextView) startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + getString(R.string.RewardsName));
				setRewardsAvailableText();
			}

			readjustYouPayText();
			changed = false;
		}

		totalText.setEnabled(true);
		totalText.setClickable(true);
		totalText.setFocusable(true);
		totalText.setFocusableInTouchMode(true);
		totalText.requestFocus();
		checkoutButton.setEnabled(true);
		bottomSheetControlImage.setImageDrawable(ContextCompat.getDrawable(currentActivity, R.drawable.ic_keyboard_arrow_up_white_36dp));
	}

	/**
	 * Runs when the sheet settles open: dims the price area, stops paging and locks the amount
	 * field and pay button so the amount cannot change while rewards are being chosen.
	 */
	public void bottomSheetExpanded() {
		price_layout.clearAnimation();
		currentActivity.pagingEnabled(false);
		price_layout.animate().alpha(0.1f).setDuration(333).setListener(null);
		bottomSheetControlImage.setImageDrawable(ContextCompat.getDrawable(currentActivity, R.drawable.ic_keyboard_arrow_down_white_36dp));
		
		
		totalText.setEnabled(false);
		totalText.setClickable(false);
		totalText.setFocusable(false);
		checkoutButton.setEnabled(false);
	}
	
	/**
	 * "You pay" is typed minus held value minus rewards, floored at zero: $50.00 typed, $10.00
	 * held and $5.00 applied shows $35.00.
	 */
	private void readjustYouPayText() {
		double typedAmount = new Double(totalText.getText().toString().replaceAll("[$,]", ""));
		double payedAmount = (typedAmount - previousamount) - ionsAmount;
		
		if(payedAmount > 0.0) {
			youPayText.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(payedAmount));
		} else {
			youPayText.setText(DecimalFormat.getCurrencyInstance(Locale.US).format(0.0));
		}
		
		// For a contact purchase, which has no bottom sheet, the pay button appears once the
		// amount reaches the minimum.
		if(typedAmount >= minValue && currentActivity.connectionID != null) {
			startCheckoutView.findViewById(R.id.next_button).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Showing sets the slider's top from the amount due and the balance, then resets applied
	 * rewards to zero; hiding removes the sheet and pay button.
	 */
	private void bottomSheetAndPayVisible(boolean visible) {
		if(visible) {
			if(!(UtilFuncs.isShop2Give())) {
				startCheckoutView.findViewById(R.id.design_bottom_sheet).setVisibility(View.VISIBLE);
			}

			startCheckoutView.findViewById(R.id.next_button).setVisibility(View.VISIBLE);

			// Amount due after held value, in dollars, e.g. $12.34 typed with nothing held gives
			// 12.34.
			double maxPayableInIons = ((new Double(totalText.getText().toString().replaceAll("[$,]", ""))*100) - ((previousamount)*100))/100;
			Double availableIons = new Double(((IonRewards) currentActivity.getApplication()).getUserIons().intValue()) / 1000;

			//Total is cheaper than ions and the user has ions to spare
			if(availableIons > maxPayableInIons) {
				int maxIons = new Double(maxPayableInIons * 1000).intValue();

				payableInIons = true;
				ionSeekBar.setMax(maxIons);
			} else {
				payableInIons = false;
				// Otherwise the top is whole dollars of balance, e.g. 7500 units gives 7.0 and a
				// top of 7000.
				ionSeekBar.setMax(availableIons.intValue()*1000);
			}

			ionSeekBar.setProgress(0);
			changeIonsAmount(0.0);
			setRewardsAvailableText();
		} else {
			startCheckoutView.findViewById(R.id.design_bottom_sheet).setVisibility(View.GONE);
			startCheckoutView.findViewById(R.id.next_button).setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the dollar amount and its unit count, e.g. 2.5 gives 2500.
	 */
	private void changeIonsAmount(Double amount) {
		ionsAmount = amount;
		ions = new Double(ionsAmount * 1000).intValue();
	}

	/**
	 * Null until onCreateView has run.
	 */
	public View getStartCheckoutView() {
		return startCheckoutView;
	}

    public boolean isQuickPay() {
        return isQuickPay;
    }

    /**
     * Read when the checkout panel is built and by the card setup, so it should be set before
     * those run.
     */
    public void setQuickPay(boolean isQuickPay) {
        this.isQuickPay = isQuickPay;
    }
}
