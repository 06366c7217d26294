/*
 * Sends each API call over HTTPS with signed headers and turns the outcome into a Handler Message.
 * A public method picks the path, the body and a Reply; call() reads the location, device id and
 * token on the caller's thread, then a worker thread sends the request, reads status and body,
 * handles the outcomes shared by all calls and hands the rest to the Reply, whose message is
 * posted. Login and registration replies store the session in preferences and IonRewards, and
 * later calls read the token back through token(). With no handler at all the request is still
 * sent but nothing is posted.
 */
package com.brinevan.ion.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.models.CheckoutStartReqestWithPercentage;
import com.brinevan.ion.models.CheckoutStartRequest;
import com.brinevan.ion.models.CheckoutStartRequestWithAmount;
import com.brinevan.ion.models.GiftCardPurchaseRequest;
import com.brinevan.ion.models.IncentiveTypeEnum;
import com.brinevan.ion.models.PaymentRequest;
import com.brinevan.ion.models.RequestConstants;
import com.brinevan.ion.models.TLSSocketFactory;
import com.brinevan.ion.models.TitleAndURL;
import com.brinevan.ion.utilities.UtilFuncs;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * Bound service through which the screens talk to the API at IonRewards.getApi(). Each call runs
 * on its own thread and posts its reply to the Handler passed in (or the one kept by set_handler):
 * Message.what is the reply id and the data Bundle holds Strings. Common outcomes of every call:
 * no location fix gives location_failure (nothing is sent), no answer gives no_network_connection
 * ("Response") or connection_time_out, HTTP 5xx server_down, HTTP 403 user_banned.
 */
public class RestService extends Service {

    /** Hands the service to the activities that bind it. */
    public class RestBinder extends Binder {
        /**
         * Returns the outer instance itself, so callers in the same process invoke its methods
         * directly.
         */
        public RestService getService() {
            return RestService.this;
        }
    }

    /** Maps an answered request (2xx, or 4xx other than 403; code 0 = no answer) to its message. */
    private interface Reply {
        /**
         * Runs on the worker thread; any exception it throws replaces the message with the generic
         * failure.
         */
        void map(int code, String body, Message msg) throws Exception;
    }

    /**
     * Each wait on connecting or on reading data is capped at 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    private final IBinder binder = new RestBinder();
    private final Gson gson = new Gson();
    private Context context;
    /**
     * Default reply target; see target().
     */
    private Handler handler;
    /**
     * Cached by getDeviceUuid and kept only in this instance, so a random fallback id changes
     * whenever the service is created anew.
     */
    private String deviceId;
    private String installId;
    /**
     * Set by storeSession or setAccess_token and cleared by sendLogout; while null, token() asks
     * IonRewards instead.
     */
    private String access_token;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void set_context(Context context) {
        this.context = context;
    }

    /** The handler that gets the replies of calls made without one. */
    public void set_handler(Handler handler) {
        this.handler = handler;
    }

