/*
 * Runs the checkout screen for one location: it binds RestService, asks for a checkout code, shows
 * that code and its time to live on a StartCheckoutFragment, and polls user history until a
 * matching completed transaction appears, then opens ReceiptActivity. Every service reply comes
 * back as a Message to the single Handler built in initBeforeBind, which switches on msg.what and
 * updates the pager's pages. The pager starts with the checkout page and a location detail page.
 * Promo pages that arrive later are inserted in front of them, so checkoutTabLocation tracks where
 * the checkout page sits. A TrustMe wait repeats user-info requests until the user is trusted, and
 * leaving the page cancels any code already issued.
 */
package com.brinevan.ion.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.LocationDetailViewPagerAdapter;
import com.brinevan.ion.fragments.BaseFragment;
import com.brinevan.ion.fragments.LocationDetailPageFragment;
import com.brinevan.ion.fragments.StartCheckoutFragment;
import com.brinevan.ion.models.FragmentTypeEnum;
import com.brinevan.ion.models.IncentiveTypeEnum;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.Promo;
import com.brinevan.ion.models.StatusEnum;
import com.brinevan.ion.models.TransactionDetail;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.uiobjects.DisableableViewPager;
import com.brinevan.ion.uiobjects.UntouchableCirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The launching Intent must carry extras with a "location" string holding a Location as JSON;
 * "ions", "percentage" and "amount" are optional and default to 0.
 */
public class StartCheckoutActivity extends IonBaseActivity {

    private DisableableViewPager _viewPager;
    private LocationDetailViewPagerAdapter _tabAdapter;
    /**
     * Set from the pager's scroll-state callback and after promos load; handlers check its type
     * before casting it to StartCheckoutFragment.
     */
    BaseFragment currentFragment;
    private String locationString = null;
    /**
     * Index of the checkout page in _tabFragments: 0 until promo pages are inserted in front of
     * it, then equal to the number inserted.
     */
    private int checkoutTabLocation = 0;
    private ArrayList<Fragment> _tabFragments = new ArrayList<>();
    Location location;

    /**
     * Checkout inputs read from the Intent in onCreate and passed unchanged to every startCheckout
     * request made by this screen.
     */
    Integer ions;
    Double percentage;
    Double tipAmount;
    Runnable codeTimeout;
    Runnable getUserDelayed;
    Runnable appear;
    Runnable disappear;

    CountDownTimer timer;
    CountDownTimer pressMeTimer;
    TextView pressMe;
    Gson gson;
    Handler delayHandler;

    int currentFilter = 1000;
    boolean hasPressed = false;

    boolean scrolling = false;
    /**
     * Requests user history and then reposts itself 3000 ms later; the chain ends only when
     * delayHandler's callbacks are removed.
     */
    Runnable poll;
    /**
     * Lets the ordinary user-info path call getUserSuccess on the checkout page only once; a
     * completed trust wait also clears it.
     */
    boolean firstUserfetch = true;

    long startingTime;

    /**
     * Set by waitingForTrustMeComplete and cleared when a trusted user arrives or in onDestroy;
     * while true, each user-info success either asks again or finishes the trust wait.
     */
    public boolean waitingForTrustMeComplete = false;

    /**
     * Transactions completed before this time are ignored by the history match, so an older
     * purchase never opens a receipt here.
     */
    long activityStartTime;

    /**
     * Lowercased identifier of the last issued code's transaction; empty until a code is issued
     * and reset after its receipt opens.
     */
    private String transactionId = "";

    /**
     * Keeps BEGIN_CHECKOUT to one analytics event per activity instance, even when codes are
     * requested again.
     */
    private boolean startCheckoutFlagSent = false;

    /**
     * Set in onBackPressed; a start-checkout success that arrives afterwards cancels its code
     * instead of showing it.
     */
    public boolean leftCheckoutPage = false;

    /**
     * Records a trust wait requested before the service was bound, so initAfterBind can start it
     * once the service is available.
     */
    private boolean shouldWaitForTrustme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((IonRewards)getApplication()).setFetchingUser(false);

