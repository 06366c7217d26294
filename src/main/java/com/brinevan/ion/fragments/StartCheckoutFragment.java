/*
 * Drives the checkout screen. It picks one of four panels: add a card, complete trust
 * verification, enter the PIN, or show the checkout code. On the checkout panel the user can apply
 * rewards with a slider, choose a tip and change the default payment card. onCreateView calls
 * toggleToCorrectLayout, and the checkout panel is built by toggleEnterCheckoutLayout, which calls
 * getUserSuccess, moveDefaultToFirstIndex and settupCard in turn. The chosen settings live in
 * fields that many listeners share: ions from the slider, the checked tip button and customAmount,
 * with changed recording that one of them was touched. When the bottom sheet collapses after a
 * change, or when the countdown started by startTimer ends, startCheckout asks the activity for a
 * new checkout; on collapse the old one is first cancelled by its code.
 */
package com.brinevan.ion.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.CreditCardActivity;
import com.brinevan.ion.activities.StartCheckoutActivity;
import com.brinevan.ion.activities.TrustMeActivity;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.PaymentBrandEnum;
import com.brinevan.ion.utilities.UtilFuncs;

import io.card.payment.CardType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

/**
 * Nearly every method reads startCheckoutView and currentActivity, so no public method here may be
 * called before onCreateView has run.
 */
public class StartCheckoutFragment extends  BaseFragment {

    /**
     * Root of the inflated layout; every panel and widget is looked up under it with findViewById.
     */
    public View startCheckoutView;
    private StartCheckoutActivity currentActivity;
    private TextView countDownText;
    /**
     * Code of the checkout now shown. bottomSheetCollapsed passes it to cancelCheckout before
     * replacing it, and the expanded sheet masks it with "---" on screen without changing this
     * field.
     */
    private String code;
    private BottomSheetBehavior bottomSheetBehavior;
    private View code_layout,bottomSheetControl;
    private ImageView bottomSheetControlImage;
    /**
     * Only one countdown runs at a time, because startTimer cancels this one before creating the
     * next.
     */
    private CountDownTimer timer;
    /**
     * Payment methods as string maps read through keys such as name, identifier, payment-brand,
     * default and account-id; after moveDefaultToFirstIndex the default card sits at index 0.
     */
    public List<HashMap<String,String>> cards;
    /**
     * Parsed in toggleEnterCheckoutLayout; its gratuity flag decides whether the tip row is shown
     * and which tip startCheckout sends.
     */
    Location location;
    SeekBar ionSeekBar;
    TextView maxText;
    /**
     * Slider maximum: the user's rewards rounded down to a whole thousand, so 4567 becomes 4000.
     */
    Integer ticks;
    /**
     * Tip field of the most recently built tip dialog; it is reassigned for each dialog, so the OK
     * callbacks and watchers read the latest one.
     */
    EditText input;
    /**
     * Dollar value of the custom tip, parsed when OK is pressed; startCheckout sends it only while
     * the custom button is checked.
     */
    Double customAmount;
    /**
     * Tip button that was checked before the latest change, kept so its highlight can be removed;
     * it starts as the no-tip button.
     */
    RadioButton currentButton;
    /**
     * Rewards to apply, a whole multiple of 1000 set from the slider progress and sent by
     * startCheckout.
     */
    int ions = 0;
    /**
     * Shared guard. The tip watchers clear it while rewriting their own field so the nested change
     * event is ignored, and the single-step slider toggle clears it for 250 ms to stop repeated
     * toggles.
     */
    public boolean changeable = true;
    /**
     * Last text a tip watcher wrote; a change event whose text equals it is skipped, which ends
     * the loop started by the watcher's own setText.
     */
    private String current = "";
    /**
     * Set by slider moves and tip changes; bottomSheetCollapsed reads it to decide whether to
     * replace the checkout, then clears it.
     */
    private boolean changed = false;
    /**
     * Becomes true once the checkout panel is built and is not reset anywhere in this class.
     */
    public boolean checkoutToggled = false;
    /**
     * Lets getUserSuccess write the available-rewards text only on its first run.
     */
    boolean rewardsTextSet = false;
    private boolean rewardsPanelOpen;

    /**
     * Tags the fragment with its type through the type field inherited from BaseFragment.
     */
    public StartCheckoutFragment(){
        this.type = FragmentTypeEnum.START_CHECKOUT_FRAGMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // startCheckoutView and currentActivity must be assigned before toggleToCorrectLayout
        // runs, since every panel method reads them.
        startCheckoutView = inflater.inflate(R.layout.checkout_fragment_layout, container, false);
        // Found here because the checkout panel later attaches its expand and collapse click
        // listener to this control.
        bottomSheetControl = startCheckoutView.findViewById(R.id.bottom_sheet_control_button);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        currentActivity = (StartCheckoutActivity) this.getActivity();
        toggleToCorrectLayout();

        return startCheckoutView;
    }

