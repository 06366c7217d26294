package com.brinevan.ion;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import ca.zaltavan.oauth2library.OAuth2Client;
import ca.zaltavan.oauth2library.OAuthResponse;

import com.desk.android.sdk.Desk;
import com.desk.android.sdk.config.ContactUsPropertyConfig;
import com.desk.android.sdk.identity.UserIdentity;
import com.desk.android.sdk.model.CustomFieldProperties;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.brinevan.ion.activities.LocationControlBaseActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.models.ConnectionStatusEnum;
import com.brinevan.ion.models.EntityRelationship;
import com.brinevan.ion.models.GiftCard;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.models.RequestConstants;
import com.brinevan.ion.models.TLSSocketFactory;
import com.brinevan.ion.models.TitleAndURL;
import com.brinevan.ion.models.UserConnection;
import com.brinevan.ion.models.UserIncentive;
import com.brinevan.ion.models.UserRelationshipTypeEnum;
import com.brinevan.ion.services.RestService;
import com.brinevan.ion.utilities.MapWrapper;
import com.brinevan.ion.utilities.UtilFuncs;

import io.branch.referral.BranchApp;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IonRewards extends BranchApp implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, BootstrapNotifier, BeaconConsumer {
    /**
     * Set from outside through setAppInForground. While it is true, getLocation always refreshes,
     * the three notification senders return before making a request, and the location client is
     * kept connected instead of being dropped after a fix.
     */
    boolean appInForground = false;
    boolean fetchingUser = false;
    boolean firstLoad = true;
    /**
     * True between didEnterRegion and didExitRegion, and also set by the gift card download
     * thread. While it is true, getLocation takes its refresh branch even in the background.
     */
    boolean inRegion = false;
    private boolean sprint_verified = false;
    Handler currentHandler;
    Handler currentCheckoutHandler;
    LocationControlBaseActivity currentActivity;
    HashMap<String, String> user;
    Integer giftCardToRefresh;
    List<GiftCard> giftCards;
    List<TitleAndURL> titleAndURLs;
    List<UserConnection> userConnections;
    /**
     * Maps a location id, as text, to the time in ms when a welcome notification for it was last
     * posted. It is compared against delayTime to skip repeats and is written to a private file by
     * saveMaps.
     */
    HashMap<String, Long> notificationsDisplayed;
    /**
     * Shared gate across all three notification senders. It is set before a request thread starts
     * and cleared on each way out of that thread, so only one location request runs at a time.
     */
    boolean notificationPending = false;
    String friendToRequest;
    Location currentLocation;
    String partner;
    String currentImagePath;
    Integer foundationID;
    String tempFoundationName;
    TitleAndURL deDistributor;
    Region region;
    /**
     * Location ids whose request is running. sendNotification(Long, Region) adds the beacon's
     * location id, and sendNotification(Region) adds the value 0 for its coordinate lookup.
     * Created in onCreate, before region monitoring starts.
     */
    public ArrayList<Integer> notificationsPending;
    Context context;
    Gson gson;
    Region regionOLD;
    LocationManager manager;
    HttpsURLConnection connectionForFailure;
    long lastFarBeaconDisplayedTime = 0;
    /**
     * Set once any notification from this class is posted, and reset by didEnterRegion and
     * didExitRegion. Both sendNotification overloads return early while it is true, so after one
     * notification no further welcome is requested until the next region entry.
     */
    boolean notified = false;
    /**
     * Radius in miles, sent as proximity-in-miles by the coordinate lookup in
     * sendNotification(Region); 0.05 miles is 0.05 × 5280 = 264 feet.
     */
    private double awarenessRadius = .05;
    private long lastPinEnteredTime = 0;
    private LocationsResponse locationsResponse;
    private boolean shouldLinkFoundation = false;
    private String sprintSubscriberId;
    String token;
    /**
     * Close sightings of an enterprise checkout beacon within the current window, counted by
     * particalBeacons. The first two sightings set it to 1 and 2, and the third sighting, seeing
     * 2, triggers the checkout path; stopRangingAllRegions puts it back to 0.
     */
    public int count = 0;
    public long lastCheckoutDisplayed = 0;
    /**
     * Start time in ms of the current checkout counting window, or 0 when no window is open.
     * particalBeacons opens the window on the first close sighting and compares its age with
     * checkoutCountMaxInterval.
     */
    public long lastCheckoutBeaconSeenTime = 0;
    /**
     * Set true by getGiftcardsOnLoad as soon as it starts the request, before any response
     * arrives.
     */
    public boolean giftcardsLoaded = false;
    private LatLng mapLatLng = null;
    private String currentQuery = "";
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Background location fixes received while accuracy stayed worse than 50 m. onLocationChanged
     * drops the client once this reaches 10 and then resets it to 0.
     */
    int gpsCount = 0;
    LocationListener listener;
    HashMap<String, Long> beaconsLastseen;
    boolean showHelpOverlay = false;
    private String uberAccessToken;
    private String uberRefreshToken;
    /**
     * Expiry value from the last successful token refresh. refreshUberToken refreshes when the
     * current time in ms is past it, so the initial 0 always allows a refresh.
     */
    private long uberOauthExpires = 0;
    /**
     * Lets the first getLocation call refresh even when the app is in the background and outside a
     * region. That call clears the flag, so it works once per process.
     */
    boolean getLocation4getGiftcards = true;
    String savedInstallId;
    public String tempPath;
    /**
     * Cached API base URL, filled lazily by getApi or by setApi and used by every request URL
     * built here.
     */
    String api;
    private RegionBootstrap regionBootstrapold;
    Integer focusedGiftcardId;
    private BackgroundPowerSaver backgroundPowerSaver;
    /**
     * Created in onCreate with this application and the beacon region. While it is held, region
     * enter and exit events reach didEnterRegion and didExitRegion.
     */
    private RegionBootstrap regionBootstrap;

    static {
        // Loads the native library "keys" when the class is first initialised; the native getters
        // below depend on it. If the library is missing, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    /**
     * Each native getter is implemented in the loaded library and returns the client secret for
     * one app flavour; getUberSecret picks among them.
     */
    public static native String getRewardsUberSecret();

    public static native String getEZRUberSecret();

    public static native String getYHSUberSecret();

    public static native String getDEUberSecret();

    public static native String getDonorUberSecret();

    public static native String getTeleNavUberSecret();

    public HashMap<String, String> getUserInfo() {
        return user;
    }

    public void setUser(HashMap<String, String> user) {
        this.user = user;
    }

    /**
     * Tests the flavour predicates in a fixed order and returns the first match, so if more than
     * one predicate were true the earlier one would win. When none matches it falls back to the
     * same getter as the first case. refreshUberToken passes the result as the OAuth client
     * secret.
     */
    public static String getUberSecret() {
        if (UtilFuncs.isIonRewards())
            return getRewardsUberSecret();
        if (UtilFuncs.isEzrPAY())
            return getEZRUberSecret();
        if (UtilFuncs.isYHS())
            return getYHSUberSecret();
        if (UtilFuncs.isDeRewards())
            return getDEUberSecret();
        if (UtilFuncs.isTeleNav())
            return getTeleNavUberSecret();
        if (UtilFuncs.isDonorRewards())
            return getDonorUberSecret();

        return getRewardsUberSecret();
    }


    /**
     * Replaces the user profile from the account JSON and derives extra state from it. It may
     * start the gift card download, flattens the attribute list into the map, stores the partner
     * affiliation and sets two analytics user properties.
     */
    public void setUser(String newUser) {
        // A null gift card list means setGiftCards has not run yet in this process.
        // getGiftcardsOnLoad then starts a background download, or does nothing when no access
        // token is stored.
        if (getGiftCards() == null) {
            getGiftcardsOnLoad();
        }
        try {
            // jsonToMap keeps only top-level keys and stores nested arrays and objects as their
            // JSON text. That is why the list accessors below parse entries such as "payment-list"
            // again on each call.
            user = jsonToMap(newUser);
        } catch (Exception e) {
            // On a parse failure an empty map is used, so later user.get calls return null instead
            // of failing on a null map.
            user = new HashMap<String, String>();
            e.printStackTrace();
        }

        // Each attribute-list entry holds "attribute", itself a JSON object with a "name", and a
        // "value"; the pair is copied into the map under that name. So
        // {"attribute":{"name":"PARTNER_AFFILIATION"},"value":"x"} adds PARTNER_AFFILIATION = x
        // for the next step, and the TRUSTME status getters read keys added here too. A name equal
        // to an existing key overwrites it, and a malformed entry ends the loop while earlier
        // entries stay.
        String attributeList = user.get("attribute-list");
        try {
            if (attributeList != null) {
                JSONArray array = new JSONArray(attributeList);
                JSONObject object;
                for (int i = 0; array != null && i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    JSONObject attribute = new JSONObject(object.getString("attribute"));
                    String attValue = object.getString("value");
                    user.put(attribute.getString("name"), attValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // setPartner persists the value. When the profile has no affiliation it receives null,
            // and writing null removes the stored key, so getPartner falls back to the resource
            // default once its cache is empty.
            setPartner(user.get("PARTNER_AFFILIATION"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets "trusted" to yes or no from isUserTrusted, and "balance" to the text of the REWARDS
        // balance from getUserIons, for example "120".
        FirebaseAnalytics fba = FirebaseAnalytics.getInstance(this);


        if (isUserTrusted()) {
            fba.setUserProperty("trusted", "yes");
        } else {
            fba.setUserProperty("trusted", "no");
        }
        fba.setUserProperty("balance", getUserIons().toString());
    }

    /**
     * Parses the registration response into the user map without the attribute flattening, partner
     * update, gift card load or analytics that setUser(String) performs. Attribute-derived keys
     * such as PARTNER_AFFILIATION stay absent until setUser(String) runs.
     */
    public void setUserOnRegister(String newUser) {
        try {
            user = jsonToMap(newUser);
        } catch (Exception e) {
            user = new HashMap<String, String>();
            e.printStackTrace();
        }
    }


    /**
     * Returns each "payee-list" entry as a flat string map. A null user map, a missing key or bad
     * JSON leaves the empty array and gives an empty list, while an entry that fails to parse ends
     * the loop and keeps the entries before it. userValueAnywheres, userPaymentMethods,
     * userAttributes, getUserGiftCards and getjsonArrayToMap follow the same two-step pattern.
     */
    public List<HashMap<String, String>> getUserPayeeList() {
        List<HashMap<String, String>> payees = new ArrayList<HashMap<String, String>>();
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(user.get("payee-list"));
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                payees.add(jsonToMap(array.get(i).toString()));
            }
        } catch (Exception e) {
        }
        return payees;
    }

    /**
     * Parses a JSON array of gift cards and stores them sorted by the TreeMap key: the lower-cased
     * brand followed by the id as text. The key compares as a string, so "acme12" sorts before
     * "acme3", and two cards with the same key keep only the later one. Needs gson, which onCreate
     * creates.
     */
    public void setGiftCards(String newGiftCards) {
        GiftCard[] fromJson = gson.fromJson(newGiftCards, GiftCard[].class);
        Map<String, GiftCard> tree = new TreeMap<String, GiftCard>();
        GiftCard card = null;
        for (int i = 0; i < fromJson.length; i++) {
            card = fromJson[i];
            tree.put(card.getBrand().toLowerCase() + card.getGiftCardId(),
                    card);
        }
        giftCards = new ArrayList<>(tree.values());
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getSavedInstallId() {
        return savedInstallId;
    }

    public void setSavedInstallId(String savedInstallId) {
        this.savedInstallId = savedInstallId;
    }

    /**
     * Access token passed to the request headers. checkAccessToken loads it from the
     * "access-token" preference when it is null.
     */
    String access_token;

    /**
     * Returns the entries of "value-account-anywhere-list", parsed the same way as
     * getUserPayeeList; getUserIons searches these for the REWARDS balance.
     */
    public List<HashMap<String, String>> userValueAnywheres() {
        List<HashMap<String, String>> valueAccounts = new ArrayList<HashMap<String, String>>();
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(user.get("value-account-anywhere-list"));
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                valueAccounts.add(jsonToMap(array.get(i).toString()));
            }
        } catch (Exception e) {
        }
        return valueAccounts;
    }

    /**
     * Returns every "payment-list" entry; getEntityPaymentMethod and paymentMethodWillExpire both
     * work on this list.
     */
    public List<HashMap<String, String>> userPaymentMethods() {
        List<HashMap<String, String>> paymentMethods = new ArrayList<HashMap<String, String>>();
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(user.get("payment-list"));
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                paymentMethods.add(jsonToMap(array.get(i).toString()));
            }
        } catch (Exception e) {
        }
        return paymentMethods;
    }

    /**
     * Keeps only payment methods whose map has no "entity-id" key. These are the entries that
     * getEntityPaymentMethod can never return.
     */
    public List<HashMap<String, String>> userPaymentMethodsWithoutEntity() {
        List<HashMap<String, String>> paymentMethods = new ArrayList<HashMap<String, String>>();
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(user.get("payment-list"));
        } catch (Exception e) {
        }
        HashMap<String, String> paymentMethod;
        try {
            for (int i = 0; i < array.length(); i++) {
                paymentMethod = jsonToMap(array.get(i).toString());
                if (paymentMethod.get("entity-id") == null)
                    paymentMethods.add(paymentMethod);
            }
        } catch (Exception e) {
        }
        return paymentMethods;
    }

    /**
     * Scans userPaymentMethods for the first entry whose "entity-id", parsed as an Integer, equals
     * entityID by value. Returns null for a null argument or when nothing matches. A non-numeric
     * entity-id throws NumberFormatException to the caller.
     */
    public HashMap<String, String> getEntityPaymentMethod(Integer entityID) {
        List<HashMap<String, String>> paymentMethods = userPaymentMethods();
        if (entityID == null || paymentMethods == null) {
            return null;
        }
        for (HashMap<String, String> paymentMethod : paymentMethods) {
            if (paymentMethod.get("entity-id") != null && new Integer(paymentMethod.get("entity-id")).equals(entityID) ) {
                return paymentMethod;
            }
        }
        return null;
    }

    /**
     * Returns the raw "attribute-list" entries. Unlike the flattening in setUser, each map still
     * holds "attribute" as JSON text next to "value".
     */
    public List<HashMap<String, String>> userAttributes() {
        List<HashMap<String, String>> attributes = new ArrayList<HashMap<String, String>>();
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(user.get("attribute-list"));
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                attributes.add(jsonToMap(array.get(i).toString()));
            }
        } catch (Exception e) {
        }
        return attributes;
    }


    /**
     * Reads "expiration" as epoch milliseconds and returns true as soon as one method's date falls
     * before the limit, which includes cards that have already expired. A non-numeric expiration
     * throws NumberFormatException.
     */
    public boolean paymentMethodWillExpire() {
        List<HashMap<String, String>> paymentMethods = userPaymentMethods();
        if (paymentMethods != null) {
            for (HashMap<String, String> paymentMethod : paymentMethods) {
                if (paymentMethod.get("expiration") != null) {
                    //check if the expiration falls before one month from now
                    Calendar calendar = Calendar.getInstance();
                    // Calendar clamps the day of month, so from 31 January the limit is the last
                    // day of February at the same time of day.
                    calendar.add(Calendar.MONTH, 1);
                    Date date = calendar.getTime();
                    if (new Date(new Long(paymentMethod.get("expiration"))).before(date)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the first value account whose "user-value-type" object is named REWARDS and returns
     * its balance truncated toward zero, so "12.9" gives 12. An account whose type JSON is bad or
     * has no name throws inside the try and is skipped. With no match the result is 0.
     */
    public Integer getUserIons() {
        List<HashMap<String, String>> valueAnywheres = userValueAnywheres();
        for (HashMap<String, String> hashMap : valueAnywheres) {
            try {
                Map<String, String> type = jsonToMap(hashMap
                        .get("user-value-type"));
                if (!type.get("name").equals("REWARDS")) {
                    continue;
                }
                return new Integer((new Double(hashMap.get("balance")).intValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }



    /**
     * Returns the cached base URL, else the "currentapi" preference, else the built-in production
     * URL that isProd compares against. The result is kept in the field, so later calls skip the
     * preference read.
     */
    public String getApi() {
        if (api != null) {
            return api;
        }
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        api = settings.getString("currentapi", null);
        if (api == null) {
            api = "https://api4.ionloyalty.com/API";
        }
        return api;
    }

    /**
     * Persists a new base URL and returns true only when it differs from the stored one; equal
     * values, or both null, return false without writing. The field is first reset to the stored
     * value, and writing null removes the key, so a later getApi falls back to the production
     * default. commit writes synchronously on the calling thread.
     */
    public boolean setApi(String newApi) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        String storedApi = settings.getString("currentapi", null);
        api = storedApi;
        if ((storedApi != null && newApi != null && storedApi.equals(newApi)) || (storedApi == null && newApi == null)) {
            return false;
        }
        api = newApi;

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("currentapi", newApi);
        editor.commit();
        return true;
    }

    public boolean isFetchingUser() {
        return fetchingUser;
    }

    public void setFetchingUser(boolean fetchingUser) {
        this.fetchingUser = fetchingUser;
    }

    /**
     * Copies each top-level key of a JSON object into a string map. getString turns numbers,
     * booleans and nested objects or arrays into text, so {"a":1,"b":[2]} yields a = "1" and b =
     * "[2]". Throws JSONException when the text is not a JSON object.
     */
    public static HashMap<String, String> jsonToMap(String json)
            throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = jObject.getString(key);
            map.put(key, value);
        }
        return map;
    }

    public boolean isAppInForground() {
        return appInForground;
    }

    public void setAppInForground(boolean appInForground) {
        this.appInForground = appInForground;
    }

    /**
     * Returns the cached currentLocation, which may be null. Newer fixes do not come from this
     * call; they arrive later through onLocationChanged once the client connects.
     */
    public Location getLocation() {
        //only refresh the location while in the foreground, in a region or for the first gift card load
        if (appInForground || inRegion || getLocation4getGiftcards) {
            getLocation4getGiftcards = false;
            // A client that exists but is not connected is disconnected first, so one still
            // connecting stops, and then replaced with a new one, not reconnected.
            if (mGoogleApiClient == null || mGoogleApiClient.isConnected() == false) {
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mGoogleApiClient.connect();
            }
            // The location manager is fetched once and reused.
            if (manager == null) {
                manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            // Last-known fixes are read only while no location is cached. Each lookup throws
            // SecurityException without location permission; the exception is caught, so the
            // result can still be null.
            if (currentLocation == null) {
                try {
                    currentLocation = manager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The network provider is asked only when the GPS provider gave no fix or failed.
            if (currentLocation == null) {
                try {
                    currentLocation = manager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return currentLocation;
    }

    /**
     * Returns the stored notification setting, or 1 when none has been saved;
     * setNotificationSettings writes the same key.
     */
    public int getNotificationSettings() {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        return settings.getInt("notification-settings", 1);
    }

    public void setNotificationSettings(int newNotificationSettings) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("notification-settings", newNotificationSettings);
        editor.commit();
    }

    /**
     * Reloads both the access token and the install id from preferences when either is missing.
     * Both fields are overwritten, so a token already in memory is replaced by the stored one,
     * possibly null, when only the install id was missing. Every request path here calls this
     * first.
     */
    public void checkAccessToken() {
        if (getAccess_token() == null || getSavedInstallId() == null) {
            SharedPreferences prefs = getSharedPreferences("App_Prefs", MODE_PRIVATE);
            String id = prefs.getString("installId", null);
            String accessToken = prefs.getString("access-token", null);
            setSavedInstallId(id);
            setAccess_token(accessToken);
        }
    }

    /**
     * Removes only the stored token. The in-memory access_token keeps its value, and
     * checkAccessToken does not reload while both fields are set.
     */
    public void clearAccessToken(){
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("access-token", null);
        editor.commit();
    }

    /**
     * Reads the current Firebase push token into the field and stores it under "push-token".
     * Before Firebase has issued a token this is null, and null is then stored and returned by
     * getToken.
     */
    public void genToken(){
        token = FirebaseInstanceId.getInstance().getToken();
        FirebaseInstanceId.getInstance().getId();

        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("push-token", token);
        editor.commit();
    }

    /**
     * Reads "donation-summary" as JSON text and returns its "entity-id" as text. Returns null when
     * the summary is missing or malformed; getUserInfo must not be null.
     */
    public String getDonationEntityID() {
        String summary = getUserInfo().get("donation-summary");

        if (summary != null) {
            try {
                JSONObject object = new JSONObject(summary);
                return object.getString("entity-id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public RestService testSavedService;

    public RestService getTestSavedService() {
        return testSavedService;
    }

    public void setTestSavedService(RestService testSavedService) {
        this.testSavedService = testSavedService;
    }

    /**
     * Generates the push token lazily; while Firebase has none, genToken runs again on every call.
     */
    public String getToken() {
        if (token == null) {
            genToken();
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the stored "branch-data" JSON, or null when none is stored.
     */
    public String getBranchData() {
        SharedPreferences prefs = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        String  branchData = prefs.getString("branch-data", null);
        if(branchData == null){
            return null;
        }
        prefs.edit().putString("branch-data", null);
        return branchData;
    }

    /**
     * Stores "branch-data", which newUserSetShouldLinkFoundation later parses for the foundation
     * link settings.
     */
    public void setBranchData(String branchData) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("branch-data", branchData);
        editor.commit();
    }

    public LatLng getMapLatLng() {
        return mapLatLng;
    }

    public void setMapLatLng(LatLng mapLatLng) {
        this.mapLatLng = mapLatLng;
    }

    public String getCurrentQuery() {
        return currentQuery;
    }

    public void setCurrentQuery(String currentQuery) {
        this.currentQuery = currentQuery;
    }

    public String getCurrentImagePath() {
        return currentImagePath;
    }

    public void setCurrentImagePath(String currentImagePath) {
        this.currentImagePath = currentImagePath;
    }

    public Handler getCurrentHandler() {
        return currentHandler;
    }

    public void setCurrentHandler(Handler currentHandler) {
        this.currentHandler = currentHandler;
    }

    public Handler getCurrentCheckoutHandler() {
        return currentCheckoutHandler;
    }

    public void setCurrentCheckoutHandler(Handler currentCheckoutHandler) {
        this.currentCheckoutHandler = currentCheckoutHandler;
    }

    /**
     * Parses "giftcard-list" and adds up "last-value" for every entry with the given giftcard-id,
     * so two entries of 5.0 and 2.5 give 7.5 and no match gives 0. The Integer is unboxed for the
     * comparison. A missing or non-numeric id or value throws out of the summing loop.
     */
    public double getPreviousGiftcardValue(int giftcardId) {
        List<HashMap<String, String>> giftCards = new ArrayList<HashMap<String, String>>();
        JSONArray cards = new JSONArray();
        try {
            cards = new JSONArray(user.get("giftcard-list"));
        } catch (Exception e) {
        }

        try {
            for (int i = 0; i < cards.length(); i++) {
                giftCards.add(jsonToMap(cards.get(i).toString()));
            }
        } catch (Exception e) {
        }
        double value = 0;
        for (HashMap<String, String> card : giftCards) {
            if (new Integer(card.get("giftcard-id")) == giftcardId) {
                value += new Double(card.get("last-value"));
            }
        }
        return value;
    }

    /**
     * Returns every "giftcard-list" entry with the given giftcard-id, in list order. An entry
     * without a numeric id throws NumberFormatException from the filter loop.
     */
    public List<HashMap<String, String>> getUserGiftCard(int giftCardId) {
        List<HashMap<String, String>> giftCards = new ArrayList<HashMap<String, String>>();
        JSONArray cards = new JSONArray();
        try {
            cards = new JSONArray(user.get("giftcard-list"));
        } catch (Exception e) {
        }

        try {
            for (int i = 0; i < cards.length(); i++) {
                giftCards.add(jsonToMap(cards.get(i).toString()));
            }
        } catch (Exception e) {
        }

        List<HashMap<String, String>> finalList = new ArrayList<HashMap<String, String>>();

        for (HashMap<String, String> card : giftCards) {
            if (new Integer(card.get("giftcard-id")) == giftCardId) {
                finalList.add(card);
            }
        }

        return finalList;
    }



    /**
     * Maps "user-incentives" to UserIncentive objects. A missing key makes Gson return null, while
     * a null user map or malformed JSON yields an empty array.
     */
    public UserIncentive[] getUserInsentives() {
        try {
            if (gson == null) {
                gson = new Gson();
            }
            return gson.fromJson(user.get("user-incentives"), UserIncentive[].class);
        } catch (Exception e) {
            return new UserIncentive[] {};
        }
    }

    /**
     * Parses any JSON array text into a list of flat maps, with the same failure rules as
     * getUserPayeeList; null or malformed input gives an empty list.
     */
    public List<HashMap<String, String>> getjsonArrayToMap(String json) {
        List<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(json);
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                retList.add(jsonToMap(array.get(i).toString()));
            }
        } catch (Exception e) {
        }
        return retList;
    }

    public Integer getGiftCardToRefresh() {
        return giftCardToRefresh;
    }

    public void setGiftCardToRefresh(Integer giftCardToRefresh) {
        this.giftCardToRefresh = giftCardToRefresh;
    }

    public void setUserConnections(List<UserConnection> cons) {
        userConnections = cons;
    }

    public List<UserConnection> getUserConnections() {
        return userConnections;
    }

    /**
     * Parses a JSON array into connections. Arrays.asList returns a fixed-size list, so callers
     * can change elements, as activateUserConnection does, but cannot add or remove them.
     */
    public void setUserConnections(String json) {
        if (gson == null) {
            gson = new Gson();
        }

        userConnections = Arrays.asList(gson.fromJson(json,
                UserConnection[].class));
    }

    /**
     * Returns connections whose status id equals PENDING_ID, skipping those without a status.
     * Returns null when no connections have been set, and an empty list when none match.
     */
    public ArrayList<UserConnection> getPendingUserConnections() {
        if (userConnections == null) {
            return null;
        }

        ArrayList<UserConnection> pendingConnections = new ArrayList<UserConnection>();

        for (UserConnection connection : userConnections) {
            if (connection.getConnectionStatus() != null) {
                if (connection.getConnectionStatus().id() == ConnectionStatusEnum.PENDING_ID) {
                    pendingConnections.add(connection);
                }
            }
        }
        return pendingConnections;
    }

    /**
     * Same filter as getPendingUserConnections, using ACCEPTED_ID.
     */
    public ArrayList<UserConnection> getActiveUserConnections() {
        if (userConnections == null) {
            return null;
        }

        ArrayList<UserConnection> activeConnections = new ArrayList<UserConnection>();

        for (UserConnection connection : userConnections) {
            if (connection.getConnectionStatus() != null) {
                if (connection.getConnectionStatus().id() == ConnectionStatusEnum.ACCEPTED_ID) {
                    activeConnections.add(connection);
                }
            }
        }
        return activeConnections;
    }

    /**
     * Marks the first connection whose getUserId2 matches the parsed id as accepted, then stops.
     * Only the local list changes. A null or empty id, or no loaded connections, returns without
     * change; a non-numeric id throws NumberFormatException.
     */
    public void activateUserConnection(String connectionId) {
        if (userConnections == null || connectionId == null
                || connectionId.equals("")) {
            return;
        }

        for (int i = 0; i < userConnections.size(); i++) {
            if (userConnections.get(i).getUserId2() == new Integer(connectionId)) {
                userConnections.get(i).setConnectionStatus(
                        ConnectionStatusEnum.ACCEPTED);
                return;
            }
        }
    }

    //round corner bitmap function
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // Builds a transparent ARGB_8888 bitmap of the source's size to receive the masked copy.
        // pixels is the corner radius in pixels on both axes.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the full alpha of this grey matters; its colour never reaches the output.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was painted, so the corners
        // outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public String getFriendToRequest() {
        return friendToRequest;
    }

    public void setFriendToRequest(String friendToRequest) {
        this.friendToRequest = friendToRequest;
    }

    /**
     * Returns the user's own "giftcard-list" entries as flat maps. These differ from getGiftCards,
     * which returns the GiftCard objects stored by setGiftCards from the gift card download.
     */
    public List<HashMap<String, String>> getUserGiftCards() {
        List<HashMap<String, String>> giftCards = new ArrayList<HashMap<String, String>>();
        JSONArray cards = new JSONArray();
        try {
            cards = new JSONArray(user.get("giftcard-list"));
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < cards.length(); i++) {
                giftCards.add(jsonToMap(cards.get(i).toString()));
            }
        } catch (Exception e) {
        }
        return giftCards;
    }

    public List<GiftCard> getGiftCards() {
        return giftCards;
    }

    /**
     * Searches the downloaded gift cards by id. Returns null when nothing has been downloaded yet
     * or no card matches; sendNotification(Region) relies on this for its rewards value.
     */
    public GiftCard getGiftCard(int giftcardId) {
        List<GiftCard> gCards = getGiftCards();
        if (gCards != null && gCards.size() > 0) {
            for (GiftCard giftCard : gCards) {
                if (giftCard.getGiftCardId() == giftcardId) {
                    return giftCard;
                }
            }
        }
        return null;
    }

    /**
     * Boolean(String) is true only for "true", ignoring case, and false for null or any other
     * text; the catch covers a null user map.
     */
    public boolean isUserTrusted() {
        try {
            if (new Boolean(user.get("trustme-approved"))) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike isUserTrusted this needs exactly "true", so "TRUE" counts as unverified, and it
     * throws on a null user map.
     */
    public boolean isVerified() {
        return user.get("is-verified") != null && user.get("is-verified").equals("true");
    }


    /**
     * The three status getters read keys that setUser(String) copies from the attribute list. Each
     * returns null when the key is missing or not an integer.
     */
    public Integer phone_verified() {
        try {
            return new Integer(user.get("TRUSTME_MOBILE_PHONE_NUMBER_VERIFICATION_STATUS"));
        } catch (Exception e) {
            return null;
        }
    }

    public Integer approvedPaymentMethod() {
        try {
            return new Integer (user.get("TRUSTME_PAYMENT_METHOD_APPROVAL_STATUS"));
        } catch (Exception e) {
            return null;
        }
    }

    public Integer selfieStatus() {
        try {
            return new Integer (user.get("TRUSTME_SELFIE_VERIFICATION_STATUS"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Disconnects the location client but keeps the object, so resume can reconnect the same
     * client.
     */
    public void pause() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
    /**
     * Builds a client if the field has been cleared, then connects it if needed; onConnected then
     * requests updates.
     */
    public void resume() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (mGoogleApiClient.isConnected() == false) {
            mGoogleApiClient.connect();
        }
    }


    /**
     * Requests high-accuracy updates once the client connects. Updates come 500 ms apart in the
     * background, where onLocationChanged drops the client after a good fix or ten poor ones. In
     * the foreground they come 10 s apart and the client stays connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Reached when the callback arrives after the field was cleared. resume builds and
        // connects a new client, whose own onConnected call makes the request.
        if (mGoogleApiClient == null) {
            resume();
            return;
        }
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (!isAppInForground()) {
            mLocationRequest.setInterval(500);
        } else {
            mLocationRequest.setInterval(10000);
        }
        try {
            // requestLocationUpdates throws SecurityException without location permission. The
            // exception is only printed, which leaves the client connected but with no updates.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Each fix replaces currentLocation. In the background the session ends when a fix is within
     * 50 m or gpsCount has reached 10. Fixes of 120, 80 and 40 m give counts 1 and 2, then a
     * disconnect on the third; with only poor fixes, the eleventh one ends it. In the foreground
     * the client is kept and gpsCount is left alone.
     */
    @Override
    public void onLocationChanged(Location location) {
        Location oldLocation = this.currentLocation;
        this.currentLocation = location;
        if (mGoogleApiClient != null && !isAppInForground() && (currentLocation.getAccuracy() <= 50 || gpsCount >= 10)) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
            displayNotification("Location final accuracy:" + currentLocation.getAccuracy() + " count: " + gpsCount + " ");
            gpsCount = 0;
        } else if (mGoogleApiClient != null && !isAppInForground()) {
            gpsCount++;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.print("");
    }

    /**
     * Starts a region visit: it sets inRegion, clears firstscan and notified, and ranges beacons
     * only if the awareness delay or the checkout delay has passed since the matching last
     * notification. For example, a welcome five hours ago and a checkout ten hours ago still lets
     * ranging start, because the 9 h checkout delay has passed.
     */
    @Override
    public void didEnterRegion(Region region) {
        displayNotification("Entered Region");
        inRegion = true;
        firstscan = false;
        notified = false;
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);

        if (System.currentTimeMillis() - lastNotification() >= delayTime()
                || System.currentTimeMillis() - lastCheckoutNotification() >= checkoutDelayTime()) {

            // With inRegion now true, getLocation starts the location client, so a fix is ready
            // when a notification request needs coordinates; the returned value is not used here.
            Location loc = getLocation();

            // Sets a 30 s pause between background scans; updateScanPeriods applies it to the
            // running scan, and any exception from it is ignored.
            beaconManager.setBackgroundBetweenScanPeriod(30000l);
            try {
                beaconManager.updateScanPeriods();
            } catch (Exception e) {

            }
            // Replaces any earlier range notifier. Empty sightings are ignored, so particalBeacons
            // always receives at least one beacon.
            beaconManager.setRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                    if (beacons != null && beacons.size() > 0) {
                        particalBeacons(beacons, region);
                    }
                }
            });
            try {
                // Ranges the region created in onCreate rather than the one passed in, so ranging
                // always covers the whole monitored UUID.
                beaconManager.startRangingBeaconsInRegion(this.region);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            displayNotification("Beacons not ranged due to awareness and checkout delays");
        }
    }

    boolean firstscan = false;

    /**
     * Picks the strongest beacon and decodes it into a location id and three flag bits. It then
     * chooses between the location-beacon path and the enterprise-beacon path; the enterprise path
     * uses signal strength to tell a far welcome from a close checkout.
     */
    private void particalBeacons(Collection<Beacon> beacons, final Region region) {
        firstscan = true;
        // The first beacon in iteration order is the starting candidate.
        Beacon strongestBeacon = beacons.toArray(new Beacon[1])[0];
        if (beacons.size() > 1) {
            //take the strongest of the first 3 beacons
            int comparedCount = beacons.size();
            if (comparedCount > 3) {
                comparedCount = 3;
            }
            Beacon[] rangedBeacons = beacons.toArray(new Beacon[beacons.size()]);
            for (int i = 0; i < comparedCount; i++) {
                // RSSI is in dBm, so a higher value is stronger: -70 beats -85. Beacons after the
                // third are never compared, even if stronger.
                if (rangedBeacons[i].getRssi() > strongestBeacon.getRssi()) {
                    strongestBeacon = rangedBeacons[i];
                }
            }
        }
        // The second identifier is shifted 16 bits up and the third is added below it to form one
        // code; the low three bits are the flags and the rest is the location id. For identifiers
        // 0 and 81 the code is 81, the flags are 81 & 7 = 1 and the id is 81 >> 3 = 10. For
        // identifiers 2 and 13 the code is 131085, the flags 5 and the id 16385.
        Long beaconMajor = new Long(Long.parseLong(strongestBeacon.getIdentifiers().get(1).toString())) << 16;
        Long beaconCode = beaconMajor + Long.parseLong(strongestBeacon.getIdentifiers().get(2).toString());

        //check beacon for flags
        Long checkOutEnabled = beaconCode & 7;
        Long locationID = beaconCode >> 3;

        final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(IonRewards.this);
        // A nonzero id is a location beacon; ranging stops after it whatever its flags, while only
        // flag values 0 and 1 request the welcome.
        if (locationID > 0) {
            displayNotification("Beacon Found: Location ID: " + locationID);
            //request location incentives
            if (checkOutEnabled == 0 || checkOutEnabled == 1) {
                sendNotification((beaconCode >> 3), region);
            }
            //stop ranginig to prevent making multiple requests and enable background scanning
            stopRangingAllRegions(beaconManager);

        } else {
            //only attempt if the beacon checkout bits are set to either 0-not required or 1-required optionally
            if (checkOutEnabled == 0 || checkOutEnabled == 1) {
                // Id 0 is handled as an enterprise beacon, and only its signal strength decides
                // the path.
                int beaconPower = strongestBeacon.getRssi();
                displayNotification("Enterprise beacon found! rssi:" + beaconPower);

                // A reading below -82 dBm, for example -90, counts as far and may post the
                // coordinate-based welcome. A reading of -82 or stronger, such as -75, counts as
                // close and feeds the checkout counter.
                if (beaconPower < -82) {
                    // The far welcome is also limited by the persisted last-welcome time, using
                    // the same delayTime as the per-location check.
                    if (System.currentTimeMillis() - lastNotification() > delayTime()) {
                        sendNotification(region);
                    } else {
                        displayNotification("Welcome not shown for delay!");
                    }
                    // A far sighting after the window has run out restores the 30 s scan pause and
                    // clears the counter. With no window open the start time is 0, so this branch
                    // always runs.
                    if (System.currentTimeMillis() - lastCheckoutBeaconSeenTime >
                            checkoutCountMaxInterval()) {
                        beaconManager.setBackgroundBetweenScanPeriod(30000l);
                        try {
                            beaconManager.updateScanPeriods();
                        } catch (Exception e) {
                        }
                        count = 0;
                        lastCheckoutBeaconSeenTime = 0;
                    }
                } else {
                    // Close sightings shorten the scan pause to 2 s, so several sightings can fall
                    // inside the 18 s window.
                    beaconManager.setBackgroundBetweenScanPeriod(2000l);
                    try {
                        beaconManager.updateScanPeriods();
                    } catch (Exception e) {

                    }
                    // A window older than checkoutCountMaxInterval restarts, with this sighting
                    // counted as the first. Sightings at 0 s, 2 s and 25 s therefore restart the
                    // window at 25 s with count 1.
                    if (lastCheckoutBeaconSeenTime != 0 && System.currentTimeMillis() - lastCheckoutBeaconSeenTime >= checkoutCountMaxInterval()) {
                        lastCheckoutBeaconSeenTime = System.currentTimeMillis();
                        count = 1;
                        displayNotification("checkout reset due for time");
                    } else if (count >= 2) {
                        if (System.currentTimeMillis() - lastCheckoutNotification() > checkoutDelayTime()) {
                            displayNotification("checkout to be displayed");
                            sendCheckoutNotification(region);
                            //cancel ranging
                            stopRangingAllRegions(beaconManager);
                        } else {
                            displayNotification("checkout not desplayed do to delay on multiple checkout bec");
                            stopRangingAllRegions(beaconManager);
                        }
                    } else {
                        // The first close sighting opens the window; sightings at 0 s, 2 s and 4 s
                        // give counts 1 and 2 and then the checkout.
                        if (count == 0) {
                            lastCheckoutBeaconSeenTime = System.currentTimeMillis();
                        }
                        count++;
                        displayNotification("checkout count up count = " + count);
                    }
                }
            }
        }
    }

    /**
     * Stops ranging one region and ignores any exception from the beacon manager.
     */
    public void stopRangingRegion(BeaconManager beaconManager, Region regionTo) {
        try {
            beaconManager.stopRangingBeaconsInRegion(regionTo);
        } catch (Exception ex) {
        }
    }

    /**
     * Stops ranging in every region the manager reports and resets the checkout counter. When
     * nothing is being ranged it returns before the reset, leaving count unchanged.
     */
    public void stopRangingAllRegions(BeaconManager beaconManager) {
        try {
            Collection<Region> regions = beaconManager.getRangedRegions();
            if (regions == null || regions.size() == 0) {
                return;
            }
            for (Region regionTo : regions) {
                beaconManager.stopRangingBeaconsInRegion(regionTo);
            }
        } catch (Exception ex) {
        }
        displayNotification("Stopped Ranging in region");
        count = 0;
    }

    /**
     * Ends the visit: clears notified and inRegion so the next entry starts fresh, and stores a 60
     * s background scan pause. It then stops ranging in the exited region and in every ranged
     * region, which also resets count.
     */
    @Override
    public void didExitRegion(Region region) {
        displayNotification("Exited Region");
        notified = false;
        inRegion = false;
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.setBackgroundBetweenScanPeriod(60000l);
        stopRangingRegion(beaconManager, region);
        stopRangingAllRegions(beaconManager);
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    @Override
    public void onBeaconServiceConnect() {
    }

    /**
     * send a location code in to get the location information for a
     * proximity/beacon
     *
     * @param locationId the location id sent from a proximity/beacon code printed at a
     *                   location
     */
    private void sendNotification(Long locationId, Region region) {
        // Without a stored access token no request is made and nothing is marked pending.
        checkAccessToken();
        if (access_token == null) {
            return;
        }


        // A single id goes in id-list, so the response is expected to hold just that location.
        final String url = getApi() + "/locations?id-list=" + locationId;
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);

        // Welcome notifications are requested only while the app is in the background.
        if (isAppInForground()) {
            return;
        }
        // An empty map is reloaded from the private file first, so the per-location delay also
        // holds across a process restart.
        if (notificationsDisplayed == null || notificationsDisplayed.size() == 0) {
            retrieveMaps();
        }

        // After one notification in this visit, the background location client is dropped and no
        // request is made until didEnterRegion clears the flag.
        if (notified) {
            if (mGoogleApiClient != null && !isAppInForground()) {
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
            }
            return;
        }


        // The same location within delayTime of its last welcome is skipped: a welcome at 08:00
        // blocks that location until 07:01:40 the next day.
        if (notificationsDisplayed.get(locationId.toString()) != null &&
                System.currentTimeMillis() - notificationsDisplayed.get(locationId.toString()) <= delayTime()) {
            return;
        }


        // Refuses when any notification request is running or this id is already pending.
        if (notificationPending || notificationsPending
                .contains(new Integer(locationId.intValue()))) {
            return;
        }
        // Both markers are set before the thread starts, so the next ranging callback sees them.
        // Every exit of the thread below clears notificationPending and removes this id.
        notificationsPending.add(new Integer(locationId.intValue()));
        notificationPending = true;
        new Thread() {
            public void run() {
                try {
                    displayNotification("requesting location: " + String.valueOf(locationId));

                    Gson gson = new Gson();
                    URL requestUrl = new URL(url);
                    HttpsURLConnection connection = (HttpsURLConnection) requestUrl
                            .openConnection();
                    connection.addRequestProperty("Cache-Control", "max-age=0");

                    connectionForFailure = connection;

                    connection.setSSLSocketFactory(new TLSSocketFactory());
                    // A null location makes getLongitude throw, and the outer catch then releases
                    // the markers, so no request is sent without coordinates.
                    Location loc = getLocation();
                    double longitude = loc.getLongitude();
                    double latitude = loc.getLatitude();

                    // this requires the READ_PHONE_STATE permission

                    TelephonyManager tm = (TelephonyManager) getBaseContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = null;
                    // With the phone permission, the id is a UUID built from the hash codes of
                    // ANDROID_ID, the telephony device id and the SIM serial. "" + null gives
                    // "null", so missing values still hash, and the same inputs give the same id.
                    if (tm != null && ContextCompat.checkSelfPermission(IonRewards.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        String tmDevice, tmSerial, androidId;
                        tmDevice = "" + tm.getDeviceId();
                        tmSerial = "" + tm.getSimSerialNumber();
                        androidId = ""
                                + android.provider.Settings.Secure.getString(
                                getContentResolver(),
                                android.provider.Settings.Secure.ANDROID_ID);
                        UUID deviceUuid = new UUID(androidId.hashCode(),
                                ((long) tmDevice.hashCode() << 32)
                                        | tmSerial.hashCode());
                        deviceId = deviceUuid.toString();
                    } else {
                        // Without a telephony service or the phone permission the id is a
                        // name-based UUID of the ANDROID_ID bytes, stable for the same ANDROID_ID.
                        String android_id = android.provider.Settings.Secure
                                .getString(getApplicationContext()
                                                .getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                        try {
                            // this ANDROID_ID value is not unique, fall back to the device id
                            if ("9774d56d682e549c".equals(android_id)) {
                                TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
                                        .getSystemService(
                                                Context.TELEPHONY_SERVICE);
                                android_id = telephonyManager.getDeviceId();
                                UUID uuid;
                                if (android_id != null) {
                                    byte[] bytes = android_id
                                            .getBytes("utf8");
                                    uuid = UUID.nameUUIDFromBytes(bytes);
                                } else {
                                    // Without any device id the UUID is random, so it differs on
                                    // every request.
                                    uuid = UUID.randomUUID();
                                }

                                deviceId = uuid.toString();
                            } else {
                                byte[] bytes = android_id.getBytes("utf8");
                                deviceId = UUID.nameUUIDFromBytes(bytes)
                                        .toString();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Every Java platform supports UTF-8, so this rethrow is not expected
                            // to run.
                            throw new RuntimeException(e);
                        }

                    }
                    // The shared header helper receives the request type, URL, device id twice,
                    // access token and coordinates.
                    connection.setRequestMethod("GET");
                    UtilFuncs.getIonHttpGetHeaders(connection, RequestConstants.ION_LOCATION_WITH_PROMO_LIST, url,
                            getApplicationContext(), deviceId, deviceId,
                            access_token, latitude, longitude);
                    connection.setUseCaches(false);
                    connection.connect();
                    int responseCode = connection.getResponseCode();

                    try {
                        if (connection != null) {
                            int code = connection.getResponseCode();
                            if (code == HttpsURLConnection.HTTP_OK) {
                                InputStream is = connection.getInputStream();
                                InputStreamReader isr = new InputStreamReader(
                                        is);
                                BufferedReader br = new BufferedReader(isr);

                                StringBuilder sb = new StringBuilder();
                                String next;

                                while ((next = br.readLine()) != null) {
                                    sb.append(next);
                                }
                                br.close();

                                // Only the first returned location is used; an empty list throws,
                                // and the inner catch releases the markers without a notification.
                                com.brinevan.ion.models.Location nearbyLocation = gson
                                        .fromJson(sb.toString(),
                                                LocationsResponse.class)
                                        .getLocationList().get(0);


                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Tapping opens SplashActivity with the location id, a loading
                                // message and the awareness flag. The request code is the current
                                // time cut to int, so each PendingIntent is distinct, and
                                // FLAG_CANCEL_CURRENT replaces a matching earlier one.
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                intent.putExtra("locationId", nearbyLocation.getLocationId().intValue());
                                intent.putExtra("message", "Loading location: "
                                        + nearbyLocation.getName());
                                intent.putExtra(
                                        getString(R.string.EVENT_AWARENESS_PRESSED), true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent mIntent = PendingIntent.getActivity(
                                        getApplicationContext(), (int) System.currentTimeMillis(), intent,
                                        PendingIntent.FLAG_CANCEL_CURRENT);

                                // From Android 8.0 a notification must name a channel. Creating a
                                // channel that already exists only updates it, so doing it on
                                // every notification is allowed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    CharSequence name = getString(R.string.app_name);
                                    NotificationChannel mChannel = new NotificationChannel("com.brinevan.rewards", name, NotificationManager.IMPORTANCE_HIGH);
                                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                                    mChannel.enableVibration(true);
                                    mNotificationManager.createNotificationChannel(mChannel);
                                    mChannel.setVibrationPattern(new long[]{100, 800});
                                    Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                            .setContentIntent(mIntent)
                                            .setSmallIcon(R.mipmap.ic_notification)
                                            .setTicker("Welcome to: " + nearbyLocation.getName())
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true)
                                            .setContentTitle(getString(R.string.app_name))
                                            .setStyle(new NotificationCompat.BigTextStyle()
                                                    .bigText("Welcome to: " + nearbyLocation.getName()))
                                            .setContentText("Welcome to: " + nearbyLocation.getName())
                                            .setChannelId("com.brinevan.rewards")
                                            .build();
                                    // A random id keeps every Android 8.0+ welcome as its own
                                    // notification. Older versions use the location id, so a
                                    // repeat for the same location replaces the earlier one.
                                    mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), notification);
                                } else {
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                                    if (isSprint()) {
                                        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.login_button_background));
                                    }
                                    Notification notification;
                                    if (isSprint()) {
                                        notification = builder.setContentIntent(mIntent)
                                                .setSmallIcon(R.mipmap.ic_notification)
                                                .setTicker("time")
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setContentTitle("Love, Sprint Rewards")
                                                .setContentText("Welcome to: " + nearbyLocation.getName()).build();
                                    } else {
                                        notification = builder.setContentIntent(mIntent)
                                                .setSmallIcon(R.mipmap.ic_notification)
                                                .setTicker("time")
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setContentTitle(getString(R.string.app_name))
                                                .setVibrate(new long[]{100, 800})
                                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                                .setContentText("Welcome to: " + nearbyLocation.getName()).build();
                                    }
                                    new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
                                    mNotificationManager.notify(locationId.intValue(), notification);
                                }


                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                Bundle bundle = getDefaultReportingBundle();
                                mFirebaseAnalytics.logEvent(getString(R.string.EVENT_BEACON_AWARENESS), bundle);

                                // On success, the visit is marked notified, the markers are
                                // released, the per-location time is recorded and saved to the
                                // file, and ranging stops. The persisted last-welcome time read by
                                // didEnterRegion and the enterprise path is not changed here.
                                notified = true;

                                notificationPending = false;

                                notificationsPending.remove(new Integer(locationId.intValue()));

                                notificationsDisplayed.put(locationId.toString(), System.currentTimeMillis());

                                saveMaps();
                                stopRangingAllRegions(beaconManager);
                                if (mGoogleApiClient != null && !isAppInForground()) {
                                    mGoogleApiClient.disconnect();
                                    mGoogleApiClient = null;
                                }
                            } else {
                                // A non-200 response releases the markers and drops the background
                                // location client without notifying.
                                if (mGoogleApiClient != null && !isAppInForground()) {
                                    mGoogleApiClient.disconnect();
                                    mGoogleApiClient = null;
                                }
                                notificationPending = false;

                                notificationsPending.remove(new Integer(locationId.intValue()));
                            }
                        }

                    } catch (Exception e) {
                        // Failures while reading or parsing the response release the markers the
                        // same way.
                        if (mGoogleApiClient != null && !isAppInForground()) {
                            mGoogleApiClient.disconnect();
                            mGoogleApiClient = null;
                        }
                        notificationPending = false;

                        notificationsPending.remove(new Integer(locationId.intValue()));

                    }
                } catch (Exception e) {
                    if (mGoogleApiClient != null && !isAppInForground()) {
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient = null;
                    }
                    notificationPending = false;

                    notificationsPending.remove(new Integer(locationId.intValue()));

                }
            }

        }.start();
    }

    /**
     * send a location code in to get the location information for a
     * proximity/beacon
     *
     * @param region region the device is in
     */
    private void sendNotification(Region region) {
        // Same token guard as the location-id overload.
        checkAccessToken();
        if (access_token == null) {
            return;
        }


        Location loc;
        double longitude = 0;
        double latitude = 0;
        // The position is read before claiming the markers; a null location throws here and the
        // method returns without a request.
        try {
            loc = getLocation();
            longitude = loc.getLongitude();
            latitude = loc.getLatitude();
        } catch (Exception ex) {
            return;
        }


        // Doubles are added by string concatenation, so the radius appears as
        // proximity-in-miles=0.05.
        final String url = getApi() + "/locations?latitude=" + latitude + "&longitude=" + longitude + "&proximity-in-miles=" + awarenessRadius;
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);

        // As in the location-id overload, only background requests proceed, and an empty displayed
        // map is reloaded first.
        if (isAppInForground()) {
            return;
        }
        if (notificationsDisplayed == null || notificationsDisplayed.size() == 0) {
            retrieveMaps();
        }

        if (notified) {
            if (mGoogleApiClient != null && !isAppInForground()) {
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
            }
            return;
        }


        // The value 0 in notificationsPending marks this coordinate lookup, separate from
        // location-id requests; notificationPending still blocks every kind.
        if (notificationPending ||
                notificationsPending
                        .contains(new Integer(0))) {
            return;
        }
        notificationsPending.add(new Integer(0));
        notificationPending = true;
        new Thread() {
            public void run() {
                try {
                    displayNotification("requesting locations");

                    Gson gson = new Gson();
                    URL requestUrl = new URL(url);
                    HttpsURLConnection connection = (HttpsURLConnection) requestUrl
                            .openConnection();
                    connection.addRequestProperty("Cache-Control", "max-age=0");

                    connectionForFailure = connection;

                    connection.setSSLSocketFactory(new TLSSocketFactory());
                    Location loc = getLocation();
                    double longitude = loc.getLongitude();
                    double latitude = loc.getLatitude();
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Unlike the location-id path, this intent carries no location id, only the
                    // awareness flag.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(
                            getString(R.string.EVENT_AWARENESS_PRESSED), true);

                    PendingIntent mIntent = PendingIntent.getActivity(
                            getApplicationContext(), (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

                    // On Android 8.0 and later a generic notification is posted at once and the
                    // method returns, so the location request below runs only on older versions.
                    // This branch records the global welcome time but no per-location time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = getString(R.string.app_name);
                        NotificationChannel mChannel = new NotificationChannel("com.brinevan.rewards", name, NotificationManager.IMPORTANCE_HIGH);
                        mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(true);
                        mNotificationManager.createNotificationChannel(mChannel);
                        mChannel.setVibrationPattern(new long[]{100, 800});
                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                .setContentIntent(mIntent)
                                .setSmallIcon(R.mipmap.ic_notification)
                                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                .setContentTitle("Get Rewards Now!")
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText("See what's around you."))
                                .setContentText("See what's around you.")
                                .setChannelId("com.brinevan.rewards")
                                .build();
                        mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), notification);

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        Bundle bundle = getDefaultReportingBundle();
                        mFirebaseAnalytics
                                .logEvent(getString(R.string.EVENT_BEACON_AWARENESS), bundle);

                        notified = true;

                        notificationPending = false;

                        notificationsPending.remove(0);

                        setLastNotificationNow();
                        saveMaps();
                        return;
                    }

                    Notification legacyNotification;

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

                    // On older versions, a fix that reports more than 50 m of error also gets the
                    // generic notification without a request. A fix without an accuracy value goes
                    // on to the request.
                    if (loc.hasAccuracy() && loc.getAccuracy() > 50) {
                        displayNotification("Welcome notification does not have accurate location.");

                        legacyNotification = builder.setContentIntent(mIntent)
                                .setSmallIcon(R.mipmap.ic_notification)
                                .setTicker("time")
                                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                .setContentTitle("Get Rewards Now!")
                                .setVibrate(new long[]{100, 800})
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentText("See what's around you.")
                                .build();
                        mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), legacyNotification);


                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        Bundle bundle = getDefaultReportingBundle();
                        mFirebaseAnalytics
                                .logEvent(getString(R.string.EVENT_BEACON_AWARENESS), bundle);

                        notified = true;

                        notificationPending = false;

                        notificationsPending.remove(0);

                        setLastNotificationNow();
                        saveMaps();
                        return;
                    }

                    TelephonyManager tm = (TelephonyManager) getBaseContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = null;
                    // The device id is built the same way as in the location-id overload.
                    if (tm != null && ContextCompat.checkSelfPermission(IonRewards.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        String tmDevice, tmSerial, androidId;
                        tmDevice = "" + tm.getDeviceId();
                        tmSerial = "" + tm.getSimSerialNumber();
                        androidId = ""
                                + android.provider.Settings.Secure.getString(
                                getContentResolver(),
                                android.provider.Settings.Secure.ANDROID_ID);
                        UUID deviceUuid = new UUID(androidId.hashCode(),
                                ((long) tmDevice.hashCode() << 32)
                                        | tmSerial.hashCode());
                        deviceId = deviceUuid.toString();
                    } else {
                        String android_id = android.provider.Settings.Secure
                                .getString(getApplicationContext()
                                                .getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                        try {
                            // this ANDROID_ID value is not unique, fall back to the device id
                            if ("9774d56d682e549c".equals(android_id)) {
                                TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
                                        .getSystemService(
                                                Context.TELEPHONY_SERVICE);
                                android_id = telephonyManager.getDeviceId();
                                UUID uuid;
                                if (android_id != null) {
                                    byte[] bytes = android_id
                                            .getBytes("utf8");
                                    uuid = UUID.nameUUIDFromBytes(bytes);
                                } else {
                                    uuid = UUID.randomUUID();
                                }

                                deviceId = uuid.toString();
                            } else {
                                byte[] bytes = android_id.getBytes("utf8");
                                deviceId = UUID.nameUUIDFromBytes(bytes)
                                        .toString();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                    }
                    connection.setRequestMethod("GET");
                    UtilFuncs.getIonHttpGetHeaders(connection, RequestConstants.ION_LOCATION_WITH_PROMO_LIST, url,
                            getApplicationContext(), deviceId, deviceId,
                            access_token, latitude, longitude);
                    connection.setUseCaches(false);
                    connection.connect();
                    int responseCode = connection.getResponseCode();

                    try {
                        if (connection != null) {
                            int code = connection.getResponseCode();
                            if (code == HttpsURLConnection.HTTP_OK) {
                                InputStream is = connection.getInputStream();
                                InputStreamReader isr = new InputStreamReader(
                                        is);
                                BufferedReader br = new BufferedReader(isr);

                                StringBuilder sb = new StringBuilder();
                                String next;

                                while ((next = br.readLine()) != null) {
                                    sb.append(next);
                                }
                                br.close();

                                LocationsResponse response = gson.fromJson(sb.toString(), LocationsResponse.class);

                                // An empty response releases the markers and returns before the
                                // final client disconnect.
                                if (response == null || response.getLocationList() == null || response.getLocationList().size() == 0) {
                                    notificationPending = false;
                                    notificationsPending.remove(0);
                                    return;
                                }
                                com.brinevan.ion.models.Location nearbyLocation;
                                // With several nearby locations one is picked at random, so
                                // repeated visits can show different locations.
                                if (response.getLocationList().size() == 1) {
                                    nearbyLocation = response.getLocationList().get(0);
                                } else {
                                    Random random = new Random(System.currentTimeMillis());
                                    nearbyLocation = response.getLocationList().get(random.nextInt(response.getLocationList().size()));
                                }
                                // The per-location delay is checked only now, after the pick. A
                                // recently shown location releases the markers without a
                                // notification.
                                if (notificationsDisplayed != null && notificationsDisplayed.get(nearbyLocation.getLocationId().toString()) != null &&
                                        System.currentTimeMillis() - notificationsDisplayed.get(nearbyLocation.getLocationId().toString()) <= delayTime()) {
                                    notificationPending = false;
                                    notificationsPending.remove(new Integer(0));
                                } else {
                                    Location reverseCoded = new Location("reverseGeocoded");
                                    reverseCoded.setLatitude(nearbyLocation.getLatitude());
                                    reverseCoded.setLongitude(nearbyLocation.getLongitude());
                                    // distanceTo gives metres, which are turned into whole feet:
                                    // 40 m × 3.28084 = 131.23, shown as "131 ft".
                                    Double distance = new Double(loc.distanceTo(reverseCoded));
                                    double feet = distance * 3.28084;
                                    String locationText = new Double(feet).intValue() + " ft";

                                    double value;
                                    // The rewards value depends on the partner. When the location
                                    // needs a gift card, the first of its gift card ids is looked
                                    // up among the downloaded cards, and that lookup gives null if
                                    // none were downloaded.
                                    if (nearbyLocation.needsGiftcardForLocation(getPartner())) {
                                        value = nearbyLocation.getRewardsValue(getGiftCard(nearbyLocation.getGiftCardIdList().get(0)), getPartner());
                                    } else {
                                        value = nearbyLocation.getRewardsValue();
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        CharSequence name = getString(R.string.app_name);
                                        NotificationChannel mChannel = new NotificationChannel("com.brinevan.rewards", name, NotificationManager.IMPORTANCE_HIGH);
                                        mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                                        mChannel.enableVibration(true);
                                        mNotificationManager.createNotificationChannel(mChannel);
                                        mChannel.setVibrationPattern(new long[]{100, 800});
                                        // The value is cut to an integer, so a value of 7.9 at 131
                                        // ft shows "7% at" the location name followed by "(131
                                        // ft)".
                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setContentIntent(mIntent)
                                                .setSmallIcon(R.mipmap.ic_notification)
                                                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                                .setContentTitle("Get Rewards Now!")
                                                .setTicker(new Double(value).intValue() + "% at " + nearbyLocation.getName() + " (" + locationText + ")")
                                                .setStyle(new NotificationCompat.BigTextStyle()
                                                        .bigText(new Double(value).intValue() + "% at " + nearbyLocation.getName() + " (" + locationText + ")"))
                                                .setContentText(new Double(value).intValue() + "% at " + nearbyLocation.getName() + " (" + locationText + ")")
                                                .setChannelId("com.brinevan.rewards")
                                                .build();
                                        mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), notification);
                                    } else {
                                        legacyNotification = builder.setContentIntent(mIntent)
                                                .setSmallIcon(R.mipmap.ic_notification)
                                                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                                .setContentTitle("Get Rewards Now!")
                                                .setVibrate(new long[]{100, 800})
                                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                                .setContentText(new Double(value).intValue() + "% at " + nearbyLocation.getName() + " (" + locationText + ")")
                                                .build();
                                        new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
                                        // Older versions use the location id as the notification
                                        // id, so a later welcome for the same location replaces
                                        // this one.
                                        mNotificationManager.notify(nearbyLocation.getLocationId().intValue(), legacyNotification);
                                    }
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    Bundle bundle = getDefaultReportingBundle();
                                    mFirebaseAnalytics
                                            .logEvent(getString(R.string.EVENT_BEACON_AWARENESS), bundle);

                                    notified = true;

                                    notificationPending = false;

                                    notificationsPending.remove(0);

                                    // Both the per-location time and the persisted global welcome
                                    // time are recorded before the map is saved.
                                    notificationsDisplayed.put(nearbyLocation.getLocationId().toString(), System.currentTimeMillis());
                                    setLastNotificationNow();
                                    saveMaps();
                                }

                            } else {
                                notificationPending = false;
                                notificationsPending.remove(new Integer(0));
                            }
                        }

                    } catch (Exception e) {
                        notificationPending = false;

                        notificationsPending.remove(new Integer(0));

                    }
                } catch (Exception e) {
                    notificationPending = false;

                    notificationsPending.remove(new Integer(0));

                }
                // Runs after every path that does not return early, and drops the background
                // location client.
                if (mGoogleApiClient != null && !isAppInForground()) {
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient = null;
                }
            }

        }.start();
    }

    private void sendCheckoutNotification(Region region) {
        // A checkout lookup needs an access token and a current position; without either, the
        // method returns before claiming the gate.
        checkAccessToken();

        if (access_token == null) {
            return;
        }

        Location loc;
        double longitude = 0;
        double latitude = 0;
        try {
            loc = getLocation();
            longitude = loc.getLongitude();
            latitude = loc.getLatitude();
        } catch (Exception ex) {
            return;
        }
        // The checkout search radius is 0.2 miles, which is 1056 feet, four times the welcome
        // radius.
        final String url = getApi() + "/locations?latitude=" + latitude + "&longitude=" + longitude + "&proximity-in-miles=" + .2;
        final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);

        if (isAppInForground()) {
            return;
        }

        // Only notificationPending gates this path. notified and notificationsPending are not
        // checked, so a checkout can follow a welcome in the same visit.
        if (!notificationPending) {
            notificationPending = true;
            new Thread() {
                public void run() {
                    try {
                        displayNotification("requesting locations");

                        Gson gson = new Gson();
                        URL requestUrl = new URL(url);
                        HttpsURLConnection connection = (HttpsURLConnection) requestUrl
                                .openConnection();
                        connection.addRequestProperty("Cache-Control", "max-age=0");

                        connectionForFailure = connection;

                        connection.setSSLSocketFactory(new TLSSocketFactory());
                        Location loc = getLocation();
                        double longitude = loc.getLongitude();
                        double latitude = loc.getLatitude();

                        // A fix with more than 50 m of error gets a generic checkout notification
                        // without a request. This branch records the global welcome time through
                        // setLastNotificationNow, not the checkout time.
                        if (loc.hasAccuracy() && loc.getAccuracy() > 50) {
                            displayNotification("Checkout does not have accurate location!");
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(
                                    getString(R.string.EVENT_CHECKOUT_PRESSED), true);
                            PendingIntent mIntent = PendingIntent.getActivity(
                                    getApplicationContext(), (int) System.currentTimeMillis(), intent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CharSequence name = getString(R.string.app_name);
                                NotificationChannel mChannel = new NotificationChannel("com.brinevan.rewards", name, NotificationManager.IMPORTANCE_HIGH);
                                mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                                mChannel.enableVibration(true);
                                mNotificationManager.createNotificationChannel(mChannel);
                                mChannel.setVibrationPattern(new long[]{100, 800});

                                Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                        .setContentIntent(mIntent)
                                        .setSmallIcon(R.mipmap.ic_notification)
                                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                        .setContentTitle("Checkout Now!")
                                        .setChannelId("com.brinevan.rewards")
                                        .build();
                                mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), notification);
                            } else {
                                Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                        .setContentIntent(mIntent)
                                        .setSmallIcon(R.mipmap.ic_notification)
                                        .setTicker("time")
                                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                        .setContentTitle("Checkout Now!")
                                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                                        .setVibrate(new long[]{100, 800})
                                        .build();
                                mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), notification);
                            }

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = getDefaultReportingBundle();
                            mFirebaseAnalytics.logEvent(getString(R.string.EVENT_BEACON_CHECKOUT), bundle);

                            notified = true;

                            notificationPending = false;

                            notificationsPending.remove(0);
                            setLastNotificationNow();
                            saveMaps();
                            return;
                        }

                        TelephonyManager tm = (TelephonyManager) getBaseContext()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = null;
                        // The device id is built the same way as in the welcome paths.
                        if (tm != null && ContextCompat.checkSelfPermission(IonRewards.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            String tmDevice, tmSerial, androidId;
                            tmDevice = "" + tm.getDeviceId();
                            tmSerial = "" + tm.getSimSerialNumber();
                            androidId = ""
                                    + android.provider.Settings.Secure.getString(
                                    getContentResolver(),
                                    android.provider.Settings.Secure.ANDROID_ID);
                            UUID deviceUuid = new UUID(androidId.hashCode(),
                                    ((long) tmDevice.hashCode() << 32)
                                            | tmSerial.hashCode());
                            deviceId = deviceUuid.toString();
                        } else {
                            String android_id = android.provider.Settings.Secure
                                    .getString(getApplicationContext()
                                                    .getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                            try {
                                // this ANDROID_ID value is not unique, fall back to the device id
                                if ("9774d56d682e549c".equals(android_id)) {
                                    TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
                                            .getSystemService(
                                                    Context.TELEPHONY_SERVICE);
                                    android_id = telephonyManager.getDeviceId();
                                    UUID uuid;
                                    if (android_id != null) {
                                        byte[] bytes = android_id
                                                .getBytes("utf8");
                                        uuid = UUID.nameUUIDFromBytes(bytes);
                                    } else {
                                        uuid = UUID.randomUUID();
                                    }

                                    deviceId = uuid.toString();
                                } else {
                                    byte[] bytes = android_id.getBytes("utf8");
                                    deviceId = UUID.nameUUIDFromBytes(bytes)
                                            .toString();
                                }
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }

                        }
                        connection.setRequestMethod("GET");
                        UtilFuncs.getIonHttpGetHeaders(connection, RequestConstants.ION_LOCATION_WITH_PROMO_LIST, url,
                                getApplicationContext(), deviceId, deviceId,
                                access_token, latitude, longitude);
                        connection.setUseCaches(false);
                        connection.connect();
                        int responseCode = connection.getResponseCode();

                        try {
                            if (connection != null) {
                                int code = connection.getResponseCode();
                                if (code == HttpsURLConnection.HTTP_OK) {
                                    InputStream is = connection.getInputStream();
                                    InputStreamReader isr = new InputStreamReader(
                                            is);
                                    BufferedReader br = new BufferedReader(isr);

                                    StringBuilder sb = new StringBuilder();
                                    String next;

                                    while ((next = br.readLine()) != null) {
                                        sb.append(next);
                                    }
                                    br.close();

                                    LocationsResponse response = gson.fromJson(sb.toString(), LocationsResponse.class);

                                    // An empty response releases the gate and returns before the
                                    // final client disconnect.
                                    if (response == null || response.getLocationList() == null || response.getLocationList().size() == 0) {
                                        notificationPending = false;
                                        notificationsPending.remove(0);
                                        return;
                                    }


                                    // The nearest location wins: starting from the first, each
                                    // later one replaces it only when strictly closer. Distances
                                    // of 120, 45 and 80 m select the second, and a tie keeps the
                                    // earlier one.
                                    com.brinevan.ion.models.Location nearbyLocation = response.getLocationList().get(0);

                                    //pick the closest location
                                    if (response.getLocationList().size() >= 1) {
                                        Location reverseCoded = new Location("reverseGeocoded");
                                        reverseCoded.setLatitude(response.getLocationList().get(0).getLatitude());
                                        reverseCoded.setLongitude(response.getLocationList().get(0).getLongitude());
                                        Double distance = new Double(loc.distanceTo(reverseCoded));
                                        for (int i = 1; i < response.getLocationList().size(); i++) {
                                            reverseCoded = new Location("reverseGeocoded");
                                            reverseCoded.setLatitude(response.getLocationList().get(i).getLatitude());
                                            reverseCoded.setLongitude(response.getLocationList().get(i).getLongitude());
                                            Double otherDistance = new Double(loc.distanceTo(reverseCoded));
                                            if (otherDistance < distance) {
                                                distance = otherDistance;
                                                nearbyLocation = response.getLocationList().get(i);
                                            }
                                        }
                                    }

                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    // The intent carries the location id, a loading message and
                                    // the checkout flag, with the same time-based request code as
                                    // the welcome intents.
                                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                    intent.putExtra("locationId", nearbyLocation.getLocationId().intValue());
                                    intent.putExtra("message", "Loading location: "
                                            + nearbyLocation.getName());
                                    intent.putExtra(
                                            getString(R.string.EVENT_CHECKOUT_PRESSED), true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PendingIntent mIntent = PendingIntent.getActivity(
                                            getApplicationContext(), (int) System.currentTimeMillis(), intent,
                                            PendingIntent.FLAG_CANCEL_CURRENT);


                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        CharSequence name = getString(R.string.app_name);
                                        NotificationChannel mChannel = new NotificationChannel("com.brinevan.rewards", name, NotificationManager.IMPORTANCE_HIGH);
                                        mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                                        mChannel.enableVibration(true);
                                        mNotificationManager.createNotificationChannel(mChannel);
                                        mChannel.setVibrationPattern(new long[]{100, 800});

                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setContentIntent(mIntent)
                                                .setSmallIcon(R.mipmap.ic_notification)
                                                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                                .setContentTitle("Checkout now at " + nearbyLocation.getName() + "!")
                                                .setChannelId("com.brinevan.rewards")
                                                .build();
                                        mNotificationManager.notify(new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE), notification);
                                    } else {
                                        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                                                .setContentIntent(mIntent)
                                                .setSmallIcon(R.mipmap.ic_notification)
                                                .setTicker("time")
                                                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                                .setContentTitle("Checkout now at " + nearbyLocation.getName() + "!")
                                                .setVibrate(new long[]{100, 800})
                                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                                .setContentText(nearbyLocation.getName())
                                                .build();
                                        // Older versions use Integer.MAX_VALUE minus the location
                                        // id, so location 10 gets 2147483637. A checkout therefore
                                        // does not replace a welcome for the same location, which
                                        // uses id 10.
                                        mNotificationManager.notify(Integer.MAX_VALUE - nearbyLocation.getLocationId(), notification);
                                    }

                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    Bundle bundle = getDefaultReportingBundle();
                                    mFirebaseAnalytics
                                            .logEvent(getString(R.string.EVENT_BEACON_CHECKOUT), bundle);


                                    notified = true;

                                    notificationPending = false;

                                    // The persisted checkout time feeds the 9 h checks in
                                    // didEnterRegion and particalBeacons, and the public field
                                    // holds the same time in memory; ranging then stops.
                                    setLastCheckoutNotificationNow();
                                    lastCheckoutDisplayed = System.currentTimeMillis();
                                    saveMaps();
                                    stopRangingAllRegions(beaconManager);
                                } else {
                                    // A non-200 response releases only the gate, since nothing was
                                    // added to the pending list on this path.
                                    notificationPending = false;
                                }
                            }

                        } catch (Exception e) {
                            notificationPending = false;
                        }
                    } catch (Exception e) {
                        notificationPending = false;

                    }
                    // Drops the background location client after every path that does not return
                    // early.
                    if (mGoogleApiClient != null && !isAppInForground()) {
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient = null;
                    }


                }

            }.start();
        }
    }

    /**
     * Loads the persisted map of displayed notifications
     */
    private void retrieveMaps() {
        MapWrapper mapWrapper;
        try {
            // openFileInput throws while the file does not exist yet. That, or any read or parse
            // failure, leaves an empty map. Needs gson, which onCreate creates before calling
            // this.
            InputStream inputStream = openFileInput(getString(R.string.beacon_notifications_map));
            if (inputStream == null) {
                throw new Exception("No file to read");
            }

            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            mapWrapper = gson.fromJson(stringBuilder.toString(),
                    MapWrapper.class);

        } catch (Exception e) {
            mapWrapper = new MapWrapper(
                    new HashMap<String, Long>());
        }
        // The in-memory map is replaced whole with the file's contents.
        notificationsDisplayed = mapWrapper.getMyMap();

    }

    /**
     * saves all maps that need to persist
     */
    private void saveMaps() {
        // Writes the whole map as JSON into the same private file, replacing its previous content.
        // Write errors are only printed, so a failed save loses only the persisted copy.
        String filename = getString(R.string.beacon_notifications_map);
        try {
            MapWrapper mapWrapper = new MapWrapper(
                    notificationsDisplayed);
            FileOutputStream outputStream = openFileOutput(filename,
                    Context.MODE_PRIVATE);
            String savedMapWrapper = gson.toJson(mapWrapper, MapWrapper.class);

            outputStream.write(savedMapWrapper.getBytes());

            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cached in the field after the first read, with the string resource as the default when
     * nothing is stored. Read by isAutospend, settupDesk and the rewards value in
     * sendNotification(Region).
     */
    public String getPartner() {
        if (partner != null) {
            return partner;
        }
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        partner = settings.getString("partner", getString(R.string.Partner));
        return partner;
    }

    /**
     * Same pattern as setApi: returns true only when the value changed and was committed. The
     * field is first reset to the stored value, so an unchanged call also refreshes the cache.
     */
    public boolean setPartner(String newPartner) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        String storedPartner = settings.getString("partner", getString(R.string.Partner));
        partner = storedPartner;
        if ((storedPartner != null && newPartner != null && storedPartner.equals(newPartner)) || (storedPartner == null && newPartner == null)) {
            return false;
        }
        partner = newPartner;

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("partner", newPartner);
        editor.commit();
        return true;
    }

    /**
     * 0 when no welcome has been recorded, so the first delay check always passes.
     */
    public long lastNotification() {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        return settings.getLong("lastSeenNotification", 0);
    }

    /**
     * Called by the coordinate welcome paths and the inaccurate checkout branch; commit writes
     * synchronously.
     */
    public void setLastNotificationNow() {
        Long last = System.currentTimeMillis();
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastSeenNotification", last);
        editor.commit();
    }

    /**
     * 0 until the first checkout notification, which lets didEnterRegion range on first use.
     */
    public long lastCheckoutNotification() {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        return settings.getLong("lastCheckoutNotification", 0);
    }

    public void setLastCheckoutNotificationNow() {
        Long last = System.currentTimeMillis();
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastCheckoutNotification", last);
        editor.commit();
    }

    public List<TitleAndURL> getTitleAndURLs() {
        return titleAndURLs;
    }

    public void setTitleAndURLs(List<TitleAndURL> titleAndURLs) {
        this.titleAndURLs = titleAndURLs;
    }

    /**
     * Returns the cache once loaded; otherwise it parses the stored JSON, or returns null when
     * nothing is stored.
     */
    public TitleAndURL getDeDistributor() {
        if (deDistributor != null) {
            return deDistributor;
        }
        Gson gson = new Gson();
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        String storedDistributor = settings.getString("deDistributor", null);
        if (storedDistributor != null) {
            deDistributor = gson.fromJson(storedDistributor, TitleAndURL.class);
        }
        return deDistributor;
    }

    /**
     * Compares only the URL with the current distributor, so a new title with the same URL returns
     * false and is not stored; both null also returns false. Otherwise the new value is cached and
     * saved as JSON.
     */
    public boolean setDePartner(TitleAndURL aPartner) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        Gson gson = new Gson();
        deDistributor = getDeDistributor();
        if ((deDistributor != null && aPartner != null && deDistributor.getUrl().equals(aPartner.getUrl())) || (deDistributor == null && aPartner == null)) {
            return false;
        }
        deDistributor = aPartner;

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deDistributor", gson.toJson(aPartner, TitleAndURL.class));
        editor.commit();
        return true;
    }

    /**
     * Clears both the cache and the stored JSON; writing null removes the key.
     */
    public void voidDePartner() {
        deDistributor = null;
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deDistributor", null);
        editor.commit();
    }

    /**
     * Registers the user's email and name with the Desk support SDK when both are known. It then
     * sets a contact form config whose custom field values are computed each time the SDK asks for
     * them.
     */
    public void settupDesk(final Context context) {
        if (user != null && user.get("email") != null && user.get("name") != null) {
            Desk.with(context).setIdentity(new UserIdentity.Builder(user.get("email")).name(user.get("name")).create());
        }
        Desk.with(context).setContactUsConfig(new ContactUsPropertyConfig(getApplicationContext()) {
            @Override
            @NonNull
            public List<String> getCustomFieldKeys() {
                return Arrays.asList("product", "os", "device", "version", "trusted");
            }

            @Override
            public HashMap<String, CustomFieldProperties> getCustomFieldProperties() {
                HashMap<String, CustomFieldProperties> properties = new HashMap<String, CustomFieldProperties>();
                String product;
                // The first matching condition picks the product label, so the order of these
                // checks decides the label when more than one applies; the partner comparison
                // ignores case.
                if (IonRewards.this.isSprint()) {
                    product = "Love Sprint";
                } else if (UtilFuncs.isDeRewards()) {
                    product = "DE Rewards";
                } else if (UtilFuncs.isYHS()) {
                    product = "YHS - Home";
                } else if (IonRewards.this.getPartner() != null
                        && IonRewards.this.getPartner().toLowerCase().equals("gm")) {
                    product = "OnStar / GM";
                } else if (UtilFuncs.isEzrPAY()) {
                    product = "ezrpay";
                } else if (UtilFuncs.isTeleNav()) {
                    product = "scout";
                } else if (UtilFuncs.isDonorRewards()) {
                    product = "donor";
                } else {
                    product = "ION Rewards";
                }
                properties.put("product", new CustomFieldProperties.Builder("product").value(product).create());
                properties.put("subproduct", new CustomFieldProperties.Builder("subproduct").value(product).create());
                properties.put("os", new CustomFieldProperties.Builder("os").value("Android " + Build.VERSION.RELEASE).create());
                properties.put("device", new CustomFieldProperties.Builder("device").value(Build.MODEL).create());
                String version = "";
                try {
                    // The version name comes from the package manager; if the lookup fails, the
                    // version stays an empty string.
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception ex) {
                }
                properties.put("version", new CustomFieldProperties.Builder("version").value(version).create());
                // trusted is sent as "true" or "false" from isUserTrusted at the moment the SDK
                // requests the fields.
                properties.put("trusted", new CustomFieldProperties.Builder("trusted")
                        .value(Boolean.toString(IonRewards.this.isUserTrusted())).create());
                return properties;
            }
        });
    }

    public Integer getFocusedGiftcardId() {
        return focusedGiftcardId;
    }

    public void setFocusedGiftcardId(Integer focusedGiftcardId) {
        this.focusedGiftcardId = focusedGiftcardId;
    }

    /**
     * A stored value always wins; only the default differs: true for the partner code checked
     * here, ignoring case, and false otherwise.
     */
    public boolean isAutospend() {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        if (getPartner() != null && getPartner().toLowerCase().equals("gm")) {
            return settings.getBoolean("autospend", true);
        }
        return settings.getBoolean("autospend", false);
    }

    /**
     * Always returns true after committing.
     */
    public boolean setAutoSpend(boolean autoSpend) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("autospend", autoSpend);
        editor.commit();
        return true;
    }

    /**
     * The key joins the user id and a suffix, so user-id 42 gives "42tutorial" and each user on
     * the device has a separate flag. A null user map makes the read fail, and the method returns
     * false.
     */
    public boolean hasUserSeenTutorial() {
        try {
            SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
            return settings.getBoolean(user.get("user-id") + "tutorial", false);
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Throws on a null user map, unlike the getter.
     */
    public void seenTutorial() {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(user.get("user-id") + "tutorial", true);
        editor.commit();
    }

    /**
     * Uses the same per-user key scheme with the "overlay" suffix, for example "42overlay".
     */
    public boolean hasUserSeenOverlay() {
        try {
            SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
            return settings.getBoolean(user.get("user-id") + "overlay", false);
        } catch (Exception ex) {

        }
        return false;
    }

    public void setSeenOverlay(boolean seenOverlay) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(user.get("user-id") + "overlay", seenOverlay);
        editor.commit();
    }

    public boolean isShowHelpOverlay() {
        return showHelpOverlay;
    }

    public void setShowHelpOverlay(boolean showHelpOverlay) {
        this.showHelpOverlay = showHelpOverlay;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // Firebase is initialised explicitly; a failure is only printed.
            FirebaseApp.initializeApp(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // gson and notificationsPending must exist before retrieveMaps and before any beacon
        // callback, since both use them.
        gson = new Gson();
        context = this;
        notificationsPending = new ArrayList<>();

        retrieveMaps();
        checkAccessToken();
        notificationsDisplayed = new HashMap<String, Long>();
        // The region matches the UUID from Constants with any major and minor. Constructing the
        // RegionBootstrap starts background monitoring that calls didEnterRegion and
        // didExitRegion.
        region = new Region("ion", Identifier.parse(Constants.beaconUUID), null, null);
        regionBootstrap = new RegionBootstrap(this, region);

        // The gift card download starts only with a stored token and fine location permission. The
        // getLocation call uses the one-time refresh flag and must return a cached or last-known
        // fix.
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (this.access_token != null && hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
            if (this.getLocation() != null) {
                getGiftcardsOnLoad();
            }
        }
    }

    /**
     * The access token lives only in memory, while the refresh token is also persisted.
     */
    public void setUberAccessToken(String token, String refreshToken) {
        this.uberAccessToken = token;
        setUberRefreshToken(refreshToken);
    }

    /**
     * Refreshes on a background thread, only when a refresh token is in memory and the access
     * token is missing or expired. After a restart the field stays null until uberAccountLoggedIn
     * loads it, so calling this earlier does nothing. A failed refresh leaves all three values
     * unchanged.
     */
    public void refreshUberToken() {
        new Thread() {
            public void run() {
                if (uberRefreshToken != null && (uberAccessToken == null || System.currentTimeMillis() > uberOauthExpires)) {
                    //refresh access token
                    try {
                        // The token client is built from the client id resource, the native secret
                        // chosen by getUberSecret and the Uber token endpoint.
                        OAuth2Client oAuth2Client = new OAuth2Client.Builder(getString(R.string.uberClientId), getUberSecret(), "https://login.uber.com/oauth/v2/token")
                                .build();
                        OAuthResponse refreshAccessTokenResponse = oAuth2Client.refreshAccessToken(uberRefreshToken);
                        if (refreshAccessTokenResponse.isSuccessful()) {
                            uberAccessToken = refreshAccessTokenResponse.getAccessToken();
                            setUberRefreshToken(refreshAccessTokenResponse.getRefreshToken());
                            uberOauthExpires = refreshAccessTokenResponse.getExpiresAt();
                        } else {
                            String error = refreshAccessTokenResponse.getOAuthError().getError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Also loads the persisted refresh token into the field as a side effect, which
     * refreshUberToken needs.
     */
    public boolean uberAccountLoggedIn() {
        getUberRefreshToken();
        if (uberRefreshToken != null) {
            return true;
        }
        return false;
    }

    /**
     * Removes the persisted refresh token and clears the access token; the expiry field is left as
     * it is.
     */
    public void disconnectUber() {
        setUberRefreshToken(null);
        uberAccessToken = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns the entity id of the first relationship in "entity-relationship-list", or 0 when the
     * list is missing or empty. Malformed JSON makes Gson throw to the caller.
     */
    public int getUserEntityId() {
        String entities = getUserInfo().get("entity-relationship-list");

        if (entities != null) {
            Gson gson = new Gson();
            EntityRelationship[] erl = gson.fromJson(entities, EntityRelationship[].class);
            if (erl.length > 0) {
                return erl[0].getEntityId();
            }
        }
        return 0;
    }

    /**
     * Decides on the first active relationship only: true when it has no relationship types, or
     * none of its types is CONNECTION_ID or REFERRAL_ID. If the first active entry is typed
     * REFERRAL, the result is false even when a later entry would qualify, and no active entry
     * gives false.
     */
    public boolean hasActiveEntityRelationship() {
        String entities = getUserInfo().get("entity-relationship-list");

        if (entities != null) {
            Gson gson = new Gson();
            EntityRelationship[] erl = gson.fromJson(entities, EntityRelationship[].class);
            if (erl.length > 0) {
                for (EntityRelationship er : erl) {
                    if (er.isActive()) {
                        if (er.getUserRelationshipTypeList() == null || er.getUserRelationshipTypeList().size() == 0) {
                            return true;
                        }
                        boolean valid = true;
                        for (UserRelationshipTypeEnum urte : er.getUserRelationshipTypeList()) {
                            if (urte.id() == UserRelationshipTypeEnum.CONNECTION_ID || urte.id() == UserRelationshipTypeEnum.REFERRAL_ID) {
                                valid = false;
                            }
                        }
                        return valid;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Returns a new map ordered by ascending value. Collections.sort is stable, so equal values
     * keep the input map's iteration order, and LinkedHashMap keeps the sorted order: {a=3, b=1,
     * c=2} becomes {b=1, c=2, a=3}. A null value throws.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * True when the base URL equals the built-in default, which is also the case when no URL was
     * ever stored.
     */
    public boolean isProd() {
        return getApi().equals("https://api4.ionloyalty.com/API");
    }

    /**
     * Downloads the gift card list on a background thread and passes it to setGiftCards.
     * giftcardsLoaded is set before the request, so it records only that a download was started.
     */
    private void getGiftcardsOnLoad() {
        checkAccessToken(); //get access token from shared pref if it isn't already set
        if (access_token == null) {
            return;
        }
        final String url =
                getApi() + "/gift-cards";
        giftcardsLoaded =  true;

        new Thread() {
            public void run() {
                try {
                    Gson gson = new Gson();
                    URL requestUrl = new URL(url);
                    HttpsURLConnection connection = (HttpsURLConnection) requestUrl
                            .openConnection();
                    connection.addRequestProperty("Cache-Control", "max-age=0");

                    connectionForFailure = connection;

                    connection.setSSLSocketFactory(new TLSSocketFactory());
                    // Setting inRegion makes getLocation take its refresh branch in the
                    // background; the flag stays set until didExitRegion clears it.
                    IonRewards.this.inRegion = true;
                    Location loc;
                    loc = getLocation();
                    double longitude = loc.getLongitude();
                    double latitude = loc.getLatitude();
                    // this requires the READ_PHONE_STATE permission
                    TelephonyManager tm = (TelephonyManager) getBaseContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = null;
                    // Unlike the notification paths, no permission check happens before the
                    // telephony calls here.
                    if (tm != null) {
                        try {
                            String tmDevice, tmSerial, androidId;
                            tmDevice = "" + tm.getDeviceId();
                            tmSerial = "" + tm.getSimSerialNumber();
                            androidId = ""
                                    + android.provider.Settings.Secure.getString(
                                    getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            UUID deviceUuid = new UUID(androidId.hashCode(),
                                    ((long) tmDevice.hashCode() << 32)
                                            | tmSerial.hashCode());
                            deviceId = deviceUuid.toString();
                        } catch (SecurityException e) {
                            // without the phone permission use the ANDROID_ID based id below
                        }
                    }
                    if (deviceId == null) {
                        String android_id = Settings.Secure.getString(
                                getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        try {
                            // this ANDROID_ID value is not unique, fall back to the device id
                            if ("9774d56d682e549c".equals(android_id)) {
                                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                                        Context.TELEPHONY_SERVICE);
                                android_id = telephonyManager.getDeviceId();
                                UUID uuid;
                                if (android_id != null) {
                                    byte[] bytes = android_id
                                            .getBytes("utf8");
                                    uuid = UUID.nameUUIDFromBytes(bytes);
                                } else {
                                    uuid = UUID.randomUUID();
                                }

                                deviceId = uuid.toString();
                            } else {
                                byte[] bytes = android_id.getBytes("utf8");
                                deviceId = UUID.nameUUIDFromBytes(bytes)
                                        .toString();
                            }
                        } catch (UnsupportedEncodingException e) {
                            if (tm != null) {
                                throw new RuntimeException(e);
                            }
                            return;
                        }

                    }
                    // Without a device id no request is sent.
                    if (deviceId == null) {
                        return;
                    }
                    connection.setRequestMethod("GET");
                    UtilFuncs.getIonHttpGetHeaders(connection, RequestConstants.ION_GIFTCARDS, url,
                            getApplicationContext(), deviceId, deviceId,
                            access_token, latitude, longitude);
                    connection.setUseCaches(false);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    try {
                        if (connection != null) {
                            int code = connection.getResponseCode();
                            if (code == HttpsURLConnection.HTTP_OK) {
                                InputStream is = connection.getInputStream();
                                InputStreamReader isr = new InputStreamReader(
                                        is);
                                BufferedReader br = new BufferedReader(isr);
                                StringBuilder sb = new StringBuilder();
                                String next;

                                while ((next = br.readLine()) != null) {
                                    sb.append(next);
                                }
                                br.close();
                                JSONObject obj;
                                obj = new JSONObject(sb.toString());
                                // "gift-card-list" is read as text. getString throws when the key
                                // is missing, and the catch below then drops the client without
                                // changing the gift card list.
                                String cards = obj.getString("gift-card-list");
                                if(cards != null){
                                    if(cards.equals("")){

                                    }
                                }

                               // setGiftCards replaces the list, so later setUser(String) calls no
                               // longer start a download.
                               setGiftCards(obj
                                        .getString("gift-card-list"));

                                // The background location client is dropped on every outcome of
                                // the request.
                                if (mGoogleApiClient != null && !isAppInForground()) {
                                    mGoogleApiClient.disconnect();
                                    mGoogleApiClient = null;
                                }
                            } else {
                                if (mGoogleApiClient != null && !isAppInForground()) {
                                    mGoogleApiClient.disconnect();
                                    mGoogleApiClient = null;
                                }
                            }
                        } else {
                            if (mGoogleApiClient != null && !isAppInForground()) {
                                mGoogleApiClient.disconnect();
                                mGoogleApiClient = null;
                            }
                        }
                    } catch (Exception e) {
                        if (mGoogleApiClient != null && !isAppInForground()) {
                            mGoogleApiClient.disconnect();
                            mGoogleApiClient = null;
                        }
                    }

                } catch (Exception e) {
                    if (mGoogleApiClient != null && !isAppInForground()) {
                        mGoogleApiClient.disconnect();
                        mGoogleApiClient = null;
                    }
                }
            }
        }.start();


    }

    public boolean isSprint(){
        return "rewards".equals("sprint");
    }

    public boolean getSeenTOS() {
        // One flag for the whole device, not per user; seenTOS sets it.
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        return settings.getBoolean("seenTOS", false);
    }

    public void seenTOS() {
        SharedPreferences settings = getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("seenTOS", true);
        edit.commit();
    }

    //18 seconds in ms
    private long checkoutCountMaxInterval() {
        // The window starts at the first close sighting, not the latest, so three sightings must
        // fall within 18,000 ms of the first.
        return 1000l * 18l;
    }

    //9 hours in ms
    private long checkoutDelayTime() {
        // 1000 × 60 × 60 × 9 = 32,400,000 ms, compared with lastCheckoutNotification by
        // didEnterRegion and particalBeacons.
        return 1000l * 60l * 60l * 9l;
    }

    //about 23 hours in ms
    private long delayTime() {
        // 82,900,000 ms is 23 h 1 min 40 s; it is used for both the global welcome gap and the
        // per-location gap.
        return 82900000l;
    }

    public long getLastCheckoutBeaconSeenTime() {
        return lastCheckoutBeaconSeenTime;
    }

    public void setLastCheckoutBeaconSeenTime(long lastCheckoutBeaconSeenTime) {
        this.lastCheckoutBeaconSeenTime = lastCheckoutBeaconSeenTime;
    }

    public String getMdn() {
        return mdn;
    }

    public void setMdn(String mdn) {
        this.mdn = mdn;
    }

    private String mdn;

    public boolean isSprint_verified() {
        return sprint_verified;
    }

    public void setSprint_verified(boolean sprint_verified) {
        this.sprint_verified = sprint_verified;
    }

    public String getSprintSubscriberId() {
        return "" + new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
    }

    public void setSprintSubscriberId(String uniqueControlNumber) {
        this.sprintSubscriberId = uniqueControlNumber;
    }


    /**
     * A new empty Bundle on each call, so beacon analytics events are logged without parameters.
     */
    public Bundle getDefaultReportingBundle() {
        return new Bundle();
    }

    public long getLastPinEnteredTime() {
        return lastPinEnteredTime;
    }

    public void setLastPinEnteredTime(long lastPinEnteredTime) {
        this.lastPinEnteredTime = lastPinEnteredTime;
    }

    public String getUberAccessToken() {
        return uberAccessToken;
    }

    private String getUberRefreshToken() {
        if (uberRefreshToken != null) {
            return uberRefreshToken;
        }
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        uberRefreshToken = settings.getString("uberRefreshToken", null);
        return uberRefreshToken;
    }

    private void setUberRefreshToken(String uberRefreshToken) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        this.uberRefreshToken = uberRefreshToken;

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("uberRefreshToken", uberRefreshToken);
        editor.commit();
    }

    public void setCurrentActivity(LocationControlBaseActivity locationControlBaseActivity) {
        currentActivity = locationControlBaseActivity;
    }

    public void displayNotification(String text) {
    }

    public LocationsResponse getLocationsResponse() {
        return locationsResponse;
    }

    public void setLocationsResponse(LocationsResponse locationsResponse) {
        this.locationsResponse = locationsResponse;
    }

    public boolean isShouldLinkFoundation() {
        return shouldLinkFoundation;
    }

    public void setShouldLinkFoundation(boolean shouldLinkFoundation) {
        this.shouldLinkFoundation = shouldLinkFoundation;
    }

    /**
     * Turns on foundation linking only when the stored link data has auto-link-new-user true, a
     * foundation-id readable as an int and a foundation-name, for example
     * {"auto-link-new-user":true,"foundation-id":7,"foundation-name":"X"}. A missing key, wrong
     * type or bad JSON falls through to false. The id and name are kept for getFoundationID and
     * getTempFoundationName.
     */
    public void newUserSetShouldLinkFoundation() {
        try {
            if (getBranchData() != null) {
                JSONObject obj = new JSONObject(getBranchData());
                    boolean shouldAutoLink = obj.getBoolean("auto-link-new-user");
                    Integer foundationId = obj.getInt("foundation-id");
                    String foundationName = obj.getString("foundation-name");
                    if(shouldAutoLink && foundationId != null) {
                        shouldLinkFoundation = true;
                        foundationID = foundationId;
                        tempFoundationName = foundationName;
                        return;
                    }
            }
        } catch (Exception ex) {
        }
        shouldLinkFoundation = false;
    }

    public Integer getFoundationID() {
        return foundationID;
    }

    /***
     * Returns the linked foundation id, or else the entity id from the user's donation summary.
     *
     * @return the foundation id, or null if none is found
     */
    public Integer getNonStateDependantFoundationId() {
        // The id stored by newUserSetShouldLinkFoundation wins. Otherwise the donation summary is
        // parsed, and a missing summary, missing key or non-numeric id all end in the catch.
        if (foundationID != null) {
            return foundationID;
        }

        String summary = getUserInfo().get("donation-summary");
        try {
            JSONObject obj = new JSONObject(summary);
            return new Integer(obj.getString("entity-id"));
        } catch (Exception ex) {
            return null;
        }
    }

    public String getTempFoundationName() {
        return tempFoundationName;
    }

    /**
     * Updates the field and the stored flag together.
     */
    public void setDontShowConfirmationAgain(boolean dontShowAgain) {
        SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
        this.dontShowConfirmationAgain = dontShowAgain;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("dontShowConfirmationAgain", dontShowAgain);
        edit.commit();
    }

    /**
     * Re-reads the stored flag on each call, so the stored value overrides the field; if the read
     * fails, the field as last set is returned.
     */
    public boolean getDontShowConfirmationAgain() {
        try {
            SharedPreferences settings = getSharedPreferences("App_Prefs", MODE_PRIVATE);
            dontShowConfirmationAgain = settings.getBoolean("dontShowConfirmationAgain", false);
        } catch (Exception ex) {

        }
        return dontShowConfirmationAgain;
    }

    private boolean dontShowConfirmationAgain = false;


}