        // With no stored user info, the task is cleared and restarted at SplashActivity, and the
        // return skips all of the setup below.
        if(getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null){
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.checkout_layout);
        activityStartTime = System.currentTimeMillis();
        new AQuery(findViewById(android.R.id.content));
        this.context = this;
        // Binds through the application context; when the handler receives bind_service_success it
        // calls initAfterBind, which sends the first requests.
        _restServiceBound = getApplicationContext().bindService(
                new Intent(this, RestService.class), _connection,
                Context.BIND_AUTO_CREATE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getExtras();

        locationString = b.getString("location");

        if(((IonRewards)getApplication()).isSprint() || isDeRewards()){
            ((IonRewards)getApplication()).setShowHelpOverlay(false);
            ((IonRewards)getApplication()).setSeenOverlay(true);
        }

        this.gson = new Gson();
        delayHandler = new Handler();

        String loc = b.getString("location");
        // The same JSON is kept in locationString; the parsed Location's name becomes the screen
        // title.
        location = gson.fromJson(loc, Location.class);

        this.setTitle(location.getName());
        ions = b.getInt("ions", 0);
        percentage = b.getDouble("percentage", 0);
        tipAmount = b.getDouble("amount", 0);
        this.context = this;
        gson = new Gson();
        // Builds _handler and registers it with the application, so replies reach this screen.
        initBeforeBind();
        Promo [] promos = new Promo[0];
        // The array is empty, so checkoutTabLocation starts at 0, matching the checkout page added
        // first below.
        checkoutTabLocation = promos.length;

        this.getUserDelayed = new Runnable() {
            public void run() {
                _restService.ionGetUserInfo(context, _handler, null);
            }
        };

        
        // Until promos arrive, the checkout page is index 0 and the location detail page is index
        // 1.
        _tabFragments.add(Fragment.instantiate(this, StartCheckoutFragment.class.getName(), new Bundle()));
        
        // Location detail page shown next to the checkout page
        Bundle bd = new Bundle();
        bd.putInt("position", 1);
        bd.putString("location", loc);
        _tabFragments.add(Fragment.instantiate(this, LocationDetailPageFragment.class.getName(), bd));

        _viewPager = (DisableableViewPager) findViewById(R.id.location_detail_view_pager);
        _tabAdapter = new LocationDetailViewPagerAdapter(getSupportFragmentManager(),
                _tabFragments);
        _viewPager.setAdapter(_tabAdapter);
        currentFragment = (BaseFragment)_tabAdapter.getItem(0);


        UntouchableCirclePageIndicator indicator = (UntouchableCirclePageIndicator)findViewById(R.id.page_idicator);

        _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                               }

                                               public void onPageScrollStateChanged(int state) {
                                                    // Street view movement is allowed only while the pager is idle.
                                                    if(state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING){
                                                         scrolling = true;
                                                    }else {
                                                        scrolling = false;
                                                    }
                                                   // currentFragment follows the pager after every
                                                   // scroll-state change; the cast to
                                                   // LocationDetailPageFragment runs only when the page
                                                   // reports the promo-location type.
                                                   currentFragment = (BaseFragment)_tabAdapter.getItem(_viewPager.getCurrentItem());
                                                   if( ((BaseFragment)_tabAdapter.getItem(_viewPager.getCurrentItem())).getType().id().intValue() == FragmentTypeEnum.PROMO_LOCATION_FRAGMENT.id().intValue()){
                                                       ((LocationDetailPageFragment)currentFragment).streetviewMovement(!scrolling);
                                                   }
                                               }