    /** Computes the device id sent in the headers: a name UUID of ANDROID_ID, as IonRewards does. */
    public void setDeviceId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || "9774d56d682e549c".equals(id)) {
            // This ANDROID_ID value is shared by many devices, so the telephony id stands in.
            try {
                // getDeviceId throws without the phone-state permission; any exception is caught
                // and treated like a missing id.
                id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                id = null;
            }
        }
        // nameUUIDFromBytes gives a version 3 (MD5) UUID, so the same source id always yields the
        // same string; with no usable id a random UUID is used.
        deviceId = (id != null ? UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID()).toString();
    }

    /** The device id sent in the headers, computed on first use. */
    public String getDeviceUuid() {
        if (deviceId == null) {
            setDeviceId();
        }
        return deviceId;
    }

    /** Loads the install id stored at the last login or registration. */
    public void setInstallId() {
        // Null until a login or registration has stored one; getInstallId then rereads preferences
        // on every call.
        installId = prefs().getString("installId", null);
    }

    public String getInstallId() {
        if (installId == null) {
            setInstallId();
        }
        return installId;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    // ---- Account ----

    public void ionLogging(Context context, Handler handler, String email, String password) {
        // Its RequestConstants type routes it to getIonHttpHeaders in call(), which is given no
        // token; the login() Reply stores the session on success.
        call(target(handler), "POST", "/login", RequestConstants.ION_LOGIN_REQUEST,
                json("email", email, "password", password, "device-id", getDeviceUuid()), false, login());
    }

    /**
     * Sends the Google id token in place of a password; the same login() Reply stores the session.
     */
    public void gplusLoggin(Context context, Handler handler, String email, String idToken) {
        call(target(handler), "POST", "/login/google", RequestConstants.ION__GPLUS_LOGIN_REQUEST,
                json("email", email, "id-token", idToken), false, login());
    }

    public void ionRegister(Context context, Handler handler, String email, String password, String name, String phone) {
        call(target(handler), "POST", "/users", RequestConstants.ION_REGISTER_REQUEST,
                json("email", email, "password", password, "name", name, "phone", phone), false, (code, body, msg) -> {
                    if (ok(code)) {
                        msg.what = R.id.ion_register_request_success;
                        msg.getData().putString("user", storeSession(body));
                    } else {
                        // A 422 answer is the server's fraud-check refusal; any other refusal
                        // carries the raw body as "response".
                        msg.what = code == 422 ? R.id.failed_fraud_check : R.id.ion_register_request_failed;
                        msg.getData().putString("response", body);
                    }
                });
    }

    public void ionPasswordReset(Context context, Handler handler, String email) {
        call(target(handler), "POST", "/password-reset", RequestConstants.ION_PASSWORD_RESET, json("email", email), false,
                (code, body, msg) -> {
                    // Only a refusal carries text: the body's "message", or the plain fallback
                    // from message().
                    msg.what = ok(code) ? R.id.ion_password_request_success : R.id.ion_password_request_failed;
                    if (!ok(code)) {
                        msg.getData().putString("message", message(body));
                    }
                });
    }

    /** The user; with a gift card id the server refreshes that card's balance first. */
    public void ionGetUserInfo(Context context, Handler handler, Integer giftcardId) {
        // The refresh form also switches the RequestConstants type handed to the GET header
        // signing.
        call(target(handler), "GET", giftcardId == null ? "/user" : "/user?refresh-giftcard-id=" + giftcardId,
                giftcardId == null ? RequestConstants.ION_USER_INFORMATION_GET : RequestConstants.ION_SINGLE_GIFTCARD_REFRESH,
                null, false, (code, body, msg) -> {
                    msg.what = ok(code) ? R.id.ion_get_user_info_success : R.id.ion_get_user_info_failed;
                    if (ok(code)) {
                        // The "user" member is passed on as JSON text, "{}" when absent; a body
                        // that is not a JSON object makes member() throw, which ends in the
                        // generic failure.
                        msg.getData().putString("user", member(body, "user", "{}"));
                    }
                });
    }

    /** One page of the user's transactions, newest first; "transactions" is always sent. */
    public void ionGetUserHistory(Context context, Handler handler, int page, int pageSize) {
        call(target(handler), "GET", "/user/transactions?page=" + page + "&page-size=" + pageSize,
                RequestConstants.ION_USER_HISTORY, null, false, (code, body, msg) -> {
                    msg.what = ok(code) ? R.id.ion_get_user_history_success : R.id.ion_get_user_history_failed;
                    msg.getData().putString("transactions", ok(code) ? member(body, "transactions", "[]") : "[]");
                });
    }

    /** Sends the current push token to the session; nothing is posted back. */
    public void fixPushToken(Context context) {
        // No handler and no Reply: call() stops after the request without building a message, so
        // every outcome, failures included, goes unreported. Like every call it still needs a
        // location.
        call(null, "PUT", "/session", 0, json("push-token", app().getToken()), false, null);
    }

    public void verifyPhone(Context context, Handler handler, String phone) {
        call(target(handler), "PUT", "/user/phone", 0, json("phone", phone), false, (code, body, msg) -> {
            // 422 is the fraud-check refusal here as in ionRegister; every other answer goes
            // through the plain reply mapping.
            if (code == 422) {
                msg.what = R.id.failed_fraud_check;
            } else {
                reply(R.id.ion_send_phone_number, null).map(code, body, msg);
            }
        });
    }

    public void resendEmail(Context context, Handler handler) {
        call(target(handler), "GET", "/user/verification-email", RequestConstants.ION_RESEND_VERIFICATION, null, false,
                reply(R.id.ion_resend_verification, null));
    }

    public void setName(Context context, Handler handler, String name) {
        // Success shares ion_make_default with makeDefault, so the message id alone does not say
        // which call succeeded.
        call(target(handler), "PUT", "/user/name", 0, json("name", name), false, reply(R.id.ion_make_default, null));
    }

    /** "jsonresponse" is the reply body, or "failed" when the upload did not succeed. */
    public void sendProfilePic(Context context, Handler handler, Bitmap bitmap) {
        // ownFailure is set, so an upload with no answer reaches this Reply as code 0 and is
        // reported as "failed" under the same message id.
        call(target(handler), "POST", "/user/profile-image", 0, json("image", jpeg(bitmap)), true, (code, body, msg) -> {
            msg.what = R.id.ion_send_profile_img;
            msg.getData().putString("jsonresponse", ok(code) ? body : "failed");
        });
    }

    public void sendSelfiePic(Context context, Handler handler, Bitmap bitmap) {
        // Unlike sendProfilePic, no answer posts the shared connection messages, and a refusal
        // posts ion_generic_failure with the body's "message".
        call(target(handler), "POST", "/user/selfie", 0, json("image", jpeg(bitmap)), false,
                reply(R.id.ion_send_profile_img, "jsonresponse"));
    }

    /** The expiry year has two digits; the card type is sent by name. */
    public void addPaymentMethod(Context context, Handler handler, String cvv, String cardNumber, String postalCode,
                                 int expiryMonth, int expiryYear, io.card.payment.CardType cardType, boolean makeDefault,
                                 String nickname, Integer entityId) {
        // json() drops null values, so a null card type, nickname or entity id leaves its key out
        // of the body. Both outcomes post ion_add_payment_method with the raw body, so the reader
        // tells them apart from the body.
        call(target(handler), "POST", "/user/payment-methods", 0,
                json("card-number", cardNumber, "cvv", cvv, "postal-code", postalCode, "expiration-month", expiryMonth,
                        "expiration-year", expiryYear, "payment-brand", cardType == null ? null : cardType.name(),
                        "default", makeDefault, "name", nickname, "entity-id", entityId),
                false, reply(R.id.ion_add_payment_method, "response", R.id.ion_add_payment_method, "response"));
    }

    public void deleteCard(Context context, Handler handler, String accountId) {
        call(target(handler), "DELETE", "/user/payment-methods/" + accountId, 0, null, false,
                reply(R.id.ion_delete_card, null, R.id.ion_delete_card, null));
    }

    public void makeDefault(Context context, Handler handler, String accountId) {
        // The endpoint is sent an empty JSON object as its body.
        call(target(handler), "PUT", "/user/payment-methods/" + accountId + "/default", 0, "{}", false,
                reply(R.id.ion_make_default, null));
    }

    /** An empty PIN removes it. */
    public void addOrDeletePin(Context context, Handler handler, String pin) {
        call(target(handler), "PUT", "/user/pin", 0, json("pin", pin), false, reply(R.id.ion_user_pin, null));
    }

    // ---- Commerce ----

    public void getLocations(Context context, Handler handler, LatLng latLng) {
        // Coordinates go in as Java's default double text, for example 40.7128 and -74.006; the
        // reply body reaches the handler as "locationsResponse".
        call(target(handler), "GET", "/locations?latitude=" + latLng.latitude + "&longitude=" + latLng.longitude
                        + "&include-promo-list=true", RequestConstants.ION_LOCATION_WITH_PROMO_LIST, null, false,
                reply(R.id.ion_location_promo_success, "locationsResponse", R.id.ion_location_promo_failed, null));
    }

    public void getMerchantPromos(Context context, Handler handler, Integer entityId) {
        call(target(handler), "GET", "/promos?entity-id=" + entityId, RequestConstants.HTTP_REQUEST_TYPE_GET, null, false,
                reply(R.id.ion_promos_success, "response", R.id.ion_promos_failed, null));
    }

    /** Asks for a checkout code; ions are applied as dollars (1000 ions = $1), a tip as amount or percentage. */
    public void startCheckout(Context context, Handler handler, Integer entityId, Integer locationId, Double percentage,
                              Double tipAmount, Integer ions, IncentiveTypeEnum type) {
        // The gratuity picks the body class: an amount above zero wins, then a percentage above
        // zero, otherwise none. tipAmount 2.0 with percentage 15.0 uses the amount class;
        // tipAmount 0 with percentage 15.0 uses the percentage class.
        CheckoutStartRequest request = tipAmount != null && tipAmount > 0 ? new CheckoutStartRequestWithAmount()
                : percentage != null && percentage > 0 ? new CheckoutStartReqestWithPercentage() : new CheckoutStartRequest();
        // Each class keeps only the gratuity it sends; the other setter does nothing.
        request.setGratuityAmount(tipAmount);
        request.setGratuityPercentage(percentage);
        request.setEntityId(entityId);
        request.setLocationId(locationId);
        // Null ions send 0.0; 2500 ions send 2.5.
        request.setRewardsApplied(ions == null ? 0.0 : ions / 1000.0);
        request.setPin(pin());
        request.setIncentiveType(type);
        // Both outcomes post ion_start_checkout with the body as "jsonresponse", the same mapping
        // quickPay and purchaseGiftCard use.
        call(target(handler), "POST", "/checkouts", 0, gson.toJson(request), false,
                reply(R.id.ion_start_checkout, "jsonresponse", R.id.ion_start_checkout, "jsonresponse"));
    }

    /** Cancels a checkout code; nothing is posted back. */
    public void cancelCheckout(Context context, Handler handler, Integer entityId, Integer locationId, String code) {
        // The handler argument is ignored; with null given to call(), nothing is posted, not even
        // location_failure.
        call(null, "DELETE", "/checkouts/" + code + "?entity-id=" + entityId + "&location-id=" + locationId, 0, null,
                false, null);
    }

    public void quickPay(Context context, Handler handler, Integer entityId, Double amount, int ions) {
        PaymentRequest request = new PaymentRequest();
        request.setEntityId(entityId);
        request.setAmount(amount);
        // ions is a primitive here, so there is no null case: 750 ions send 0.75.
        request.setRewardsApplied(ions / 1000.0);
        request.setPin(pin());
        // ownFailure: an unanswered payment reaches the Reply as code 0 and posts
        // ion_start_checkout with "failed" as "jsonresponse".
        call(target(handler), "POST", "/payments", 0, gson.toJson(request), true,
                reply(R.id.ion_start_checkout, "jsonresponse", R.id.ion_start_checkout, "jsonresponse"));
    }

    /** Buys a gift card for the user; locationId may be null, ions is a count of ions. */
    public void purchaseGiftCard(Context context, Handler handler, Integer locationId, Integer giftcardId, Double amount,
                                 Integer ions) {
        GiftCardPurchaseRequest request = new GiftCardPurchaseRequest();
        request.setLocationId(locationId);
        request.setGiftCardId(giftcardId);
        request.setDesiredBalance(amount);
        // The ion count is passed as given, not converted to dollars as in startCheckout.
        request.setRewards(ions);
        request.setPin(pin());
        call(target(handler), "POST", "/gift-card-purchases", 0, gson.toJson(request), false,
                reply(R.id.ion_start_checkout, "jsonresponse", R.id.ion_start_checkout, "jsonresponse"));
    }

    /** Buys a gift card for a connection, with a message. */
    public void giftGiftCard(Context context, Handler handler, Integer giftcardId, Double amount, Integer connectionId,
                             String message) {
        GiftCardPurchaseRequest request = new GiftCardPurchaseRequest();
        request.setGiftCardId(giftcardId);
        request.setDesiredBalance(amount);
        // The recipient is set through the user id, and no location is set, unlike
        // purchaseGiftCard.
        request.setUserId(connectionId);
        request.setMessage(message);
        request.setPin(pin());
        // ownFailure: no answer posts give_giftcard with "failed" as "jsonresponse".
        call(target(handler), "POST", "/gift-card-purchases", 0, gson.toJson(request), true,
                reply(R.id.give_giftcard, "jsonresponse", R.id.give_giftcard, "jsonresponse"));
    }

    /** Moves a gift card's balance to the linked Uber account. */
    public void applyUberGiftcard(Context context, Handler handler, String certId) {
        // The access token is read from IonRewards at call time; json() drops it when null, so its
        // key is then missing from the body.
        call(target(handler), "POST", "/uber/gift-cards", 0,
                json("giftango-cert-id", certId, "uber-access-token", app().getUberAccessToken()), false,
                reply(R.id.apply_uber_giftcard_success, null, R.id.apply_uber_giftcard_failed, "response"));
    }

    public void getConnection(Context context, Handler handler, String id) {
        call(target(handler), "GET", "/connections/" + id, RequestConstants.ION_GET_CONNECTION, null, false,
                reply(R.id.get_connection, "response"));
    }

    public void getConnections(Context context, Handler handler) {
        call(target(handler), "GET", "/connections", RequestConstants.ION_GET_CONNECTIONS, null, false,
                reply(R.id.get_connections, "response"));
    }

    /** Stores the distributor list in IonRewards, then posts distributor_list_fetched. */
    public void fetchDEDistributors(Context context, Handler handler) {
        call(target(handler), "GET", "/distributors?partner=de", RequestConstants.HTTP_REQUEST_TYPE_GET, null, false,
                (code, body, msg) -> {
                    if (ok(code)) {
                        // The list is stored on the worker thread before the message is posted, so
                        // the handler can read it once distributor_list_fetched arrives. A body
                        // that is not a JSON array throws, the generic failure is posted instead
                        // and the old list stays.
                        app().setTitleAndURLs(new ArrayList<>(Arrays.asList(gson.fromJson(body, TitleAndURL[].class))));
                    }
                    reply(R.id.distributor_list_fetched, null).map(code, body, msg);
                });
    }

    // ---- Home screen ----

    public void acceptConnection(Context context, Handler handler, String userId) {
        // Accept and decline send an empty JSON object as body.
        call(target(handler), "PUT", "/connections/" + userId + "/accept", 0, "{}", false,
                reply(R.id.accept_connection, null));
    }

    public void declineConnection(Context context, Handler handler, String userId) {
        call(target(handler), "PUT", "/connections/" + userId + "/decline", 0, "{}", false,
                reply(R.id.decline_connection, null));
    }

    public void deleteConnection(Context context, Handler handler, String userId) {
        call(target(handler), "DELETE", "/connections/" + userId, 0, null, false, reply(R.id.delete_connection, null));
    }

    /** A refusal (no user with that e-mail) carries the reply body as "response". */
    public void addConnection(Context context, Handler handler, String email) {
        // Success posts add_connection with no data, so the presence of "response" marks the
        // refusal.
        call(target(handler), "POST", "/connections", 0, json("email", email), false,
                reply(R.id.add_connection, null, R.id.add_connection, "response"));
    }

    public void sendInvite(Context context, Handler handler, String phone) {
        call(target(handler), "POST", "/invites", 0, json("phone", phone), false, reply(R.id.ion_send_invite, null));
    }

    public void getFoundations(Context context, Handler handler) {
        call(target(handler), "GET", "/foundations?active=true", RequestConstants.ION_FOUNDATIONS, null, false,
                reply(R.id.ion_get_foundations, "response"));
    }

    public void getFoundation(Context context, Handler handler, Integer foundationId) {
        call(target(handler), "GET", "/foundations/" + foundationId, RequestConstants.ION_SINGLE_FOUNDATION, null, false,
                reply(R.id.ion_get_single_foundation, "response"));
    }

    /** Makes a foundation or fund the user's beneficiary. */
    public void chooseFund(Context context, Handler handler, String entityId) {
        // entityId must hold a decimal integer, spaces allowed around it: " 42 " sends 42, while
        // text such as "abc" makes Integer.valueOf throw on the caller's thread before anything is
        // sent.
        call(target(handler), "PUT", "/user/donation", 0, json("entity-id", Integer.valueOf(entityId.trim())), false,
                reply(R.id.ion_add_beneficiary, null));
    }

    public void deleteFund(Context context, Handler handler, String entityId) {
        call(target(handler), "DELETE", "/user/donation", 0, null, false, reply(R.id.ion_delete_beneficiary, null));
    }

    /** "response" is the reply body either way; a wrong old password gives status ERROR. */
    public void changePassword(Context context, Handler handler, String oldPassword, String newPassword) {
        call(target(handler), "PUT", "/user/password", 0, json("old-password", oldPassword, "new-password", newPassword),
                false, reply(R.id.ion_change_password, "response", R.id.ion_change_password, "response"));
    }

    /** Ends the session on the server and forgets the stored one; delete_session is posted either way. */
    public void sendLogout(Context context, Handler handler) {
        // ownFailure makes an unanswered logout still post delete_session.
        call(target(handler), "DELETE", "/session", 0, null, true,
                reply(R.id.delete_session, null, R.id.delete_session, null));
        // The request already read the token in call() before its thread started, so clearing it
        // here, even before the reply, does not strip it from the DELETE; clearing first would
        // make token() fall back to IonRewards.
        access_token = null;
        app().clearAccessToken();
        app().setAccess_token(null);
    }

    // ---- Request and reply mapping ----

    /**
     * Sends one request on a new thread and posts its reply to handler (nothing when handler is
     * null). type is the RequestConstants kind: it picks the GET signing, and marks the calls made
     * without a session (login, Google login, registration, password reset); 0 for the others.
     * json is the body, or null. With ownFailure, a request that gets no answer goes to reply as
     * code 0 with body "failed" instead of no_network_connection / connection_time_out.
     */
    private void call(final Handler handler, final String method, final String path, final int type,
                      final String json, final boolean ownFailure, final Reply reply) {
        // A missing location stops the call here, before any thread starts; location_failure goes
        // to the handler, or nowhere if it is null.
        final Location location = app().getLocation();
        if (location == null) {
            post(handler, R.id.location_failure);
            return;
        }
        final String url = app().getApi() + path;
        final String id = getDeviceUuid();
        // Read now on the caller's thread, so a token cleared after this point is still sent with
        // this request.
        final String token = token();
        new Thread() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
                    // A new factory per request limits the socket to TLSv1.2 and TLSv1.3; its
                    // constructor's checked exceptions land in the generic-failure branch.
                    conn.setSSLSocketFactory(new TLSSocketFactory());
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setUseCaches(false);
                    conn.setRequestMethod(method);
                    // Header choice: every GET goes through the GET signing with its type; a
                    // non-GET with a nonzero type gets getIonHttpHeaders, which is handed the
                    // Location itself rather than token and coordinates; the rest pick headers by
                    // method, and the last branch serves DELETE.
                    if (method.equals("GET")) {
                        UtilFuncs.getIonHttpGetHeaders(conn, type, url, RestService.this, id, id, token, latitude, longitude);
                    } else if (type != 0) {
                        UtilFuncs.getIonHttpHeaders(conn, RestService.this, type, url, json, location);
                    } else if (method.equals("POST")) {
                        UtilFuncs.getIonJsonPostHeaders(conn, url, RestService.this, id, id, token, json, latitude, longitude);
                    } else if (method.equals("PUT")) {
                        UtilFuncs.getIonPutHeaders(conn, url, RestService.this, id, id, token, json, latitude, longitude, false);
                        // PUT bodies are JSON, so the Content-Type is set explicitly after the PUT
                        // headers.
                        conn.setRequestProperty("Content-Type", "application/json");
                    } else {
                        UtilFuncs.getIonDeleteHeaders(conn, url, RestService.this, id, id, token, latitude, longitude);
                    }
                    // Only calls with a body open the output stream; GET and DELETE pass null,
                    // while makeDefault and accept/decline send "{}".
                    if (json != null) {
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Codes from 400 up have their body on the error stream; read() turns a null
                    // stream into "", which message() then maps to its plain fallback.
                    body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                } catch (IOException e) {
                    // Network failures: by default the call ends here with connection_time_out for
                    // a socket timeout or no_network_connection for anything else; with ownFailure
                    // they go on as code 0 and body "failed".
                    if (!ownFailure) {
                        Message msg = Message.obtain();
                        if (e instanceof SocketTimeoutException) {
                            msg.what = R.id.connection_time_out;
                        } else {
                            msg.what = R.id.no_network_connection;
                            msg.getData().putString("Response", "Please check your internet connection.");
                        }
                        post(handler, msg);
                        return;
                    }
                    code = 0;
                    body = "failed";
                } catch (Exception e) {
                    post(handler, genericFailure());
                    return;
                }
                // Without a handler the reply is read but never mapped, so side effects inside a
                // Reply, such as storing a login session, happen only when a handler listens.
                if (handler == null) {
                    return;
                }
                Message msg = Message.obtain();
                try {
                    // These checks come before the Reply, so no Reply ever sees 5xx or 403, while
                    // code 0 from ownFailure does reach it.
                    if (code >= 500) {
                        msg.what = R.id.server_down;
                    } else if (code == HttpsURLConnection.HTTP_FORBIDDEN) {
                        msg.what = R.id.user_banned;
                    } else {
                        reply.map(code, body, msg);
                    }
                } catch (Exception e) {
                    // A fresh generic-failure message replaces whatever the Reply had half set.
                    msg = genericFailure();
                }
                post(handler, msg);
            }
        }.start();
    }

    /** Success posts okId (with the body as okKey); a refusal posts ion_generic_failure with its "message" as "response". */
    private static Reply reply(final int okId, final String okKey) {
        // Example: a 400 body {"message":"Card declined"} posts ion_generic_failure with "Card
        // declined" as "response"; a 200 with okKey set puts the raw body under okKey.
        return (code, body, msg) -> {
            if (ok(code)) {
                msg.what = okId;
                if (okKey != null) {
                    msg.getData().putString(okKey, body);
                }
            } else {
                msg.what = R.id.ion_generic_failure;
                msg.getData().putString("response", message(body));
            }
        };
    }

    /** Success posts okId and a refusal failId, each with the body under its key when the key is not null. */
    private static Reply reply(final int okId, final String okKey, final int failId, final String failKey) {
        return (code, body, msg) -> {
            // The status alone decides both the id and the key; the body is passed through
            // unparsed.
            msg.what = ok(code) ? okId : failId;
            String key = ok(code) ? okKey : failKey;
            if (key != null) {
                msg.getData().putString(key, body);
            }
        };
    }

    /** Login replies: the session is stored; a refusal gives its status-id as arg1 and its "message". */
    private Reply login() {
        return (code, body, msg) -> {
            if (ok(code)) {
                msg.what = R.id.ion_login_request_success;
                msg.getData().putString("user", storeSession(body));
            } else {
                msg.what = R.id.ion_login_request_failed;
                // optInt gives 0 when the body has no numeric "status-id", including a body that
                // is not JSON at all.
                msg.arg1 = object(body).optInt("status-id");
                msg.getData().putString("message", object(body).optString("message", "LOGIN FAILED"));
            }
        };
    }

    /** Keeps the session of a login or registration reply and returns its user object as JSON text. */
    private String storeSession(String body) {
        // A missing "access-token" or "install-id" makes get() return null and throw, which call()
        // turns into the generic failure; the token field may already be set by then, but
        // preferences and IonRewards are written only after both are read.
        JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
        access_token = reply.get("access-token").getAsString();
        installId = reply.get("install-id").getAsString();
        // commit writes synchronously, which runs on the worker thread since Replies do; the
        // install id is saved under the key setInstallId reads back.
        prefs().edit().putString("access-token", access_token).putString("installId", installId).commit();
        app().setAccess_token(access_token);
        app().setSavedInstallId(installId);
        return reply.get("user").toString();
    }

    private Handler target(Handler handler) {
        return handler != null ? handler : this.handler;
    }

    private static void post(Handler handler, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        post(handler, msg);
    }

    private static void post(Handler handler, Message msg) {
        // A null handler drops the message silently; every post goes through here.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private static Message genericFailure() {
        Message msg = Message.obtain();
        msg.what = R.id.ion_generic_failure;
        msg.getData().putString("response", "Something went wrong. Please try again.");
        return msg;
    }

    private static boolean ok(int code) {
        // Only 2xx counts as success; code 0, 3xx and 4xx other than 403 all reach a Reply as
        // refusals.
        return code >= 200 && code < 300;
    }

    /** The "message" of an error body, or a plain text when it has none. */
    private static String message(String body) {
        // A body that is not a JSON object, such as "" or "failed", also gets the fallback.
        return object(body).optString("message", "The request failed.");
    }

    private static JSONObject object(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            // Any parse failure yields an empty object, so the opt lookups fall back to their
            // defaults instead of throwing.
            return new JSONObject();
        }
    }

    /** A member of a JSON object body as JSON text, or fallback when it is absent or null. */
    private static String member(String body, String name, String fallback) {
        // Unlike object(), this uses Gson's parser and throws on a body that is not a JSON object;
        // call() turns that into the generic failure.
        JsonElement element = JsonParser.parseString(body).getAsJsonObject().get(name);
        return element == null || element.isJsonNull() ? fallback : element.toString();
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static String json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            // Pairs alternate key then value, so the argument count must be even and every key a
            // String.
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // JSONObject rejects non-finite numbers such as NaN; the unchecked rethrow reaches the
            // caller's thread, because json() is evaluated before call() runs.
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }

    private static String jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; NO_WRAP keeps the Base64 text on one line so it sits in a JSON string
        // without newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Copies in 4 KB chunks until end of stream, then decodes the whole body as UTF-8, so a
        // multi-byte character split across chunks still decodes intact.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private String token() {
        if (access_token != null) {
            return access_token;
        }
        // With no token of its own, the service asks IonRewards to check its token and uses
        // whatever IonRewards then holds, possibly null.
        app().checkAccessToken();
        return app().getAccess_token();
    }

    /** The user's PIN, sent with payments. */
    private String pin() {
        HashMap<String, String> user = app().getUserInfo();
        // Reads the "PIN" entry of the user map; null when no user info is loaded or the map has
        // no PIN.
        return user == null ? null : user.get("PIN");
    }

    private SharedPreferences prefs() {
        // Private preferences file "App_Prefs", written by storeSession and read by setInstallId.
        return getSharedPreferences("App_Prefs", MODE_PRIVATE);
    }

    private IonRewards app() {
        return (IonRewards) getApplication();
    }
}