    /**
     * Stores the code and shows it at once; the view must already exist, so a call before
     * onCreateView fails.
     */
    public void setCode(String code){
        this.code = code;
        ((AutofitTextView)startCheckoutView.findViewById(R.id.three_digit_code)).setText(code);
    }
    public String getCode(){ return this.code;}

    /**
     * Counts down from the given seconds in one-second ticks, showing minutes and seconds and
     * turning red in the last minute; when it ends it requests a new checkout.
     */
    public void startTimer(Integer seconds){

         if (timer != null){
            timer.cancel();

        }

        // Total time in milliseconds; for example, 300 seconds gives 300000 ms, ticked every 1000
        // ms.
        timer = new CountDownTimer(seconds*1000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Seconds above 9 print as they are and smaller values get a leading zero, so
                // 75000 ms shows 1:15 and 65000 ms shows 1:05.
                if (((millisUntilFinished % 60000) / 1000) > 9){
                    countDownText.setText((millisUntilFinished / 60000) + ":" + (millisUntilFinished % 60000) / 1000);
                } else {
                    countDownText.setText((millisUntilFinished / 60000) + ":0" + (millisUntilFinished % 60000) / 1000);
                }

                // Below one minute, for example at 59000 ms, the text takes the error color;
                // otherwise the normal text color is set again.
                if(millisUntilFinished < 60000){
                    countDownText.setTextColor(ContextCompat.getColor(currentActivity,R.color.ErrorColor));
                }else{
                    countDownText.setTextColor(ContextCompat.getColor(currentActivity,R.color.MainTextColor));
                }
            }

            public void onFinish() {
                // Shows 0:00, then requests a fresh checkout with the tip and rewards settings in
                // force at that moment.
                countDownText.setText("0:00");

                //schedule the creation of a new checkout after timeout
                startCheckout();
            }
        };
        timer.start();

    }

    /**
     * Does nothing if no countdown was ever started.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Sets up the rewards slider from the user's balance: its maximum, the max shortcut, the
     * progress listener that turns progress into ions and the apply text, and the single-step
     * toggle. toggleEnterCheckoutLayout calls it only when the balance is at least 1000 and
     * isShop2Give is false.
     */
    public void getUserSuccess() {
        maxText = (TextView) startCheckoutView.findViewById(R.id.max_text);
        // Integer division drops the remainder before multiplying back, so 4567 gives 4 and then
        // 4000.
        ticks = ((IonRewards) currentActivity.getApplication()).getUserIons() / 1000 * 1000;
        ionSeekBar = (SeekBar) startCheckoutView.findViewById(R.id.ions_slider);


       // The max shortcut appears only when the maximum is above 1.
       if (ticks > 1)
            maxText.setVisibility(View.VISIBLE);

        ionSeekBar.setMax(ticks);

        // A progress left over from an earlier, larger balance could exceed the new maximum, so it
        // is reset to zero.
        if (ionSeekBar.getProgress() > ticks)
            ionSeekBar.setProgress(0);

        if (!rewardsTextSet) {
            setRewardsAvailableText();
            rewardsTextSet = true;
        }


        ionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Any move, whether by hand or by the max animation, marks the settings as changed
                // so that collapsing the sheet replaces the checkout.
                StartCheckoutFragment.this.changed = true;

                // At the full balance the max label takes the maxed color, except when isSprint is
                // true.
                if (ionSeekBar.getProgress() == ticks && !((IonRewards)currentActivity.getApplication()).isSprint())
                    maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.RewardsMaxedColor));
                else
                    maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));

                // Plays a click on every progress change, including each animated frame from the
                // max shortcut.
                seekBar.playSoundEffect(SoundEffectConstants.CLICK);
                // progress / 1000 is integer division done before boxing, so ions is the progress rounded
                // down to a whole thousand. For example, 3456 gives 3000. That 3000 is shown as
                // 3,000 applied ($3.00) and is what startCheckout sends.
                Double thousands = new Double(progress / 1000);
                ions = thousands.intValue() * 1000;
                if (ions > 0) {
                    TextView view = ((TextView)startCheckoutView.findViewById(R.id.apply_text));
                    // For ions 3000 this shows 3,000, the rewards name and "Applied ($3.00)"; the
                    // dollar amount is ions divided by 1000 in US currency format.
                    view.setText(DecimalFormat.getNumberInstance().format(ions) + " " + getString(R.string.RewardsName) + " Applied (" + DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(ions).doubleValue() / 1000) + ")");
                } else {
                    // With nothing applied the label returns to its prompt, which mentions the tip
                    // only when the location accepts gratuity, and the available-rewards text is
                    // written again.
                    TextView view = ((TextView)startCheckoutView.findViewById(R.id.apply_text));
                    if (location.getGratuityAccepted())
                        view.setText("Apply " + getString(R.string.RewardsName) + " & Tip");
                    else
                        view.setText("Apply " + getString(R.string.RewardsName) );

                    setRewardsAvailableText();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Drops the maxed color while the thumb is being dragged.
                maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // When the thumb is released at the top, the max label gets the maxed color unless
                // isSprint is true, in which case the plain color is used.
                if (ionSeekBar.getProgress() == ticks) {
                    if (!((IonRewards) currentActivity.getApplication()).isSprint())
                        maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.RewardsMaxedColor));
                    else
                        maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));

                }

                // Snaps the thumb down to a whole thousand, so 3456 becomes 3000; the resulting
                // onProgressChanged keeps ions in step with the thumb.
                if (ionSeekBar.getProgress() % 1000 != 0)
                    ionSeekBar.setProgress((ionSeekBar.getProgress() / 1000) * 1000);
            }
        });

        maxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Animates the slider from its current progress to the maximum, and each frame
                // passes through onProgressChanged.
                ValueAnimator animator = ValueAnimator.ofInt(ionSeekBar.getProgress(), ionSeekBar.getMax());
                if (ionSeekBar.getProgress() > 0) {

                    // The duration scales with the distance left: progress 1000 of max 4000 gives
                    // (1 - 0.25) * 800 = 600 ms, and starting from zero takes the full 800 ms.
                    double doubleTimer = (1 - (new Double(ionSeekBar.getProgress()) / new Double(ionSeekBar.getMax()))) * 800;
                    Double intTimer = new Double(doubleTimer);
                    animator.setDuration(intTimer.intValue());
                } else
                    animator.setDuration(800);


                // The highlight is skipped when isSprint is true.
                if (!((IonRewards) currentActivity.getApplication()).isSprint())
                    maxText.setTextColor(ContextCompat.getColor(currentActivity, R.color.PrimaryColor));

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        ionSeekBar.setProgress(animatedValue);
                    }
                });
                animator.start();
            }
        });

        // When the maximum is exactly 1, the slider acts as a two-position switch instead of being
        // dragged.
        if (ticks == 1)
        {
            ionSeekBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    // Returning true consumes every touch, so the thumb cannot be dragged; while
                    // changeable is false the touch is swallowed without toggling.
                    if (!changeable)
                    {
                        return true;
                    }
                    else
                    {
                        int progress = ionSeekBar.getProgress();

                        if (ionSeekBar.getProgress() == 0)
                            ionSeekBar.setProgress(1);
                        else
                            ionSeekBar.setProgress(0);

                        // Blocks further toggles for 250 ms, so the down and up events of a single
                        // tap flip the value only once.
                        changeable = false;

                        //setTimer to make it so we can't keep switching this
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                changeable = true;
                            }
                        }, 250);
                        return true;

                    }



                }
            });
            // A click toggles between 0 and 1 in the same way, but without the 250 ms lock.
            ionSeekBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int progress = ionSeekBar.getProgress();

                    if (ionSeekBar.getProgress() == 0)
                        ionSeekBar.setProgress(1);
                    else
                        ionSeekBar.setProgress(0);
                }
            });
        }

    }

    /**
     * Writes which card will be charged, using the card at index 0, and with several cards shows a
     * change button that lists them in a dialog and passes the chosen index to changeDefaultCard.
     * It expects at least one card, and identifiers of at least five characters for the label and
     * six in the dialog, because substring throws on shorter ones.
     */
    public void settupCard() {
        HashMap<String, String> card = cards.get(0);
        TextView cardTypeName = ((TextView) startCheckoutView.findViewById(R.id.card_type_name));
        final TextView changeButton = (TextView) startCheckoutView.findViewById(R.id.change_button);
        cardTypeName.setText(card.get("name") + " " + card.get("identifier").substring(card.get("identifier").length() - 5) + " card will be charged.");

        // The brand is stored as a JSON value and read into the enum with Gson. It is used only
        // when the name is missing or empty, and then the card library's name for that brand
        // replaces the name in the label.
        PaymentBrandEnum paymentBrand = new Gson().fromJson(card.get("payment-brand"), PaymentBrandEnum.class);
        if (card.get("payment-brand") != null && (card.get("name") == null || card.get("name").equals(""))) {
            cardTypeName.setText(CardType.fromString(paymentBrand.label()).name + " " + card.get("identifier").substring(card.get("identifier").length() - 5) + " card will be charged.");

        }

        // With a single card there is nothing to switch to, so the button is hidden.
        if (cards.size() > 1) {
            changeButton.setVisibility(View.VISIBLE);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Labels follow the list order, so a dialog position matches an index into
                    // cards; a card without an identifier gets an empty label so the positions
                    // stay aligned.
                    String[] cardTypes = new String[cards.size()];

                    for (int i = 0; i < cards.size(); i++) {

                        if (cards.get(i).get("identifier") != null) {

                            // valueOf gives UNKNOWN for a name that is no brand; a missing name is
                            // no brand either. Brand names are title-cased, others shown as entered.
                            PaymentBrandEnum brand = cards.get(i).get("name") == null ? PaymentBrandEnum.UNKNOWN : PaymentBrandEnum.valueOf(cards.get(i).get("name"));
                            if (brand != PaymentBrandEnum.UNKNOWN)
                                cardTypes[i] = (UtilFuncs.toTitleCase(cards.get(i).get("name")) + " " + cards.get(i).get("identifier").substring(cards.get(i).get("identifier").length() - 6));

                            else {
                                cardTypes[i] = (cards.get(i).get("name") + " " + cards.get(i).get("identifier").substring(cards.get(i).get("identifier").length() - 6));

                            }
                        } else {
                            cardTypes[i] = "";
                        }

                    }

                    // The dialog opens with the first entry, the current default, preselected; the
                    // item listener is null, so only OK acts on the choice.
                    new AlertDialog.Builder(currentActivity, R.style.SwitchStyle)
                            .setTitle("Choose New Default Payment Card")
                            .setSingleChoiceItems(cardTypes, 0, null)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();

                                    // Reads the position checked in the list at the moment OK is
                                    // pressed.
                                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                    changeDefaultCard(selectedPosition);
                                }
                            })
                            .show();
                }
            });
        } else {
            changeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the first card whose default entry is "true" to index 0 and keeps the other cards in
     * order; settupCard relies on this to describe the default card. Each card scanned before the
     * match must have a default entry, since equals is called on it, and if nothing matches the
     * list is left unchanged.
     */
    public void moveDefaultToFirstIndex() {

        if (cards.size() > 1) {
            for (int i = 0; i < cards.size(); i++) {

                if (cards.get(i).get("default").equals("true")){
                    HashMap<String, String> defaultCard = cards.get(i);
                    // Removing and then inserting shifts the earlier cards down by one, so [A, B,
                    // C] with C as default becomes [C, A, B]; the break stops the loop before it
                    // reaches the moved card again.
                    cards.remove(i);
                    cards.add(0, defaultCard);
                    break;
                }
            }
        }
    }


    /**
     * Shows the checkout panel and wires it up: slider, bottom sheet, tip buttons and payment
     * card. Every call sets these listeners afresh.
     */
    public void toggleEnterCheckoutLayout() {
        this.checkoutToggled = true;
        startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.VISIBLE);
        code_layout = startCheckoutView.findViewById(R.id.code_layout);
        // Fades the code in over 1333 ms; passing a null listener clears any listener left on this
        // view's animator by an earlier animation.
        code_layout.animate().alpha(1).setDuration(1333).setListener(null);

        if (this.code != null){
            ((AutofitTextView) startCheckoutView.findViewById(R.id.three_digit_code)).setText(this.code);
        }

        countDownText = (TextView)startCheckoutView.findViewById(R.id.timer);
        // The location arrives from the activity as a JSON string and is parsed again on each
        // call.
        location = new Gson().fromJson(currentActivity.getLocationString(), Location.class);
        ionSeekBar = (SeekBar) startCheckoutView.findViewById(R.id.ions_slider);
        bottomSheetControlImage = (ImageView)startCheckoutView.findViewById(R.id.bottom_sheet_control_image);

        // Fetched here because moveDefaultToFirstIndex and settupCard, called at the end, both
        // work on this list.
        cards = ((IonRewards) currentActivity.getApplication()).userPaymentMethodsWithoutEntity();

        Drawable drawable =  getResources().getDrawable(R.drawable.thumb_drawable);
        ionSeekBar.setThumb(drawable);

        // With fewer than 1000 rewards, the smallest step, or when isShop2Give is true, the slider
        // is disabled and getUserSuccess is not called.
        if (((IonRewards)currentActivity.getApplication()).getUserIons() < 1000 || UtilFuncs.isShop2Give()) {
            ionSeekBar.setEnabled(false);
        } else {
            getUserSuccess();
        }


        bottomSheetBehavior = BottomSheetBehavior.from(startCheckoutView.findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("Bottom Sheet Behaviour", "STATE_HIDDEN");
                        break;
                    // Expanding locks paging in the activity, dims the code to 10% and masks it
                    // with "---", so no code is on screen while its settings are being edited; the
                    // code field keeps the real value for collapse.
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                        code_layout.clearAnimation();

                        currentActivity.pagingEnabled(false);

                        code_layout.animate().alpha(0.1f).setDuration(333).setListener(null);
                        ((AutofitTextView) startCheckoutView.findViewById(R.id.three_digit_code)).setText("---");

                        bottomSheetControlImage.setImageDrawable(ContextCompat.getDrawable(currentActivity, R.drawable.ic_keyboard_arrow_down_white_36dp));

                        // The label is rewritten to the prompt without the tip part only when
                        // gratuity is accepted and the label contains the literal text "Apply
                        // Rewards"; otherwise the break leaves it as it is.
                        if (!location.getGratuityAccepted() || !((TextView)startCheckoutView.findViewById(R.id.apply_text)).getText().toString().contains("Apply Rewards"))
                            break;

                        ((TextView)startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + getString(R.string.RewardsName));
                    }
                    break;
                    // Collapsing applies any pending changes; see bottomSheetCollapsed.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottomSheetCollapsed();
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.e("Bottom Sheet Behaviour", "STATE_SETTLING");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        bottomSheetControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between expanded and collapsed; clicks made while the sheet is dragging,
                // settling or hidden do nothing.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // The no-tip button is the starting selection, so it is the first to lose its highlight.
        currentButton = (RadioButton) startCheckoutView.findViewById(R.id.no_tip);

        RadioGroup tipGroup = ((RadioGroup) startCheckoutView.findViewById(R.id.tip_group));

        if (location.getGratuityAccepted()) {


            ((TextView) startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + getString(R.string.RewardsName) + " & Tip");

                // The newly checked button gets the selected border and color and the previous one
                // gets the plain style; changed is set so that collapsing replaces the checkout.
                // Choosing custom opens the tip dialog.
                tipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                        final RadioButton newSelected = ((RadioButton) startCheckoutView.findViewById(checkedId));
                        StartCheckoutFragment.this.changed = true;

                        newSelected.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.border_selected, null));

                        newSelected.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelMainColor));

                        currentButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.border, null));

                        currentButton.setTextColor(ContextCompat.getColor(currentActivity, R.color.CheckoutPanelTextColor));

                        if (checkedId == R.id.custom) {
                            // The dialog is kept on the activity. OK copies the typed text onto
                            // the custom button and parses it into customAmount, while Cancel
                            // leaves both unchanged.
                            currentActivity.materialDialog = new MaterialDialog
                                    .Builder(currentActivity)
                                    .title("Enter Tip")
                                    .customView(R.layout.tip, false)
                                    .positiveText("OK")
                                    .negativeText("Cancel")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            newSelected.setText(input.getText().toString());
                                            // An empty field is set to "$0.00" before parsing,
                                            // because parseDouble throws on an empty string;
                                            // "$1,234.50" strips to "1234.50" and parses to
                                            // 1234.5.
                                            if (input.getText() == null || input.getText().toString() == null || input.getText().toString().equals("")) {
                                                input.setText("$0.00");
                                                newSelected.setText(input.getText().toString());

                                            }
                                            customAmount = Double.parseDouble(input.getText().toString().replaceAll("[$,]", ""));
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {

                                        }
                                    })
                                    .show();

                            // After the first dialog closes, the custom button gets a click
                            // listener that reopens the dialog, because tapping a radio button
                            // that is already checked does not fire onCheckedChanged again.
                            currentActivity.materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    //remove focus from the text field
                                    input.clearFocus();
                                    InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(newSelected.getWindowToken(), 0);

                                    newSelected.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                    currentActivity.materialDialog = new MaterialDialog
                                            .Builder(currentActivity)
                                            .title("Enter Tip")
                                            .customView(R.layout.tip, false)
                                            .positiveText("OK")
                                            .negativeText("Cancel")
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    newSelected.setText(input.getText().toString());
                                                    if (input.getText() == null || input.getText().toString() == null || input.getText().toString().equals("")) {
                                                        input.setText("$0.00");
                                                        newSelected.setText(input.getText().toString());

                                                    }
                                                    customAmount = Double.parseDouble(input.getText().toString().replaceAll("[$,]", ""));
                                                }
                                            })
                                            .show();

                                    // input is pointed at the new dialog's field before the
                                    // watcher is attached, so OK reads this dialog's text.
                                    input = ((EditText) currentActivity.materialDialog.findViewById(R.id.tip));

                                    // Only digits can be typed; the watcher adds the dollar sign
                                    // and decimal point itself.
                                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    input.requestFocus();
                                    input.setKeyListener(DigitsKeyListener.getInstance());

                                    InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Forces the soft keyboard open for the field that has just
                                    // taken focus.
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                    input.addTextChangedListener(new TextWatcher() {
                                                                     @Override
                                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                                     }

                                                                     @Override
                                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                                         // Ignores the change events caused by the watcher's
                                                                         // own setText, which arrive while changeable is
                                                                         // false.
                                                                         if (!changeable) return;

                                                                         if (!s.toString().equals(current)) {
                                                                             changeable = false;
                                                                             // Every digit typed counts as cents: "$1.234" strips
                                                                             // to "1234", which is 1234 / 100 = 12.34 and shows
                                                                             // as "$12.34". An empty field counts as 0.
                                                                             String cleanString = s.toString().replaceAll("[$,.]", "");
                                                                             double parsed = cleanString.equals("") ? 0.0 : Double.parseDouble(cleanString);
                                                                             String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed / 100));

                                                                             current = formatted;

                                                                             // setText fires onTextChanged again, but the text
                                                                             // now equals current, so that nested call stops; the
                                                                             // cursor moves to the end so typing keeps adding
                                                                             // cents.
                                                                             input.setText(formatted);
                                                                             input.setSelection(formatted.length());

                                                                             changeable = true;
                                                                         }
                                                                     }

                                                                     @Override
                                                                     public void afterTextChanged(Editable s) {
                                                                     }
                                                                 }

                                    );


                                    // The reopened dialog only hides the keyboard on dismiss or
                                    // cancel; the reopen listener already on the custom button
                                    // stays in place.
                                    currentActivity.materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            //remove focus from the text field
                                            input.clearFocus();
                                            InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                            inputMethodManager.hideSoftInputFromWindow(newSelected.getWindowToken(), 0);
                                        }
                                    });

                                    currentActivity.materialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            //remove focus from the text field
                                            input.clearFocus();
                                            InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                            inputMethodManager.hideSoftInputFromWindow(newSelected.getWindowToken(), 0);

                                        }
                                    });
                                        }
                                    });
                                }
                            });


                            currentActivity.materialDialog.setCancelable(true);
                            // The cancel path, such as the back key, hides the keyboard and sets
                            // the same reopen listener on the custom button as dismissing does.
                            currentActivity.materialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    //remove focus from the text field
                                    input.clearFocus();
                                    InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(newSelected.getWindowToken(), 0);



                                    newSelected.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            currentActivity.materialDialog = new MaterialDialog
                                                    .Builder(currentActivity)
                                                    .title("Enter Tip")
                                                    .customView(R.layout.tip, false)
                                                    .positiveText("OK")
                                                    .negativeText("Cancel")
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(MaterialDialog dialog) {
                                                            newSelected.setText(input.getText().toString());
                                                            if (input.getText() == null || input.getText().toString() == null || input.getText().toString().equals("")) {
                                                                input.setText("$0.00");
                                                                newSelected.setText(input.getText().toString());

                                                            }
                                                            customAmount = Double.parseDouble(input.getText().toString().replaceAll("[$,]", ""));
                                                        }
                                                    })
                                                    .show();

                                            input = ((EditText) currentActivity.materialDialog.findViewById(R.id.tip));

                                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            input.requestFocus();
                                            input.setKeyListener(DigitsKeyListener.getInstance());

                                            InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                            input.addTextChangedListener(new TextWatcher() {
                                                                             @Override
                                                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                                             }

                                                                             @Override
                                                                             public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                                                 if (!changeable) return;

                                                                                 if (!s.toString().equals(current)) {
                                                                                     changeable = false;
                                                                                     String cleanString = s.toString().replaceAll("[$,.]", "");
                                                                                     double parsed = cleanString.equals("") ? 0.0 : Double.parseDouble(cleanString);
                                                                                     String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed / 100));

                                                                                     current = formatted;

                                                                                     input.setText(formatted);
                                                                                     input.setSelection(formatted.length());

                                                                                     changeable = true;
                                                                                 }
                                                                             }

                                                                             @Override
                                                                             public void afterTextChanged(Editable s) {
                                                                             }
                                                                         }

                                            );

                                        }
                                    });

                           }
                            });

                            // The field exists only once the dialog has been shown, so it is
                            // looked up after show().
                            input = ((EditText) currentActivity.materialDialog.findViewById(R.id.tip));


                            input.requestFocus();
                            InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setKeyListener(DigitsKeyListener.getInstance());

                            // Same cents formatter as in the reopened dialogs: with "$0.05" shown,
                            // typing 7 gives "$0.057", which strips to "57" and shows as "$0.57".
                            input.addTextChangedListener(new TextWatcher() {
                                                             @Override
                                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                             }

                                                             @Override
                                                             public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                                 if (!changeable) return;

                                                                 if (!s.toString().equals(current)) {
                                                                     changeable = false;
                                                                     String cleanString = s.toString().replaceAll("[$,.]", "");
                                                                     double parsed = cleanString.equals("") ? 0.0 : Double.parseDouble(cleanString);
                                                                     String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed / 100));

                                                                     current = formatted;

                                                                     input.setText(formatted);
                                                                     input.setSelection(formatted.length());
                                                                     changeable = true;
                                                                 }
                                                             }

                                                             @Override
                                                             public void afterTextChanged(Editable s) {
                                                             }
                                                         }

                            );
                        } else {
                            // Leaving a non-custom selection removes the previous button's click
                            // listener, which clears the reopen listener when that button was
                            // custom.
                            currentButton.setOnClickListener(null);
                        }

                        // Remembered so the next change can remove its highlight.
                        currentButton = newSelected;

                    }
                });
            } else {
                // Without gratuity the tip row is hidden, and startCheckout sends no tip whatever
                // is checked.
                startCheckoutView.findViewById(R.id.tip_select_layout).setVisibility(View.GONE);

                ((TextView)startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + getString(R.string.RewardsName));
            }


        // Must run before settupCard, which labels the card at index 0.
        moveDefaultToFirstIndex();
        settupCard();
    }

    /**
     * Shows the PIN panel with the keyboard raised. When the typed text has the stored PIN's
     * length and matches it, the time is recorded, the checkout panel is shown and a checkout is
     * requested.
     */
    public void togglePinLayout(){
        startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.VISIBLE);
        startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.GONE);

        final EditText pinText = (EditText) startCheckoutView.findViewById(R.id.pin);

        final TextView invalidPin = ((TextView) startCheckoutView.findViewById(R.id.invalid_pin_text));

        //set keyboard to show
        pinText.requestFocus();
        InputMethodManager imm = (InputMethodManager)currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        pinText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                HashMap<String, String> user = ((IonRewards)currentActivity.getApplication()).getUserInfo();
                invalidPin.setVisibility(View.GONE);
                // The comparison runs only when the lengths match, so a four-digit PIN is checked
                // at the fourth digit, and a wrong entry of that length just waits for edits. The
                // user info must hold a PIN, which toggleToCorrectLayout checks before choosing
                // this panel.
                if (s.length() == user.get("PIN").length()){
                    if (user.get("PIN").equals(s.toString())) {

                        //remove focus from the text field
                        InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(pinText.getWindowToken(), 0);

                        //user entered their PIN properly, set the time
                        ((IonRewards)currentActivity.getApplication()).setLastPinEnteredTime(System.currentTimeMillis());

                        // The checkout panel must be built before startCheckout, which reads the
                        // location and the tip group that it sets up.
                        toggleEnterCheckoutLayout();

                        //startCheckout, we know all other requirements have been met
                        startCheckout();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        pinText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    // Done on the keyboard shows the invalid-PIN text; a correct PIN would already
                    // have switched panels, and the next edit hides the text again.
                    invalidPin.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

    }

    /**
     * Shows the panel asking the user to complete trust verification, and tapping it opens
     * TrustMeActivity for a result. When verification passes and the phone, selfie and
     * payment-method statuses all equal 1, the activity is told through waitingForTrustMeComplete,
     * and the panel is still shown.
     */
    public void toggleNoTrustMeLayout(){
        IonRewards application = ((IonRewards)getActivity().getApplication());
        // Each nullable status is checked for null before the == 1 comparison unboxes it.
        if (application.isVerified() && application.phone_verified() != null && application.phone_verified() == 1 && application.selfieStatus() != null && application.selfieStatus() == 1 && application.approvedPaymentMethod() != null && application.approvedPaymentMethod() == 1){
            currentActivity.waitingForTrustMeComplete();
        }
        startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.VISIBLE);
        startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.GONE);

        startCheckoutView.findViewById(R.id.no_trust_me_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(currentActivity, TrustMeActivity.class);
                currentActivity.startActivityForResult(myIntent, StartCheckoutActivity.trustMeResult);
            }
        });
    }


    /**
     * Shows the add-card panel; tapping it opens CreditCardActivity for a result under
     * paymentMethodResult.
     */
    public void toggleNoCardLayout() {
        startCheckoutView.findViewById(R.id.no_payment_cards_layout).setVisibility(View.VISIBLE);
        startCheckoutView.findViewById(R.id.no_trust_me_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.pin_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.checkout_layout).setVisibility(View.GONE);
        startCheckoutView.findViewById(R.id.no_payment_cards_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(currentActivity, CreditCardActivity.class);
                currentActivity.startActivityForResult(myIntent, StartCheckoutActivity.paymentMethodResult);
            }
        });
    }

    /**
     * When isDeRewards or isSprint is true the balance shows as money, with 1000 rewards to a
     * dollar, so 2500 gives "$2.50" in a US locale; with isShop2Give the text is hidden; otherwise
     * it shows the count, such as "2,500", with the rewards name. This money format uses the
     * device's default locale, unlike the fixed US locale of the applied amount.
     */
    public void setRewardsAvailableText() {

        if (currentActivity.isDeRewards() || currentActivity.isSprint()){
            TextView view = ((TextView) startCheckoutView.findViewById(R.id.rewards_applied_text));
            view.setText(DecimalFormat.getCurrencyInstance().format(new Double(((IonRewards) currentActivity.getApplication()).getUserIons()) / 1000) + " " + currentActivity.getString(R.string.RewardsName) + " Available");
            view.setVisibility(View.VISIBLE);
        } else if (UtilFuncs.isShop2Give()) {
            startCheckoutView.findViewById(R.id.rewards_applied_text).setVisibility(View.GONE);
        } else {
            TextView view = ((TextView) startCheckoutView.findViewById(R.id.rewards_applied_text));
            view.setText(DecimalFormat.getNumberInstance().format(((IonRewards) currentActivity.getApplication()).getUserIons()) + " " + currentActivity.getString(R.string.RewardsName) + " Available");
            view.setVisibility(View.VISIBLE);
        }

    }



    /**
     * Sends the chosen card's account-id to the activity and updates the default flags locally.
     * Card 0 is taken to be the old default, and choosing index 0 sets it to false and then true,
     * so it stays default. The list is not reordered here; index 0 keeps the same card until
     * moveDefaultToFirstIndex runs again.
     */
    public void changeDefaultCard(int index) {

        currentActivity.changeDefaultCard(cards.get(index).get("account-id"));

        cards.get(0).put("default", "false");
        cards.get(index).put("default", "true");
    }

    /**
     * Picks the panel in this order: no cards, then not trusted, then PIN due, otherwise checkout;
     * each later check runs only when the earlier ones pass. 300000 ms is five minutes, so a PIN
     * entered four minutes ago leads straight to checkout, and one entered six minutes ago asks
     * again.
     */
    public void toggleToCorrectLayout(){

        IonRewards ionApplication = ((IonRewards) currentActivity.getApplication());

        if (ionApplication.userPaymentMethodsWithoutEntity().size() == 0) {
            toggleNoCardLayout();
        } else if (!(ionApplication.isUserTrusted())){
            toggleNoTrustMeLayout();
        } else {

            //if a PIN exists and was last entered more than 5 minutes ago
            if (ionApplication.getUserInfo().get("PIN") != null && !ionApplication.getUserInfo().get("PIN").equals("") && (System.currentTimeMillis() - ionApplication.getLastPinEnteredTime()) > 300000) {
                    //setup layout  for entering PIN, need to do the PIN check before moving on to payment/trust_me
                    togglePinLayout();
                } else {
                    // With no PIN set, or within five minutes of a correct PIN, checkout opens
                    // directly.
                    toggleEnterCheckoutLayout();
               }
        }

    }

    /**
     * Maps the checked tip button to the activity's startCheckout arguments: a fraction for the
     * percent buttons, customAmount for custom and neither for no tip, always together with ions.
     * Without gratuity the no-tip case is forced. If no button is checked, getCheckedRadioButtonId
     * returns -1, no case matches and no checkout is requested.
     */
    private void startCheckout(){

        Integer checkedID = location.getGratuityAccepted() ?
                ((RadioGroup) startCheckoutView.findViewById(R.id.tip_group)).getCheckedRadioButtonId() :
                R.id.no_tip;

        switch (checkedID){

            case R.id.no_tip:
                currentActivity.startCheckout(null,null,ions);
                break;
            case R.id.ten_percent:
                // Ten percent is passed as the fraction 0.10 with no custom amount; the 15 and 20
                // percent cases pass 0.15 and 0.20.
                currentActivity.startCheckout(0.10,null,ions);
                break;
            case R.id.fifteen_percent:
                currentActivity.startCheckout(0.15,null,ions);
                break;
            case R.id.twenty_percent:
                currentActivity.startCheckout(0.20,null,ions);
                break;
            case R.id.custom:
                currentActivity.startCheckout(null,customAmount,ions);
                break;
        }
    }

    /**
     * Undoes the expanded state and, if the slider or tip changed, replaces the checkout.
     */
    private void bottomSheetCollapsed(){



        code_layout.clearAnimation();
        // Paging is enabled again, undoing the lock set when the sheet expanded.
        currentActivity.pagingEnabled(true);

        code_layout.animate().alpha(1f).setDuration(333).setListener(null);

        if (location.getGratuityAccepted())
            ((TextView)startCheckoutView.findViewById(R.id.apply_text)).setText("Apply " + getString(R.string.RewardsName) + " & Tip");

        // Without changes, the else branch restores the stored code that expanding had masked with
        // "---".
        if (changed) {
            // The old checkout must be cancelled with the stored code before setCode overwrites it
            // with "---"; in the other order, "---" would be cancelled. The new checkout is
            // requested with the current tip and ions, and "---" stays on screen until setCode
            // receives another code.
            currentActivity.cancelCheckout(getCode());
            setCode("---");
            startCheckout();

            // Rewrites the apply label from ions in the same way as onProgressChanged, because the
            // earlier gratuity branch may have reset it to the prompt.
            if (ions > 0) {
                ((TextView)startCheckoutView.findViewById(R.id.apply_text)).setText(DecimalFormat.getNumberInstance().format(ions) + " " + getString(R.string.RewardsName) + " Applied (" + DecimalFormat.getCurrencyInstance(Locale.US).format(new Double(ions).doubleValue() / 1000) + ")");
            } else {
                TextView view = ((TextView)startCheckoutView.findViewById(R.id.apply_text));
                if (location.getGratuityAccepted())
                    view.setText("Apply " + getString(R.string.RewardsName) + " & Tip");
                else
                    view.setText("Apply " + getString(R.string.RewardsName));

                setRewardsAvailableText();
            }
                // Clearing changed means that collapsing again without new edits keeps the current
                // checkout.
                changed = false;
        } else {
            ((AutofitTextView) startCheckoutView.findViewById(R.id.three_digit_code)).setText(this.code);
        }

        // The arrow points up again, undoing the down arrow set on expand.
        bottomSheetControlImage.setImageDrawable(ContextCompat.getDrawable(currentActivity, R.drawable.ic_keyboard_arrow_up_white_36dp));

    }

    public View getStartCheckoutView() {
        return startCheckoutView;
    }
}