                                               @Override
                                               public void onPageSelected(int position) {
                                               }
                                           }
        );
        indicator.setViewPager(_viewPager);

        // The first poll runs 5000 ms after creation, and later ones every 3000 ms after that.
        poll = new Runnable() {
            public void run() {
              _restService.ionGetUserHistory(context, _handler, 1, 1);
                delayHandler.postDelayed(poll, 3000);
            }
        };
        delayHandler.postDelayed(poll, 5000);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initBeforeBind() {
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Shared message handling runs first for every message; the switch then handles
                // the codes specific to this screen.
                handleDefaultMessages(msg);

                switch (msg.what) {
                    case R.id.ion_get_user_info_success:

                        ((IonRewards)getApplication()).setUser(msg.getData().getString("user"));

                        // In a trust wait, the user-info reply decides whether to ask again or
                        // finish the wait.
                        if(waitingForTrustMeComplete){

                            if(!((IonRewards)StartCheckoutActivity.this.getApplication()).isUserTrusted()){
                                // While the user is not yet trusted, user info is requested again
                                // every 1000 ms. The return keeps the progress dialog up and skips
                                // checkout until trust completes. onDestroy ends the wait.
                                StartCheckoutActivity.this._handler.postDelayed(getUserDelayed, 1000);
                                return;
                            }
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            _handler.removeCallbacks(getUserDelayed);
                            waitingForTrustMeComplete = false;
                            // If the visible page is the checkout page it is used directly;
                            // otherwise the checkout page is looked up at checkoutTabLocation. The
                            // other cases below follow the same pattern.
                            if(currentFragment.getType().id().equals(FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id()) ){
                                ((StartCheckoutFragment)currentFragment).getUserSuccess();
                                ((StartCheckoutFragment)currentFragment).toggleToCorrectLayout();
                                // After trust completes, a new code is requested only if the
                                // checkout page's toggle is on.
                                if(((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).checkoutToggled){
                                    _restService.startCheckout(context, _handler, location.getEntityId(), location.getLocationId(), percentage, tipAmount, ions, IncentiveTypeEnum.REWARD);
                                }
                            }else{
                                ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).getUserSuccess();
                                ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).toggleToCorrectLayout();
                                if(((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).checkoutToggled){
                                    _restService.startCheckout(context, _handler, location.getEntityId(), location.getLocationId(), percentage, tipAmount, ions, IncentiveTypeEnum.REWARD);
                                }
                            }
                            firstUserfetch = false;

                        }

                        // Reached on every user-info success that is not waiting for trust, and
                        // after a finished trust wait.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }


                        // On each user-info success the payment methods are copied into the
                        // checkout page and the default card is moved to the front.
                        if(currentFragment.getType().id().equals(FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id())){
                            ((StartCheckoutFragment)currentFragment).cards = ((IonRewards)getApplication()).userPaymentMethods();
                            ((StartCheckoutFragment)currentFragment).moveDefaultToFirstIndex();
                            if(firstUserfetch) {
                                ((StartCheckoutFragment)currentFragment).getUserSuccess();
                                firstUserfetch = false;
                            }
                        }else{
                            ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).cards = ((IonRewards)getApplication()).userPaymentMethods();
                            ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).moveDefaultToFirstIndex();
                            if(firstUserfetch) {
                                ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).getUserSuccess();
                                firstUserfetch = false;
                            }
                        }

                        break;
                    case R.id.bind_service_success:
                        initAfterBind();
                        break;
                    case R.id.ion_promos_success:
                        String promosJson = msg.getData().getString("response");
                        Promo[] promos = gson.fromJson(msg.getData().getString("response"),
                                Promo[].class);
                        int count = 0;
                        for (int i = 0; i < promos.length; i++) {
                            // A promo qualifies when it is non-null, has a nonzero active flag and
                            // approval status 1, and its first date entry is missing, open-ended,
                            // or ends after now.
                            if(promos[i] != null && promos[i].getActive() != null && promos[i].getActive() != 0 &&
                                    promos[i].getApprovalStatus() == 1) {
                                if(promos[i].getPromoDateList() == null || promos[i].getPromoDateList().size() == 0 || promos[i].getPromoDateList().get(0).getEndDate() == null || promos[i].getPromoDateList().get(0).getEndDate() > System.currentTimeMillis()) {
                                    count++;
                                    Bundle bd = new Bundle();
                                    // i indexes the full promo array, so the page reads its own
                                    // promo from the same JSON even when earlier promos were
                                    // skipped.
                                    bd.putInt("position", i);
                                    bd.putString("promos", promosJson);
                                    // Inserting at 0 puts each later qualifying promo in front of
                                    // the earlier ones. Example: if promos 0 and 2 of three
                                    // qualify, the pages become promo 2, promo 0, checkout,
                                    // location; count is 2 and checkoutTabLocation becomes 2.
                                    _tabFragments.add(0, Fragment.instantiate(context, LocationDetailPageFragment.class.getName(), bd));
                                }
                            }
                        }
                        _tabAdapter.set_fragments(_tabFragments);
                        // The adapter is set again so the pager rebuilds from the changed list.
                        _viewPager.setAdapter(_tabAdapter);
                        _tabAdapter.notifyDataSetChanged();
                        // With the checkout page at index count, a limit of count+1 keeps every
                        // promo page to its left and the location page to its right in memory; for
                        // count 2 the limit is 3.
                        _viewPager.setOffscreenPageLimit(count+1);
                        checkoutTabLocation = count;
                        // Moves the pager to the checkout page so the inserted pages do not leave
                        // the user on a promo.
                        _viewPager.setCurrentItem(checkoutTabLocation);
                        currentFragment =(BaseFragment)_tabAdapter.getItem(checkoutTabLocation);
                        ((StartCheckoutFragment)currentFragment).setRewardsAvailableText();
                        break; 
                    case R.id.ion_start_checkout:
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        try{
                            // The reply JSON is under "jsonresponse"; any parse error or missing
                            // key goes to the catch, which shows "FAILED" only while the app is in
                            // the foreground.
                            JSONObject json = new JSONObject(msg.getData().getString("jsonresponse"));
                            if(json.getString("status").equals("SUCCESS")){
                                if(!startCheckoutFlagSent) {
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(StartCheckoutActivity.this.context);
                                    Bundle bd = getDefaultReportingBundle();
                                    bd.putInt("location", location.getLocationId());
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bd);
                                    startCheckoutFlagSent = true;
                                }
                                String authorizationCode = json.getString("authorization-code");
                                // The user left before this reply arrived, so the new code is
                                // cancelled at once, the dialogs close, and the return skips
                                // showing the code.
                                if(leftCheckoutPage){
                                    _restService.cancelCheckout(context, _handler, location.getEntityId(), location.getLocationId(), authorizationCode);
                                    if(materialDialog != null){
                                        materialDialog.dismiss();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if(((IonRewards)StartCheckoutActivity.this.getApplication()).isAppInForground()) {
                                        Toast.makeText(StartCheckoutActivity.this.context, "We have automatically expired your CODE.", Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                                // ttl arrives as a string and is parsed before being passed to
                                // startTimer.
                                Integer ttl = new Integer(json.getString("ttl"));
                                String tranId = json.getString("transaction-identifier");
                                // Stored lowercased so the history match compares identifiers
                                // without regard to case.
                                transactionId = tranId.toLowerCase();
                                if(currentFragment.getType().id().equals(FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id())){
                                    ((StartCheckoutFragment)currentFragment).setCode(authorizationCode);
                                    ((StartCheckoutFragment)currentFragment).startTimer(ttl);
                                }else{
                                    ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).setCode(authorizationCode);
                                    ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).startTimer(ttl);
                                }
                            }else{
                                // On failure, status-id is mapped through StatusEnum; the server
                                // message is shown if present, otherwise the status label.
                                Integer statusId = json.getInt("status-id");
                                String message = null;
                                try {
                                    message = json.getString("message");
                                }catch(Exception e){
                                    // no message in the response; fall back to the status label
                                }
                                StatusEnum status = StatusEnum.valueOf(statusId);
                                Toast toast =message!= null ? Toast.makeText(StartCheckoutActivity.this.context, message, Toast.LENGTH_SHORT) :Toast.makeText(StartCheckoutActivity.this.context, status.label(), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }catch (Exception e){
                            if(((IonRewards)StartCheckoutActivity.this.getApplication()).isAppInForground()) {
                                Toast.makeText(StartCheckoutActivity.this.context, "FAILED", Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                    case R.id.ion_get_user_history_success:
                                // History JSON is read from "transactions", with an empty string
                                // when the key is missing.
                                String transactionsJson = msg.getData().getString("transactions", "");

                                FirebaseAnalytics mFirebaseAnalytics;
                                List<TransactionDetail> transactions = Arrays.asList(gson.fromJson(transactionsJson, TransactionDetail[].class));
                                // A receipt opens only when the newest transaction completed after
                                // this activity started and its identifier, lowercased, equals
                                // transactionId.
                                if(transactions != null && transactions.size() > 0 && transactions.get(0).getCompleted() > activityStartTime && transactions.get(0).getTransactionIdentifier() != null && transactions.get(0).getTransactionIdentifier().toLowerCase().equals(transactionId)) {
                                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    mFirebaseAnalytics.logEvent(getString(R.string.EVENT_MERCHANT_CHECKOUT), getDefaultReportingBundle());
                                    // Stops the poll and forgets the matched transaction, so the
                                    // receipt is opened only once, also when polling restarts on resume.
                                    delayHandler.removeCallbacksAndMessages(null);
                                    transactionId = "";

                                    Intent intent = new Intent(getApplicationContext(), ReceiptActivity.class);
                                    // NEW_TASK is added because the Intent is started with the
                                    // application context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("transaction", gson.toJson(transactions.get(0), TransactionDetail.class));
                                    intent.putExtra("isfromcheckout", true);
                                    startActivity(intent);
                                }


                        break;
                    case R.id.ion_make_default:
                        // After a default-card change the user info is fetched again, while the
                        // local card list is reordered and the card view redrawn at once.
                        _restService.ionGetUserInfo(context, _handler, null);
                        if(currentFragment.getType().id().equals(FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id())) {
                            ((StartCheckoutFragment)currentFragment).moveDefaultToFirstIndex();
                            ((StartCheckoutFragment)currentFragment).settupCard();
                        }else{
                            ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).moveDefaultToFirstIndex();
                            ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).settupCard();
                        }
                        break;
                    case R.id.ion_complete_checkout:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // After a completed checkout, history is requested right away rather than
                        // waiting for the next poll, so the receipt check runs sooner.
                        _restService.ionGetUserHistory(context, _handler, 1, 1);


                            break;
                    default:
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
        // Same user check as onCreate. Here pending callbacks are cleared first, and the activity
        // is not finished.
        if(getApplication() == null || ((IonRewards)getApplication()).getUserInfo() == null){
            if(delayHandler != null){
                delayHandler.removeCallbacksAndMessages(null);
            }
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }else if (delayHandler != null) {
            // onStop removes all delayed callbacks, so polling is restarted here; the poll that
            // onCreate posted is replaced, so only one polling loop runs.
            delayHandler.removeCallbacks(poll);
            delayHandler.postDelayed(poll, 5000);
        }
    }

    @Override
    protected void initAfterBind() {
        // If the checkout page is already toggled on, a code is requested as soon as the service
        // is bound.
        if(((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).checkoutToggled) {
            _restService.startCheckout(this, _handler, location.getEntityId(), location.getLocationId(), percentage, tipAmount, ions, IncentiveTypeEnum.REWARD);
        }
        // Promo results arrive as ion_promos_success, which inserts the promo pages.
        _restService.getMerchantPromos(context, _handler, location.getEntityId());
        // Either a plain user fetch or a deferred trust wait runs here, never both; the flag is
        // cleared before the wait starts.
        if(!shouldWaitForTrustme) {
            _restService.ionGetUserInfo(context, _handler, null);
        }else{
            shouldWaitForTrustme = false;
            waitingForTrustMeComplete();
        }
    }

    /**
     * Uses this screen's location and the REWARD incentive; the reply arrives as
     * ion_start_checkout.
     */
    public void startCheckout(Double percentage, Double tipAmount, Integer ions){
        _restService.startCheckout(this, _handler, location.getEntityId(), location.getLocationId(), percentage, tipAmount, ions, IncentiveTypeEnum.REWARD);
    }

    @Override
    public void onBackPressed() {
        // The code view shows "---" when no code is displayed; any other text is treated as a live
        // code and cancelled before leaving.
        TextView code = (TextView)((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).getStartCheckoutView().findViewById(R.id.three_digit_code);
        // Set before anything else, so a start-checkout reply still in flight cancels its own
        // code.
        leftCheckoutPage = true;
        if(!code.getText().toString().equals("---")){
            _restService.cancelCheckout(this, _handler, location.getEntityId(), location.getLocationId(), code.getText().toString());
            if(materialDialog != null){
                materialDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, "We have automatically expired your CODE.", Toast.LENGTH_SHORT).show();

            ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).stopTimer();
            superBackPressed();
        }else{
            superBackPressed();
        }
    }

    public void superBackPressed(){
        // Stops the history poll before leaving, so this screen sends no more requests.
        delayHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(timer != null){
            timer.cancel();
        }
        if(delayHandler != null){
            delayHandler.removeCallbacksAndMessages(null);
        }
        // Ends a trust wait, so no user-info request is repeated for a screen that is gone.
        waitingForTrustMeComplete = false;
        if(_handler != null){
            _handler.removeCallbacks(getUserDelayed);
        }
    }

    public String getLocationString() {
        return locationString;
    }

    public void pagingEnabled(boolean enabled){
        // Turns swiping between pages on or off.
        _viewPager.setSwipeable(enabled);
    }

    public void cancelCheckout(String authCode){
        _restService.cancelCheckout(this, _handler, location.getEntityId(), location.getLocationId(), authCode);
    }

   public void changeDefaultCard(String id){
       // The reply arrives as ion_make_default, which fetches the user again and reorders the
       // cards.
       _restService.makeDefault(this, _handler, id);
   }

    @Override
    public void onStop(){
        // Removes the poll and every other delayed callback while the screen is hidden; onResume
        // posts the poll again.
        super.onStop();
        if(delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the TrustMe or payment-method screen returns, the checkout page is refreshed
        // whatever the resultCode, and a code is requested if the toggle is on.
        if (requestCode == trustMeResult || requestCode == paymentMethodResult) {

                 if(currentFragment.getType().id().equals(FragmentTypeEnum.START_CHECKOUT_FRAGMENT.id()) ){
                    ((StartCheckoutFragment)currentFragment).getUserSuccess();
                    ((StartCheckoutFragment)currentFragment).toggleToCorrectLayout();
                    if(((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).checkoutToggled){
                        _restService.startCheckout(this, _handler, location.getEntityId(), location.getLocationId(), percentage, tipAmount, ions, IncentiveTypeEnum.REWARD);
                    }
                }else {
                    ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).getUserSuccess();
                    ((StartCheckoutFragment)_tabAdapter.getItem(checkoutTabLocation)).toggleToCorrectLayout();
                    if (((StartCheckoutFragment) _tabAdapter.getItem(checkoutTabLocation)).checkoutToggled) {
                        _restService.startCheckout(this, _handler, location.getEntityId(), location.getLocationId(), percentage, tipAmount, ions, IncentiveTypeEnum.REWARD);
                    }
                }
        }
    }

    /**
     * Request codes that onActivityResult checks against.
     */
    public static final int trustMeResult = 888;
    public static final int paymentMethodResult = 999;

    public void waitingForTrustMeComplete() {
        // With the service bound the wait starts now; otherwise the flag defers it to
        // initAfterBind.
        if(_restService != null) {
            shouldWaitForTrustme = false;
            waitingForTrustMeComplete = true;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The indeterminate dialog stays up until the handler sees a trusted user, which
            // dismisses it.
            progressDialog = ProgressDialog.show(context, null, "Finalizing TrustMe. This may take several seconds", true);
            _restService.ionGetUserInfo(context, _handler, null);
        }else{
            shouldWaitForTrustme = true;
        }
    }
}
