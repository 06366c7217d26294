/*
 * Shows a gift card after purchase. On start it either places the purchase through the bound
 * RestService or, for an existing purchase, draws the user's stored cards straight away. All
 * service replies arrive at the single Handler built in initBeforeBind: bind success runs
 * initAfterBind, the checkout reply leads to handlePurchasedGiftCard, and the refreshed user then
 * either draws the cards through getUserSuccess or applies Uber cards. The flags purchased,
 * toReceipt and checkoutFailed are shared between these handler branches and onBackPressed.
 * onBackPressed uses them to choose between a receipt fetch, a result for the caller or a plain
 * back. Card data comes from the application object as string maps keyed "giftango-cert-id",
 * "giftango-pin-id", "barcode-url" and "last-value".
 */
package com.brinevan.ion.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.GiftCard;
import com.brinevan.ion.models.GiftCardProcessorEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.StatusEnum;
import com.brinevan.ion.models.TransactionDetail;
import com.brinevan.ion.services.RestService;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GiftCardPurchaseActivity extends IonBaseActivity {

    /**
     * Request code passed to startActivityForResult for UberConnectActivity; onActivityResult
     * matches on it.
     */
    static final int UBER_REQUEST_ID = 1172;


    TextView _balance;

    /**
     * The card shown. It is compared against the two Uber ids read from string resources to switch
     * on the apply-to-Uber flow.
     */
    Integer giftcardId;
    Double existingValue;
    /**
     * Set in handlePurchasedGiftCard once checkout succeeds. It decides whether back leads to the
     * receipt or to RESULT_OK, and whether the Uber cards are applied or a connect prompt is
     * opened automatically.
     */
    boolean purchased = false;

    @SuppressWarnings("FieldCanBeLocal")
    RelativeLayout card1, card2;

    @SuppressWarnings("FieldCanBeLocal")
    ScrollView scrollView;
    /**
     * One-shot guard, so the scroll listener acts on the first scroll change only.
     */
    boolean finishedFocusing = false;
    RotateAnimation rAnim;

    boolean initialFetchUser = true;

    // Showing a gift card that was already purchased
    boolean existingPurchase = false;
    boolean existingPurchaseFromCheckout = false;

    // Opened from the Uber location flow
    boolean uberFromLocation = false;

    Integer ions;
    /**
     * Stays null when opened as an existing purchase, which makes the user-info success branch
     * return before drawing anything.
     */
    Double amount;
    Location location;
    Gson gson;
    /**
     * Set by onBackPressed after a purchase, so the next user-info success fetches history for the
     * receipt instead of redrawing the cards.
     */
    boolean toReceipt = false;

    ImageView refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without user info held by the application, the task is cleared and restarted at
        // SplashActivity, and this screen finishes before any layout or binding happens.
        if (getApplication() == null || ((IonRewards) getApplication()).getUserInfo() == null){
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.giftcard_purchased_layout);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Fetch arguments and bind to service
        Bundle extras = getIntent().getExtras();
        context = this;
        gson = new Gson();


        String locationjson = extras.getString("location");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        _balance = (TextView)findViewById(R.id.ion_balance);

        // A non-empty "location" extra selects the location flow, where the card id is the first
        // entry of the location's gift-card list. Otherwise the id and the flow flags come from
        // separate extras.
        if(locationjson != null && !locationjson.equals("")){
            location = gson.fromJson(locationjson, Location.class);
            giftcardId = location.getGiftCardIdList().get(0);
            ions = extras.getInt("ions", 0);
            amount =  extras.getDouble("amount", 0);
        }
        else{
            // Bundle.getInt yields 0 when "giftCard-Id" is absent.
            giftcardId = extras.getInt("giftCard-Id");
            uberFromLocation = extras.getBoolean(getString(R.string.UberFromLocationFlag), false);
            existingPurchase = extras.getBoolean("existingPurchase", false);
            // An existing purchase carries no ions or amount, so both stay null.
            if(!existingPurchase) {
                ions = extras.getInt("ions", 0);
                amount = extras.getDouble("amount", 0);
            }
            else {
                existingPurchaseFromCheckout = extras.getBoolean("existingPurchaseFromCheckout", false);
            }
        }

        // Any failure while looking up the card, including a null card, falls back to the generic
        // title.
        try {
            GiftCard card = ((IonRewards) getApplication()).getGiftCard(giftcardId);
            setTitle(card.getBrand());
        }
        catch (Exception e){
            setTitle("eGift Card");
        }
        // The handler must exist before binding, because the bind_service_success case is what
        // calls initAfterBind and starts the purchase.
        initBeforeBind();
        _restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);

        ((ImageButton)findViewById(R.id.info_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GiftCardInfoActivity.class);
                intent.putExtra("giftCard_Id", giftcardId);
                startActivity(intent);
            }
        });

        ((IonRewards)getApplication()).getUserIons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initBeforeBind() {
        // Every message goes first to handleDefaultMessages, then to this switch on msg.what.
        _handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                handleDefaultMessages(msg);
                switch (msg.what){
                    //Service messages
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;

                    case R.id.ion_get_user_info_success:
                        // Update application user
                        ((IonRewards)getApplication()).setFetchingUser(false);

                        ((IonRewards)getApplication()).setUser(msg.getData().getString("user"));
                        // After back on a completed purchase, the refreshed user is followed by a
                        // history request whose success opens the receipt. The flag is cleared, so
                        // later user fetches render normally.
                        if(toReceipt) {
                            _restService.ionGetUserHistory(context, _handler, 1, 1);
                            toReceipt = false;
                            return;
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }


                        // Amount is null only for an existing purchase, so refreshes in that mode
                        // stop here.
                        if (amount == null)
                            return;

                        // The first fetch of the user is done
                        if (initialFetchUser) {
                            initialFetchUser = false;
                        }

                        // For a freshly purchased Uber or Uber Eats card with the Uber account
                        // logged in, the card image is drawn here and the balance is applied at
                        // once. The break skips getUserSuccess, so barcode and number are not
                        // drawn on this path.
                        if (giftcardId.intValue() == new Integer(getString(R.string.uberGiftCardId)).intValue() || giftcardId.intValue() == new Integer(getString(R.string.uberEatsGiftCardId)).intValue()) {
                            if (((IonRewards) getApplication()).uberAccountLoggedIn() && purchased) {
                                AQuery aq = new AQuery(findViewById(android.R.id.content));
                                GiftCard gc = ((IonRewards) getApplication()).getGiftCard(giftcardId);
                                ImageOptions options = new ImageOptions();
                                // Corner radius of 15, also used when rounding the template
                                // bitmap.
                                options.round = 15;
                                ImageView imgview = (ImageView) findViewById(R.id.giftCard_image);
                                if (gc.getProcessor().equals(GiftCardProcessorEnum.SYSTEM_OPERATOR)) {
                                    findViewById(R.id.default_card_layout).setVisibility(View.VISIBLE);
                                    aq.id(R.id.brand_image).image(gc.getImageUrl());
                                    aq.id(R.id.default_giftCard_image).image(R.drawable.asset_egiftcard);
                                    ((TextView)findViewById(R.id.brand_text)).setText(gc.getBrand());

                                } else {
                                    if (gc.getImageUrl() != null) {
                                        aq.id(imgview).image(gc.getImageUrl(), options);
                                    } else {
                                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_card_template);
                                        bm = ((IonRewards) getApplication()).getRoundedCornerBitmap(bm, 15);
                                        aq.id(imgview).image(bm);
                                        TextView text = (TextView) findViewById(R.id.card_name);
                                        text.setText(gc.getBrand());
                                    }

                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // Any earlier dialog is dismissed first, so only this
                                // "Applying..." dialog stays on screen.
                                progressDialog = ProgressDialog.show(context, null, "Applying...", true);
                                applyUberGiftCards();
                                break;
                            }
                        }
                        getUserSuccess();

                        break;
                    case R.id.ion_get_user_info_failed:
                        // Each failure requests the user again a second later (ion_user_retry),
                        // except for an existing purchase or a screen that is gone.
                        if(!existingPurchase && !isDestroyed()) {
                            _handler.sendEmptyMessageDelayed(R.id.ion_user_retry, 1000);
                        }
                        break;

                    // Marks the card for refresh and leaves through onBackPressed, whose branch
                    // depends on the flags.
                    case R.id.apply_uber_giftcard_success:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if(materialDialog != null) {
                            materialDialog.dismiss();
                        }
                        Toast.makeText(context, "Uber Credit Applied!", Toast.LENGTH_LONG).show();
                        ((IonRewards) getApplication()).setGiftCardToRefresh(giftcardId);
                        onBackPressed();
                        break;
                    case R.id.apply_uber_giftcard_failed:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Bundle bundle = msg.getData();
                        if (bundle != null && bundle.getString("response") != null) {

                            try {

                                String response = bundle.getString("response");
                                JSONObject json = new JSONObject(response);
                                // "errors" is read as a string and its first character is dropped
                                // before it is parsed as an object. For example, [{"title":"x"}]
                                // becomes {"title":"x"}], and "x" is shown. Any parse failure
                                // falls back to the generic toast.
                                JSONObject error = new JSONObject(json.getString("errors").substring(1, json.getString("errors").length()));
                                Toast.makeText(context, error.getString("title"), Toast.LENGTH_LONG).show();

                            } catch (Exception exc) {
                                Toast.makeText(context, "Apply Uber Failed!", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(context, "Apply Uber Failed!", Toast.LENGTH_LONG).show();
                        }
                        // The success branch skipped getUserSuccess, so a failed apply after a
                        // purchase still draws the card details here.
                        if (purchased) {
                            getUserSuccess();
                        }
                        break;
                    // Posted one second after a failed user fetch, it requests the user info again
                    // with a null third argument.
                    case R.id.ion_user_retry:
                        _restService.ionGetUserInfo(getApplicationContext(), _handler, null);
                        break;
                    case R.id.ion_get_user_history_success:
                        // In the Uber-from-location flow no receipt opens; the user stays to apply
                        // Uber or press done.
                        if(uberFromLocation) {
                            // DO nothing and let them apply uber or click done
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            return;
                        }
                        // The receipt opens only when a progress dialog was set; onBackPressed
                        // sets one before this fetch. The first transaction in the returned array
                        // is passed to ReceiptActivity as JSON.
                        if (progressDialog != null) {
                            progressDialog.dismiss();

                            String response = msg.getData().getString("transactions", "");
                            TransactionDetail[] transactiondetails = gson.fromJson(response, TransactionDetail[].class);
                            List<TransactionDetail> tranList = Arrays.asList(transactiondetails);

                            Intent intent = new Intent(getApplicationContext(), ReceiptActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("transaction", gson.toJson(tranList.get(0), TransactionDetail.class));
                            intent.putExtra("isfromgiftcard", true);
                            startActivity(intent);
                        }
                        break;
                    // Checkout reply. An empty or "failed" reply goes back. Status 0 and
                    // CHARGED_DIFFERENCE_ONLY both count as purchased, the latter after a notice.
                    // 401 shows a limit or server message. Any other status sets checkoutFailed
                    // and goes back.
                    case R.id.ion_start_checkout:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        String jsonresponse = msg.getData().getString("jsonresponse", "");
                        try {
                            if (jsonresponse == null || jsonresponse.equals("") || jsonresponse.equals("failed")) {
                                Toast.makeText(context, "Error occurred during transaction", Toast.LENGTH_LONG).show();
                                onBackPressed();
                                return;
                            }
                            JSONObject json = new JSONObject(jsonresponse);

                            int statusid = json.getInt("status-id");

                            if (statusid == 0) {
                                handlePurchasedGiftCard();
                            } else if (statusid == StatusEnum.CHARGED_DIFFERENCE_ONLY.id()) {
                                materialDialog = new MaterialDialog.Builder(context).title("Charged Difference Only").content(json.getString("message")).positiveText("OK").build();
                                materialDialog.show();
                                handlePurchasedGiftCard();
                            } else if (statusid == 401) {
                                // The daily-limit dialog appears only for an untrusted user whose
                                // "trustme-max-spend" truncates to zero or more; for example
                                // "25.5" gives 25 and "-1" gives -1. Otherwise the server message
                                // is shown, and pressing any button restarts the task at
                                // SplashActivity.
                                if (!((IonRewards) getApplication()).isUserTrusted() && (new Double(((IonRewards) getApplication()).getUserInfo().get("trustme-max-spend"))).intValue() >= 0) {
                                    materialDialog = new MaterialDialog.Builder(context).title("Daily Limit Exceeded").content("We're sorry but this transaction puts you over your daily spending limit.").positiveText("OK").build();
                                    materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            GiftCardPurchaseActivity.this.onBackPressed();
                                        }
                                    });
                                    materialDialog.show();
                                } else {
                                    materialDialog = new MaterialDialog.Builder(context).content(json.getString("message")).positiveText("OK").callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onAny(MaterialDialog dialog) {
                                            super.onAny(dialog);
                                            Intent intent = new Intent(context, SplashActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }).build();
                                    materialDialog.show();
                                }
                            } else {
                                // checkoutFailed makes the following onBackPressed take the plain
                                // back path instead of the receipt or refresh paths.
                                checkoutFailed = true;
                                Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
                                onBackPressed();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        break;


                }
            }
        };
        ((IonRewards)getApplication()).setCurrentHandler(_handler);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Same guard as onCreate, but the screen is not finished here.
        if (getApplication() == null || ((IonRewards) getApplication()).getUserInfo() == null){
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user-info retry that is still waiting goes with the screen.
        if (_handler != null) {
            _handler.removeMessages(R.id.ion_user_retry);
        }
    }

    public void setUser(String json){
        ((IonRewards) getApplication()).setUser(json);
    }





    /**
     * Records the checkout event, shows a loading dialog and requests fresh user info. purchased
     * is set before that request, so the success branch sees it and either applies the Uber cards
     * or draws the purchased card.
     */
    public void handlePurchasedGiftCard(){
        Bundle bundle = getDefaultReportingBundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(getString(R.string.EVENT_GIFTCARD_CHECKOUT), bundle);
        try {
            progressDialog = ProgressDialog.show(this, null, "Loading eGift Card...", true);
            purchased = true;
            _restService.ionGetUserInfo(this, _handler, null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Draws the first stored card for giftcardId into the main layout and inflates one extra
     * layout for each further card. If the application holds no cards for the id, only the Uber
     * button setup runs.
     */
    private void getUserSuccess(){
       ((IonRewards)getApplication()).getUserIons();
        ImageView giftcardbarcode = (ImageView) findViewById(R.id.barcode_image);
        ImageView giftcard = (ImageView)findViewById(R.id.giftCard_image);
        TextView giftcardnumber = (TextView)findViewById(R.id.giftCard_Number);
        TextView giftcardpin = (TextView)findViewById(R.id.pin);
        TextView giftcardTotal = (TextView)findViewById(R.id.giftcard_total);
        findViewById(R.id.info_text).setVisibility(View.VISIBLE);

        // Uber cards show an apply button in place of the info text. A logged-in account has its
        // token refreshed first.
        if(giftcardId.intValue() == new Integer(getString(R.string.uberGiftCardId)).intValue() || giftcardId.intValue() == new Integer(getString(R.string.uberEatsGiftCardId)).intValue()){
            setUberButtonText();
            findViewById(R.id.apply_Uber_button).setVisibility(View.VISIBLE);
            findViewById(R.id.info_text).setVisibility(View.GONE);
            if(((IonRewards)getApplication()).uberAccountLoggedIn()){
                ((IonRewards)getApplication()).refreshUberToken();
            }
            findViewById(R.id.apply_Uber_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A logged-in account applies immediately. Otherwise the user is asked to
                    // connect, and UberConnectActivity is started for a result.
                    if (((IonRewards) getApplication()).uberAccountLoggedIn()) {
                        progressDialog = ProgressDialog.show(context, null, "Applying...", true);
                        applyUberGiftCards();
                    } else {
                        materialDialog = new MaterialDialog.Builder(context).content("Would you like to connect your Uber account?").positiveText("Connect Uber").negativeText("Cancel").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                materialDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), UberConnectActivity.class);
                                startActivityForResult(intent, UBER_REQUEST_ID);
                            }
                        }).show();
                    }

                }
            });
            // After a fresh purchase without a logged-in Uber account, the button is clicked in
            // code, so the connect prompt opens unasked.
            if (!((IonRewards) getApplication()).uberAccountLoggedIn() && purchased) {
                ((Button)findViewById(R.id.apply_Uber_button)).callOnClick();
            }
        }

        AQuery aq = new AQuery(findViewById(android.R.id.content));

        List<HashMap<String, String>> list = ((IonRewards)getApplication()).getUserGiftCard(giftcardId);

        if(list == null || list.size() == 0)
            return;

        // Index 0 fills the layout already on screen; further entries are handled in the
        // multi-card section below.
        final HashMap userGiftCard = list.get(0);
        if(userGiftCard == null){
            Toast.makeText(this, "GiftCard error. Card does not exist.", Toast.LENGTH_LONG).show();
            super.onBackPressed();
            return;
        }

        final GiftCard gc = ((IonRewards)getApplication()).getGiftCard(giftcardId);

        if(gc != null) {
            ImageOptions options = new ImageOptions();
            options.round = 15;
            // SYSTEM_OPERATOR cards use the default layout with the brand logo. Other cards show
            // the brand image, or a rounded template with the brand name written on it when there
            // is no image URL.
            if (gc.getProcessor().equals(GiftCardProcessorEnum.SYSTEM_OPERATOR)) {
                findViewById(R.id.default_card_layout).setVisibility(View.VISIBLE);
                aq.id(R.id.brand_image).image(gc.getImageUrl());
                aq.id(R.id.default_giftCard_image).image(R.drawable.asset_egiftcard);
                ((TextView)findViewById(R.id.brand_text)).setText(gc.getBrand());

            } else {
                if (gc.getImageUrl() != null) {

                    aq.id(giftcard).image(gc.getImageUrl(), options);
                } else {
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_card_template);
                    bm = ((IonRewards) getApplication()).getRoundedCornerBitmap(bm, 15);
                    aq.id(giftcard).image(bm);
                    TextView text = (TextView) findViewById(R.id.card_name);
                    text.setText(gc.getBrand());
                }

            }
        }

        if(userGiftCard.get("barcode-url") != null) {
            aq.id(giftcardbarcode).image((String) userGiftCard.get("barcode-url"), true, false, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // A square bitmap is fitted to the center. Any other shape shows the top and
                    // bottom bars instead. A failed download (no bitmap) does neither.
                    if (bm != null && bm.getWidth() == bm.getHeight()) {
                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    else if (bm != null) {
                        findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
                        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                    }
                    super.callback(url, iv, bm, status);
                }
            });
            // Gaining focus acts like a click and opens the enlarged barcode dialog.
            findViewById(R.id.barcode_layout).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        findViewById(R.id.barcode_layout).callOnClick();
                    }
                }
            });

            findViewById(R.id.barcode_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // gc may be null here, in which case the dialog title is "Barcode".
                    MaterialDialog barcodeDialog = new MaterialDialog.Builder(context).title(gc == null ? "Barcode" : gc.getBrand()).customView(R.layout.image_in_dialog, false).positiveText("OK").build();

                    AQuery dialogAquery = new AQuery(barcodeDialog.getCustomView());
                    ImageView iv = (ImageView) barcodeDialog.getCustomView().findViewById(R.id.barcode_image);
                    AQuery dialog = dialogAquery.id(iv);

                    dialog.image((String) userGiftCard.get("barcode-url"), true, false, 0, 0, null, 0, Float.MAX_VALUE);
                    barcodeDialog.show();


                }
            });
        }
        else {
            giftcardbarcode.setVisibility(View.GONE);
            findViewById(R.id.top_bar).setVisibility(View.GONE);
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            findViewById(R.id.no_barcode).setVisibility(View.VISIBLE);


        }
        // A card without a cert id has no number to show. Only its value and "No PIN" are set, and
        // the copy buttons, number and multi-card section are skipped.
        if(userGiftCard.get("giftango-cert-id") == null){
            String message = "This eGift Card will automatically be applied the next time you checkout at " + gc.getBrand()+".";
            ((TextView)findViewById(R.id.info_text)).setText(message);
            ((TextView)findViewById(R.id.info_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            // "last-value" is a string parsed as a double and formatted as US currency; for
            // example, "25" gives "Value: $25.00".
            String currency = "Value: " + NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(new Double((String)userGiftCard.get("last-value")));
            aq.id(giftcardTotal).text(currency);
            giftcardpin.setText("No PIN");
            return;
        }
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.barcode_layout);
        layout.findViewById(R.id.copy_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied number has its dashes stripped, whatever grouping is displayed.
                ClipData clip = ClipData.newPlainText("eGift Card Number", ((String) userGiftCard.get("giftango-cert-id")).replaceAll("-",""));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "eGift Card Number Copied!", Toast.LENGTH_SHORT).show();
            }
        });
        // Numbers without dashes are grouped in fours by inserting a dash at 4, 9, 14 and so on.
        // For example, 1234567890123456 becomes 1234-5678-9012-3456, and no dash is left at the
        // end because the loop stops once i reaches the grown length.
        StringBuilder builder = new StringBuilder((String)userGiftCard.get("giftango-cert-id"));
        if(!((String)userGiftCard.get("giftango-cert-id")).contains("-")) {
            for (int i = 4; i < builder.length(); i += 5) {
                builder.insert(i, "-");
            }
        }
        aq.id(giftcardnumber).text(builder.toString());

        String pin = (String)userGiftCard.get("giftango-pin-id");
        // Without a PIN the PIN copy button is hidden.
        if(pin == null){
            giftcardpin.setText("No PIN");
            layout.findViewById(R.id.copy_pin).setVisibility(View.GONE);
        }
        else {
            aq.id(giftcardpin).text("PIN: " + pin);
            layout.findViewById(R.id.copy_pin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("eGift Card Pin", (String)userGiftCard.get("giftango-pin-id"));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "PIN Copied!", Toast.LENGTH_SHORT).show();
                }
            });
        }
        Locale locale = new Locale("en", "US");
        NumberFormat cf = NumberFormat.getCurrencyInstance(locale);
        String currency = "Value: " + cf.format(new Double((String)userGiftCard.get("last-value")));

        aq.id(giftcardTotal).text(currency);

        // With several cards, their values are summed for the heading; for example, "25" and "50"
        // give "You have 2 eGift Cards totaling $75.00".
        if(list.size() > 1){

            card1 = (RelativeLayout) findViewById(R.id.barcode_layout);

            TextView infoText = (TextView)findViewById(R.id.info_text);
            scrollView = (ScrollView)findViewById(R.id.scrollView);
            double total = 0.0;
            for(int x = 0; x < list.size(); x++){
                total = total + new Double(list.get(x).get("last-value"));
            }

            infoText.setText("Show these eGift Cards to merchant, or enter card numbers and PINs online at checkout.");
            ((TextView)findViewById(R.id.multicards)).setText("You have " + list.size() + " eGift Cards totaling " + cf.format(total));
            findViewById(R.id.multicards).setVisibility(View.VISIBLE);
            final RelativeLayout box = (RelativeLayout)findViewById(R.id.cardsBox);

            // Entry 0 is already in the main layout, so inflation starts at index 1.
            for(int i = 1; i < list.size(); i++) {
                HashMap map = list.get(i);
                RelativeLayout cardLayout =  (RelativeLayout) getLayoutInflater().inflate(R.layout.barcode_layout, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each added card is placed below the previous one, using ids counted up from a fixed base
                if(i == 1){
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.barcode_layout);
                }
                else{
                    // Card i gets id base+i-1 below, so card 2 sits below base+0, the id card 1
                    // received, and card 3 sits below base+1.
                    layoutParams.addRule(RelativeLayout.BELOW, 2131230830 + i - 2);
                }
                cardLayout.setLayoutParams(layoutParams);

                cardLayout.setId(2131230830 + i - 1);
                box.addView(cardLayout);
                AQuery cardAq = new AQuery(cardLayout);
                final HashMap currentUserGiftCard = list.get(i);
                if(currentUserGiftCard.get("barcode-url") != null) {
                    View barcode = cardLayout.findViewById(R.id.barcode_image);
                    cardAq.id(barcode).image((String) currentUserGiftCard.get("barcode-url"), true, false, 0, 0, new BitmapAjaxCallback() {
                        @Override
                        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            if (bm != null && bm.getWidth() == bm.getHeight()) {
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            else if (bm != null) {
                                findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
                                findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                            }
                            super.callback(url, iv, bm, status);
                        }
                    });
                    cardLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                               // Focus on an extra card also acts as a click on that card, opening
                               // its barcode dialog.
                               v.callOnClick();
                            }
                        }
                    });

                    cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            MaterialDialog barcodeDialog = new MaterialDialog.Builder(context).title(gc.getBrand()).customView(R.layout.image_in_dialog, false).positiveText("OK").build();

                            AQuery dialogAquery = new AQuery(barcodeDialog.getCustomView());
                            ImageView iv = (ImageView) barcodeDialog.getCustomView().findViewById(R.id.barcode_image);
                            AQuery dialog = dialogAquery.id(iv);

                            dialog.image((String) currentUserGiftCard.get("barcode-url"), true, false, 0, 0, null, 0, Float.MAX_VALUE);
                            barcodeDialog.show();


                        }
                    });
                    // On extra cards with a barcode the bars are shown whatever the barcode's
                    // shape.
                    cardLayout.findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
                    cardLayout.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                }
                else {
                    cardLayout.findViewById(R.id.barcode_image).setVisibility(View.GONE);
                    cardLayout.findViewById(R.id.top_bar).setVisibility(View.GONE);
                    cardLayout.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
                    cardLayout.findViewById(R.id.no_barcode).setVisibility(View.VISIBLE);

                }

                cardLayout.findViewById(R.id.copy_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("eGift Card Number", ((String)currentUserGiftCard.get("giftango-cert-id")).replaceAll("-",""));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "eGift Card Number Copied!", Toast.LENGTH_SHORT).show();
                    }
                });
                StringBuilder cardNumber = new StringBuilder((String)currentUserGiftCard.get("giftango-cert-id"));
                if(!((String)currentUserGiftCard.get("giftango-cert-id")).contains("-")) {
                    for (int j = 4; j < cardNumber.length(); j += 5) {
                        cardNumber.insert(j, "-");
                    }
                }
                String cardValue = "Value: " + cf.format(new Double(list.get(i).get("last-value")));
                cardAq.id(cardLayout.findViewById(R.id.giftcard_total)).text(cardValue);
                cardAq.id(cardLayout.findViewById(R.id.giftCard_Number)).text(cardNumber.toString());
                String cardPin = (String)currentUserGiftCard.get("giftango-pin-id");
                if(cardPin == null){
                    ((TextView)cardLayout.findViewById(R.id.pin)).setText("No PIN");
                    cardLayout.findViewById(R.id.copy_pin).setVisibility(View.GONE);
                }
                else {
                    cardAq.id(cardLayout.findViewById(R.id.pin)).text("PIN: " + cardPin);
                    cardLayout.findViewById(R.id.copy_pin).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("eGift Card Pin", (String)currentUserGiftCard.get("giftango-pin-id"));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, "PIN Copied!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // card2, the first extra card, is the one the scroll code later focuses.
                if(i == 1){
                    card2 = cardLayout;
                }
            }

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Runs as a posted task so that card1 has been laid out and getTop is valid.
                    // The scroll targets top, the position the listener checks for, so the second
                    // card gets focus when the scroll lands there. Its focus listener then opens its
                    // barcode dialog.
                    final int endScroll = card1.getTop();
                    GiftCardPurchaseActivity.this.scrollView.smoothScrollTo(0, endScroll);
                    GiftCardPurchaseActivity.this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            // Only the first scroll change is checked. If the view is not exactly
                            // at endScroll at that moment, card2 never gets focus, because the
                            // flag is set either way.
                            if (!finishedFocusing) {
                                int currentScroll = GiftCardPurchaseActivity.this.scrollView.getScrollY();
                                if (currentScroll == endScroll) {
                                    card2.requestFocus();
                                }
                                finishedFocusing = true;
                            }
                        }
                    });
                }
            });

        }
    }

    private void setUberButtonText() {
        ((IonRewards) getApplication()).uberAccountLoggedIn();
    }


    /**
     * One-shot flag set by an unrecognised checkout status and cleared by the next onBackPressed.
     */
    private boolean checkoutFailed = false;
    /**
     * Branches are checked in this order. A failed checkout pops the screen. An existing purchase
     * opened from checkout restarts the task at MainActivity. The Uber-from-location flow returns
     * OK or CANCELED by purchased. Otherwise, an unpurchased card is marked for refresh and
     * popped. A purchased card stays here while the receipt is fetched, and the receipt opens from
     * the history success.
     */
    @Override
    public void onBackPressed() {
        if(checkoutFailed){
            checkoutFailed = false;
            super.onBackPressed();
            return;
        }
        if(existingPurchase && existingPurchaseFromCheckout) {
            ((IonRewards) getApplication()).setGiftCardToRefresh(giftcardId);
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
        else if(uberFromLocation){
            if(purchased) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
            else {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        }
        else {
            if(!purchased){
                ((IonRewards) getApplication()).setGiftCardToRefresh(giftcardId);
                super.onBackPressed();
                return;
            }
            else {
                toReceipt = true;
                // This is the only user-info request that passes the card id as its third
                // argument; the others pass null.
                _restService.ionGetUserInfo(this, _handler, giftcardId);
                progressDialog = ProgressDialog.show(this, null, "Loading Receipt...", true);


            }

        }
    }

    /**
     * Collects the user's Uber and Uber Eats cards into one list. When there is more than one card
     * it shows a notice, then sends one apply request per cert id. The replies return as
     * apply_uber_giftcard_success or apply_uber_giftcard_failed.
     */
    private void applyUberGiftCards() {
        List<HashMap<String, String>> uberariderList = ((IonRewards) getApplication()).getUserGiftCard(new Integer(getString(R.string.uberGiftCardId)));
        final List<HashMap<String, String>> ubereatsList = ((IonRewards) getApplication()).getUserGiftCard(new Integer(getString(R.string.uberEatsGiftCardId)));

        // Either list may be null, so the rider list falls back to the Eats list, or the Eats
        // cards are appended to it.
        if(uberariderList == null) {
            uberariderList = ubereatsList;
        }
        else if (ubereatsList != null)
            uberariderList.addAll(ubereatsList);

        if(uberariderList != null && uberariderList.size() > 0) {
            if (uberariderList.size() > 1) {
                final int numCards = uberariderList.size();
                // If another dialog is open, such as the multi-card purchase warning, the notice
                // waits for its dismissal. This replaces any dismiss listener that dialog had.
                if(materialDialog != null && materialDialog.isShowing()) {
                        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                GiftCardPurchaseActivity.this.materialDialog = new MaterialDialog.Builder(GiftCardPurchaseActivity.this.context).content("You have " + numCards + " Uber/Uber Eats eGift Cards. The total value of these eGift Cards will be applied to your Uber account.").positiveText("OK").build();
                                GiftCardPurchaseActivity.this.materialDialog.show();
                            }
                        });
                }
                else {
                    materialDialog = new MaterialDialog.Builder(context).content("You have " + numCards + " Uber/Uber Eats eGift Cards. The total value of these eGift Cards will be applied to your Uber account.").positiveText("OK").build();
                    materialDialog.show();
                }
                TextView infoText = (TextView)findViewById(R.id.info_text);
                double total = 0.0;
                for(int x = 0; x < uberariderList.size(); x++){
                    total = total + new Double(uberariderList.get(x).get("last-value"));
                }
                infoText.setText("Show these eGift Cards to merchant, or enter card numbers and pins online at checkout.");
            }

            for (HashMap map : uberariderList) {
                _restService.applyUberGiftcard(context, _handler, (String) map.get("giftango-cert-id"));
            }
        }
    }

    /**
     * Runs once the service is bound. For a new purchase it stores the previous card value, sends
     * the purchase with the location id when there is one, and shows progress. An existing
     * purchase instead points the service at this handler and draws the cards at once. Exceptions
     * are only printed.
     */
    @Override
    protected void initAfterBind() {
        try {

            Bundle bundle = new Bundle();
            bundle.putString("Screen", "GiftCard purchase page");
            bundle.putString("User", ((IonRewards) getApplication()).getUserInfo().get("email"));
            _restService.setDeviceId();
            bundle.putString("Device", _restService.getDeviceUuid());
            if(!existingPurchase) {
                existingValue = ((IonRewards) getApplication()).getPreviousGiftcardValue(giftcardId);
                if(location != null)
                    _restService.purchaseGiftCard(this, _handler, location.getLocationId(), giftcardId, amount, ions);
                else
                    _restService.purchaseGiftCard(this, _handler, null, giftcardId, amount, ions);
                // init progress dialog
                progressDialog = ProgressDialog.show(this, null, "Purchasing eGift Card...", true);

                // An amount above the card's maximum warns of multiple cards; for example, 500
                // against a maximum of 200. The purchase request is already sent by this point.
                if(amount > new Double(((IonRewards)getApplication()).getGiftCard(giftcardId).getMaxValue())){
                    materialDialog = new MaterialDialog.Builder(this).content("This purchase will result in multiple eGift Cards and may take longer than usual.").positiveText("OK").build();
                    materialDialog.show();
                }
            }
            else {
                _restService.set_handler(_handler);
                getUserSuccess();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the Uber connect request is handled here, and the result code is not checked.
        if (requestCode == UBER_REQUEST_ID) {
            setUberButtonText();
        }
    }
}
