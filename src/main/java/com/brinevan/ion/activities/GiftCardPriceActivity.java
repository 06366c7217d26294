/*
 * Runs a checkout screen for paying at a location, buying a gift card, sending a gift card to a
 * connection, or a Quick Pay to a saved payee, picking the mode from the launching intent's
 * extras. It binds RestService, and every server reply comes back as a Message to the single
 * Handler built in initBeforeBind, which is also registered with the application. After binding,
 * the activity fetches merchant promos (location mode only) and the user's info; the user reply
 * fills the checkout fragment's card list. A successful purchase fetches one history entry and
 * opens ReceiptActivity with it.
 */
package com.brinevan.ion.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.LocationDetailViewPagerAdapter;
import com.brinevan.ion.fragments.BaseFragment;
import com.brinevan.ion.fragments.GiftCardPriceFragment;
import com.brinevan.ion.fragments.LocationDetailPageFragment;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.Promo;
import com.brinevan.ion.models.TransactionDetail;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.uiobjects.DisableableViewPager;
import com.brinevan.ion.uiobjects.UntouchableCirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GiftCardPriceActivity extends IonBaseActivity{

    /**
     * Numeric gift card id as a string; it is parsed with new Integer, so a non-numeric value
     * throws NumberFormatException.
     */
    public String giftcardId;
    /**
     * Target connection for a friend gift; non-null selects the "Enter Total" mode in onCreate.
     */
    public String connectionID;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the launched screens apart
     * only by these values.
     */
    public static final int trustMeResult = 888;
    public static final int paymentMethodResult = 999;
    public static final int creditCardMethodResult = 12124;
    static final int uberApplyGiftcard = 7390;

    /**
     * Read from the "amount" and "percentage" extras, defaulting to 0.0 when absent.
     */
    Double tipAmount;
    Double percentage;
    /**
     * Cancelled in onDestroy when set.
     */
    CountDownTimer timer;
    private String locationString = null;
    private DisableableViewPager _viewPager;
    private LocationDetailViewPagerAdapter _tabAdapter;
    Location location;
    /**
     * Non-null only in Quick Pay mode, where it is taken from the application's payee list by the
     * "position" extra; its "entity-id" entry selects the payment method.
     */
    public HashMap<String, String> payee;
    /**
     * True while polling user info until the user becomes trusted; it sends user-info replies down
     * the polling branch.
     */
    public boolean waitingForTrustMeComplete= false;

    /**
     * Pager index of the checkout fragment; 0 until promos arrive, then equal to the promo count,
     * because promo pages are inserted in front of it.
     */
    private int checkoutTabLocation = 0;
    private ArrayList<Fragment> _tabFragments = new ArrayList<Fragment>();
    boolean scrolling = false; //true while the pager is being dragged or settling
    String friendMessage;
    Gson gson;
    /**
     * Makes getUserSuccess run only for the first ordinary user-info reply, so later refreshes
     * only update the card list.
     */
    boolean firstUserfetch = true;
    /**
     * Page the pager last reported; it is cast to GiftCardPriceFragment only after its type is
     * checked as START_CHECKOUT_FRAGMENT.
     */
    BaseFragment currentFragment;
    long activityStartTime;
    /**
     * Forwarded to the purchase screen for Uber gift cards; read only when no location is given.
     */
    boolean uberFromLocation = false;

    /**
     * Set when waitingForTrustMeComplete is called before the service is bound, so initAfterBind
     * starts the trust-me wait instead of a plain user fetch.
     */
    private boolean shouldWaitForTrustme = false;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((IonRewards)getApplication()).setFetchingUser(false);
        // Without cached user info the screen cannot build, so it restarts at SplashActivity on a
        // fresh task and finishes itself.
        if(getApplication() != null && ((IonRewards)getApplication()).getUserInfo() !=null) {
            setContentView(R.layout.checkout_layout);
            activityStartTime = System.currentTimeMillis();
            new AQuery(findViewById(android.R.id.content));
            context = this;
            // Binding is asynchronous; its success reaches the handler as bind_service_success,
            // which triggers initAfterBind and the first server calls.
            _restServiceBound = getApplicationContext().bindService(new Intent(this, RestService.class), _connection, Context.BIND_AUTO_CREATE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            //setup up the navigation bar
            Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Bundle bundle = getIntent().getExtras();


            //Set the locationString if it exists
            try{
                // Keeps the raw location JSON so it can be handed on unchanged to the purchase
                // screen and read through getLocationString.
                locationString = bundle.getString("location");
            }catch(Exception e){

            }
            //Sprint and DeRewards skip the help overlay
            if(((IonRewards)getApplication()).isSprint() || isDeRewards()) {
                ((IonRewards)getApplication()).setShowHelpOverlay(false);
                ((IonRewards)getApplication()).setSeenOverlay(true);
            }
            gson = new Gson();

            //Check if there is a location, giftcard, or connect to put title as buisness name
            String locationJson = null;
            try{
                locationJson = bundle.getString("location", null);
            }catch (Exception e){

            }
            // A location extra means paying at a merchant; without one, the gift card id and the
            // Uber flag are read instead.
            if(locationJson != null) {
                location = gson.fromJson(locationJson, Location.class);
            } else {
                try{
                    giftcardId = bundle.getString("giftcard-Id", null);
                    uberFromLocation = bundle.getBoolean(getString(R.string.UberFromLocationFlag), false);
                }catch (Exception e){

                }
            }
            percentage = bundle.getDouble("percentage", 0.0);
            tipAmount = bundle.getDouble("amount", 0.0);

            context = this;
            connectionID = bundle.getString("connection-Id", null);
            // Chooses the title and mode in this order: location, then friend gift when a
            // connection id exists, then gift card brand, and finally Quick Pay when none of these
            // is present.
            if (locationJson != null) {
                setTitle(location.getName());
                location = gson.fromJson(locationJson, Location.class);
                try {
                    // The first gift card id of the location is used; if the list is empty or
                    // missing, the stack trace is printed and giftcardId keeps its current value.
                    giftcardId = location.getGiftCardIdList().get(0).toString();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            } else if (connectionID != null) {
                setTitle("Enter Total");
                giftcardId = bundle.getString("giftcard-Id", null);
                friendMessage = bundle.getString("message",null);
            } else if (giftcardId != null) {
                giftcardId = bundle.getString("giftcard-Id", null);
                // The title is the brand of the gift card the application holds for this id.
                setTitle(((IonRewards)getApplication()).getGiftCard(new Integer(giftcardId)).getBrand());
            } else {
                setTitle("Quick Pay");
                // The payee is looked up by the "position" extra in the application's payee list.
                payee = ((IonRewards) this.getApplication()).getUserPayeeList().get(bundle.getInt("position"));
            }
            gson = new Gson();
            // Creates _handler and registers it with the application; the bind result and every
            // REST reply arrive through it.
            this.initBeforeBind();
            Promo[] promos = new Promo[0];
            int length = promos.length;
            Bundle checkout = new Bundle();
            // create fragments and bundles
            _tabFragments.add(Fragment.instantiate(this, GiftCardPriceFragment.class.getName(), checkout));
            // In Quick Pay mode the checkout fragment switches to its Quick Pay layout.
            if(payee != null) {
                ((GiftCardPriceFragment)_tabFragments.get(0)).setQuickPay(true);
            }
            // Location mode appends a detail page after checkout, given the same location JSON and
            // position 1.
            if(location != null) {
                Bundle locationData = new Bundle();
                locationData.putInt("position", 1);
                locationData.putString("location", locationJson);
                _tabFragments.add(Fragment.instantiate(this, LocationDetailPageFragment.class.getName(), locationData));
            }

            _viewPager = (DisableableViewPager)findViewById(R.id.location_detail_view_pager);
            _tabAdapter = new LocationDetailViewPagerAdapter(getSupportFragmentManager(), _tabFragments);
            _viewPager.setAdapter(_tabAdapter);

            //the checkout page comes after any promo pages
            checkoutTabLocation = promos.length;
            currentFragment = (BaseFragment) _tabAdapter.getItem(0);
            UntouchableCirclePageIndicator indicator = (UntouchableCirclePageIndicator)findViewById(R.id.page_idicator);
            // Only location mode has more than one page, so only then are the scroll listener and
            // page indicator wired; otherwise the indicator is hidden.
            if(location != null) {
                _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                    }

                    @Override
                    public void onPageSelected(int position) {



                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Dragging and settling count as scrolling; only the idle state clears the
                        // flag.
                        if(state == ViewPager.SCROLL_STATE_DRAGGING ||
                                state == ViewPager.SCROLL_STATE_SETTLING) {
                            scrolling = true;
                        } else {
                            scrolling = false;
                        }
                        // The current page is refreshed on every scroll state change, since
                        // onPageSelected does nothing.
                        currentFragment = (BaseFragment) _tabAdapter.getItem(_viewPager.getCurrentItem());
                        // For a location page, street view movement is turned off while the pager
                        // moves and back on once it is idle.
                        if(((BaseFragment)_tabAdapter.getItem(_viewPager.getCurrentItem())).getType()
                                .id().intValue() == (FragmentTypeEnum.PROMO_LOCATION_FRAGMENT.id().intValue())) {
                            ((LocationDetailPageFragment) currentFragment).streetviewMovement(!scrolling);
                        }
                    }
                });
                indicator.setViewPager(_viewPager);
            } else {
                indicator.setVisibility(View.GONE);
            }

        } else {
            Intent restartIntent = new Intent(this, SplashActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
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
                // Shared messages are handled first, then the ids specific to this screen.
                handleDefaultMessages(msg);

                switch (msg.what) {
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                    case R.id.ion_complete_checkout:

                        // A completed checkout fetches one history entry; its reply opens the
                        // receipt.
                        _restService.ionGetUserHistory(context, _handler, 1, 1);
                        break;
                    case R.id.give_giftcard:
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        String giftResponse = msg.getData().getString("jsonresponse", "");
                        // An empty, missing or "failed" response ends the gift flow with a toast
                        // and no receipt.
                        if(giftResponse == null || giftResponse.equals("") || giftResponse.equals("failed")) {
                            Toast.makeText(context, "Error occurred during transaction", Toast.LENGTH_LONG).show();
                            break;

                        }
                        try {

                                JSONObject jsonObject = new JSONObject(giftResponse);
                                // A status-id of 0 means the gift went through: the event is
                                // logged, a receipt dialog is shown and one history entry is
                                // fetched; any other status shows the server's message, and JSON
                                // errors are only printed.
                                if(jsonObject.getInt("status-id") == 0) {
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    mFirebaseAnalytics.logEvent(getString(R.string.EVENT_SEND_GIFTCARD), getDefaultReportingBundle());

                                    Toast.makeText(getApplicationContext(), "Gift Sent!", Toast.LENGTH_LONG).show();
                                    progressDialog = ProgressDialog.show(context, null, "Loading Receipt...", true);
                                    _restService.ionGetUserHistory(context, _handler, 1, 1);

                                } else {
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.ion_get_user_info_success:
                        ((IonRewards)getApplication()).setUser(msg.getData().getString("user"));
                        // Trust-me polling: when the user is trusted the dialog closes and the
                        // checkout is refreshed; when not, user info is requested again after 1000
                        // ms, and that reply returns here, repeating until trust is granted.
                        if(waitingForTrustMeComplete) {
                            if(((IonRewards)getApplication()).isUserTrusted()) {
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                waitingForTrustMeComplete = false;
                                // Quick Pay offers only the payee entity's own payment method;
                                // without one, the keyboard is hidden from the amount field and
                                // CreditCardActivity opens, and its result comes back as
                                // creditCardMethodResult.
                                if(payee != null) {
                                    if(((IonRewards)getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))) != null) {
                                        ArrayList<HashMap<String, String>> arrayHash = new ArrayList<HashMap<String, String>>();
                                        arrayHash.add(((IonRewards) getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))));
                                        ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).cards = arrayHash;
                                    } else {
                                        Intent intent = new Intent(context, CreditCardActivity.class);
                                        intent.putExtra("entity-id", new Integer(payee.get("entity-id")));
                                        InputMethodManager imm = (InputMethodManager)context.getSystemService(
                                                Context.INPUT_METHOD_SERVICE);

                                        imm.hideSoftInputFromWindow(((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).getStartCheckoutView().findViewById(R.id.amount_text).getWindowToken(), 0);
                                        startActivityForResult(intent, creditCardMethodResult);
                                    }
                                }
                                ((GiftCardPriceFragment) currentFragment).getUserSuccess();
                                ((GiftCardPriceFragment) currentFragment).toggleToCorrectLayout();
                            } else {

                                _handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        _restService.ionGetUserInfo(context, _handler, null);
                                    }
                                }, 1000);
                            }

                            // Stops the trust-me branch here so the card list code below runs only
                            // for ordinary user-info replies.
                            break;

                        }
                        // When the visible page is the checkout fragment it is updated directly;
                        // otherwise the fragment at checkoutTabLocation is updated below.
                        if (currentFragment.getType().id().intValue() == FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id().intValue()) {
                            //pass the card list to the checkout fragment
                            if(payee != null) {
                                if(((IonRewards)getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))) != null) {
                                    ArrayList<HashMap<String, String>> arrayHash = new ArrayList<HashMap<String, String>>();
                                    arrayHash.add(((IonRewards) getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))));
                                    ((GiftCardPriceFragment) currentFragment).cards = arrayHash;
                                } else {
                                    Intent intent = new Intent(context, CreditCardActivity.class);
                                    intent.putExtra("entity-id", new Integer(payee.get("entity-id")));
                                    InputMethodManager imm = (InputMethodManager)context.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                                    imm.hideSoftInputFromWindow(((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).getStartCheckoutView().findViewById(R.id.amount_text).getWindowToken(), 0);
                                    startActivityForResult(intent, creditCardMethodResult);
                                }
                            } else {
                                ((GiftCardPriceFragment) currentFragment).cards = ((IonRewards) getApplication()).userPaymentMethods();
                                ((GiftCardPriceFragment) currentFragment).moveDefaultToFirstIndex();
                            }
                            if (firstUserfetch) {
                                ((GiftCardPriceFragment) currentFragment).getUserSuccess();
                                firstUserfetch = false;
                            }
                            break;
                        }

                        // Same card handling as above, aimed at the checkout page at
                        // checkoutTabLocation because another page is showing.
                        if(payee != null) {
                            if(((IonRewards)getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))) != null) {
                                if(((IonRewards) getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))) != null) {
                                    ArrayList<HashMap<String, String>> arrayHash = new ArrayList<HashMap<String, String>>();
                                    arrayHash.add(((IonRewards) getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))));
                                    ((GiftCardPriceFragment) currentFragment).cards = arrayHash;
                                } else {
                                    Intent intent = new Intent(context, CreditCardActivity.class);
                                    intent.putExtra("entity-id", new Integer(payee.get("entity-id")));
                                    InputMethodManager imm = (InputMethodManager)context.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                                    imm.hideSoftInputFromWindow(((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).getStartCheckoutView().findViewById(R.id.amount_text).getWindowToken(), 0);
                                    startActivityForResult(intent, creditCardMethodResult);
                                }
                            }
                        } else {
                            ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).cards = ((IonRewards) getApplication()).userPaymentMethods();
                            ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).moveDefaultToFirstIndex();
                        }
                        if(firstUserfetch) {
                            ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).getUserSuccess();
                            firstUserfetch = false;
                        }

                        break;
                    case R.id.ion_promos_success:
                        String promos = msg.getData().getString("response");
                        // Each promo page is inserted at index 0, so with three promos the list
                        // becomes promo 2, promo 1, promo 0, checkout, location detail.
                        Promo[] promosArray = gson.fromJson(promos, Promo[].class);
                        int length = promosArray.length;
                        for(int i = 0; i < promosArray.length; i++) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", i);
                            bundle.putString("promos", promos);
                            _tabFragments.add(0, Fragment.instantiate(context, LocationDetailPageFragment.class.getName(), bundle));
                        }


                        _tabAdapter.set_fragments(_tabFragments);
                        // The adapter is set again so the pager rebuilds from the enlarged
                        // fragment list.
                        _viewPager.setAdapter(_tabAdapter);
                        _tabAdapter.notifyDataSetChanged();
                        // With n promos the checkout sits at index n, so a limit of n + 1 keeps
                        // every promo page on its left and the location page on its right alive;
                        // for n = 2 the pages are 0 to 3 and the limit is 3.
                        _viewPager.setOffscreenPageLimit(length + 1);

                        checkoutTabLocation = promosArray.length;
                        // The pager jumps to checkout so the new promo pages sit to its left
                        // rather than taking its place.
                        _viewPager.setCurrentItem(checkoutTabLocation);
                        currentFragment = (BaseFragment) _tabAdapter.getItem(checkoutTabLocation);

                        ((GiftCardPriceFragment)currentFragment).setRewardsAvailableText();
                                break;
                    case R.id.ion_make_default:
                        // After a default card change the user is fetched again, while the
                        // fragment reorders its current list and redraws the card at once.
                        _restService.ionGetUserInfo(context, _handler, null);
                        if(currentFragment.getType().id().intValue() == FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id().intValue()) {
                            ((GiftCardPriceFragment) currentFragment).moveDefaultToFirstIndex();
                            ((GiftCardPriceFragment)currentFragment).settupCard();
                        }else {
                            ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).moveDefaultToFirstIndex();
                            ((GiftCardPriceFragment)_tabAdapter.getItem(checkoutTabLocation)).settupCard();
                        }
                        break;
                    case R.id.ion_start_checkout:
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        String checkoutResponse = msg.getData().getString("jsonresponse", "");
                        // A "failed" reply shows a toast; any non-empty reply is then parsed as
                        // JSON, and a parse error is only printed.
                        if(checkoutResponse.equals("failed")) {
                            Toast.makeText(context, "Unable to complete Transaction", Toast.LENGTH_LONG).show();
                        }
                        try {
                            if(checkoutResponse != null && !checkoutResponse.equals("")) {

                                JSONObject jsonObject = new JSONObject(checkoutResponse);
                                Integer statusID = jsonObject.getInt("status-id");
                                // Status 0 leads to the receipt: a loading dialog and a fetch of
                                // one history entry; otherwise the server message is shown.
                                if (statusID != null && statusID == 0) {
                                    progressDialog = ProgressDialog.show(context, null, "Loading Receipt...", true);
                                    _restService.ionGetUserHistory(context, _handler, 1, 1);
                                } else {
                                    if (jsonObject.getString("message") != null) {
                                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.ion_get_user_history_success:
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // The reply is parsed as an array of transactions and entry 0 is sent to
                        // ReceiptActivity, so it expects at least one transaction.
                        String receiptJSON = msg.getData().getString("transactions", "");
                        TransactionDetail[] transactions = gson.fromJson(receiptJSON, TransactionDetail[].class);
                        List<TransactionDetail> list  = Arrays.asList(transactions);
                        Intent intent = new Intent(context, ReceiptActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("transaction", gson.toJson(list.get(0), TransactionDetail.class));
                        intent.putExtra("isfromcheckout", true);
                        startActivity(intent);

                        break;
                }
            }
        };
        ((IonRewards)getApplication()).setCurrentHandler(_handler);
        ((IonRewards)getApplication()).setCurrentCheckoutHandler(_handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Losing the cached user while paused sends the user back to the splash screen on a
        // cleared task; this activity is not finished here.
        if(getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null) {
            Intent restartIntent = new Intent(this, SplashActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
        }
    }

  @Override
    protected void initAfterBind() {
        // Promos are requested only in location mode, keyed by the location's entity id.
        if(location != null) {
            _restService.getMerchantPromos(context, _handler, location.getEntityId());
        }
        // If a trust-me wait was requested before binding, it starts now in place of the plain
        // user fetch; both paths end in ion_get_user_info_success.
        if(!shouldWaitForTrustme) {
            _restService.ionGetUserInfo(context, _handler, null);
        } else {
            waitingForTrustMeComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer may never have been created, hence the null check.
        if(timer != null) {
            timer.cancel();
        }


    }

    /**
     * Raw location JSON from the launch extras, or null outside location mode.
     */
    public String getLocationString() {
        return locationString;
    }

    /**
     * Turns swiping between the checkout and promo pages on or off.
     */
    public void pagingEnabled(boolean enabled) {
        _viewPager.setSwipeable(enabled);
    }

    /**
     * The server's answer arrives as ion_make_default, which reorders the cards and refreshes the
     * user.
     */
    public void changeDefaultCard(String id) {
        _restService.makeDefault(this, _handler, id);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // After trust-me or payment method screens close, the checkout fragment reloads the user
        // state and picks the matching layout, whichever page is showing.
        if (requestCode == trustMeResult || requestCode == paymentMethodResult) {
            if (currentFragment.getType().id().intValue() == FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id().intValue()) {
                ((GiftCardPriceFragment) currentFragment).getUserSuccess();
                ((GiftCardPriceFragment) currentFragment).toggleToCorrectLayout();
            } else {
                ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).getUserSuccess();
                ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).toggleToCorrectLayout();
            }
        } else if (requestCode == uberApplyGiftcard) {
            // When the Uber gift card was applied, the screen closes itself by a back press after
            // 100 ms, and exceptions from that press are ignored.
            if(resultCode == Activity.RESULT_OK) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onBackPressed();
                        }catch (Exception e) {

                        }
                    }


                }, 100);

            }
        } else if (requestCode == creditCardMethodResult) {
            // Only Quick Pay launches this request, so payee is expected here; if the entity now
            // has a payment method it becomes the only card, otherwise a non-cancelable dialog
            // offers to add one again or to leave the screen.
            if(((IonRewards)getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))) != null) {
                ArrayList<HashMap<String, String>> arrayHash = new ArrayList<HashMap<String, String>>();
                arrayHash.add(((IonRewards) getApplication()).getEntityPaymentMethod(new Integer(payee.get("entity-id"))));
                ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).cards = arrayHash;
                ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).moveDefaultToFirstIndex();
                ((GiftCardPriceFragment) _tabAdapter.getItem(checkoutTabLocation)).settupCard();
            } else {
                materialDialog = new MaterialDialog.Builder(context).title("Quick Pay Payment Method Required")
                        .cancelable(false).content("Please add a payment method for this Quick Pay.")
                        .positiveText("OK").negativeText("Cancel").negativeColor(getColor(R.color.ErrorColor))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                goToEntityCreditCardActivity();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                GiftCardPriceActivity.this.onBackPressed();
                            }
                        }).build();
                materialDialog.show();
            }
        }
    }

    /**
     * Calling this before the service is bound only sets shouldWaitForTrustme, and initAfterBind
     * calls it again later; once bound it shows a progress dialog and starts the user-info polling
     * handled in ion_get_user_info_success.
     */
    public void waitingForTrustMeComplete() {
        if(_restService != null) {
            shouldWaitForTrustme = false;
            waitingForTrustMeComplete = true;

            progressDialog = ProgressDialog.show(context, null, "Finalizing TrustMe. This may take several seconds", true);
            _restService.ionGetUserInfo(context, _handler, null);
        } else {
            shouldWaitForTrustme = true;
        }
    }

    /**
     * The purchase screen gets the location JSON when present, otherwise the numeric gift card id
     * under the "giftCard-Id" key.
     */
    public void purchaseGiftcard(Double amount, int allowIons) {
        Intent intent = new Intent(this, GiftCardPurchaseActivity.class);
        intent.putExtra("ions", allowIons);
        intent.putExtra("amount", amount);
        if(locationString != null) {
            intent.putExtra("location", locationString);

        } else {
            intent.putExtra("giftCard-Id", new Integer(giftcardId));
        } if(locationString == null) {
            // The Uber and Uber Eats cards are started for a result only when an Uber account is
            // logged in and the flag was set, so a successful apply can close this screen in
            // onActivityResult.
            if(giftcardId.equals(getString(R.string.uberGiftCardId)) || giftcardId.equals(getString(R.string.uberEatsGiftCardId))) {
                if(((IonRewards)getApplication()).uberAccountLoggedIn() && uberFromLocation) {
                    intent.putExtra(getString(R.string.UberFromLocationFlag), uberFromLocation);
                    startActivityForResult(intent, uberApplyGiftcard);
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * The gift is sent with the gift card id, the connection id and the optional message; the
     * reply arrives as give_giftcard.
     */
    public void purchaceGiftcardForFriend(Double amount) {
        progressDialog = ProgressDialog.show(this, null, "Purchasing Gift...", true);
        _restService.giftGiftCard(context, _handler, new Integer(giftcardId), amount, new Integer(connectionID), friendMessage);
    }

    public void quickpay(Double amount, int allowIons) {
        progressDialog = ProgressDialog.show(context, null, "Sending Quickpay...", true);
        // The amount and the ions setting go to the payee's entity id, and the progress dialog
        // stays open until a reply handler dismisses it.
        _restService.quickPay(getApplicationContext(), _handler, new Integer(payee.get("entity-id")), amount, allowIons);
    }
   /**
    * Adding the card returns through onActivityResult under creditCardMethodResult, which checks
    * again for the entity's payment method.
    */
   public void goToEntityCreditCardActivity() {
        Intent intent = new Intent(context, CreditCardActivity.class);
        intent.putExtra("entity-id", new Integer(payee.get("entity-id")));
        startActivityForResult(intent, creditCardMethodResult);
    }
}
