/*
 * Robolectric tests that drive the app from outside, the way the system and outside services
 * would, and check what it does in response. The inputs are Firebase pushes, GCM broadcasts, push
 * token refreshes, geofence transitions, beacon scans, Uber login results and deep links. The
 * outputs checked are screens, dialogs, toasts, notifications, stored preferences and the state of
 * the stub API server. Each test gets a fresh stub server from setUp, and TestEnv.settle runs
 * after it. Most tests sign in through TestEnv before building the screen, because the app only
 * reacts once a session is stored.
 */
package com.brinevan.ion.jobs;

import static com.brinevan.ion.Prompts.beacon;
import static com.brinevan.ion.Prompts.enterBeaconRegion;
import static com.brinevan.ion.Prompts.jobs;
import static com.brinevan.ion.Prompts.moveTo;
import static com.brinevan.ion.Prompts.notifications;
import static com.brinevan.ion.Prompts.phoneWithAndroidId;
import static com.brinevan.ion.Prompts.runNotificationJob;
import static com.brinevan.ion.Prompts.scan;
import static com.brinevan.ion.Prompts.text;
import static com.brinevan.ion.Prompts.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.brinevan.ion.IONFirebaseMessager;
import com.brinevan.ion.R;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.activities.GiftCardPriceActivity;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.activities.ReceiptActivity;
import com.brinevan.ion.activities.SplashActivity;
import com.brinevan.ion.activities.StartCheckoutActivity;
import com.brinevan.ion.activities.UberConnectActivity;
import com.brinevan.ion.services.FirebaseInstanceIDListenerService;
import com.brinevan.ion.services.GeofenceTransitionsBroadcastReceiver;
import com.brinevan.ion.services.SimpleMessagerService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.uber.sdk.android.core.auth.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * Background prompts and outside services: Firebase push, GCM message, push token
 * refresh, geofences, beacons, Uber connect and token refresh, deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Stub API server for the current test. It is replaced in setUp, so state such as open
     * checkouts or session push tokens never carries over between tests.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Must run before any helper or test body, since signIn, openCheckoutCode and
        // sessionPushToken all go through this server.
        server = TestEnv.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so whatever TestEnv.settle handles does
        // not leak into the next test.
        TestEnv.settle();
    }

    // ---- helpers: what the device and the outside services do

    /** Ann signed in and the home screen open in the foreground. */
    private MainActivity home() {
        // Returns only the activity; tests that must later pause or stop the screen call
        // homeScreen instead to keep the controller.
        return homeScreen().get();
    }

    private ActivityController<MainActivity> homeScreen() {
        // Signing in and marking the tutorial as seen come first, so MainActivity starts straight
        // on the home screen.
        TestEnv.signIn(server, "ann@example.com");
        TestEnv.app().seenTutorial();
        Intent intent = new Intent(TestEnv.app(), MainActivity.class);
        // The from_login extra is set to true so the activity starts as if it had been opened
        // right after a login.
        intent.putExtra(TestEnv.app().getString(R.string.from_login), true);
        // setup() drives create, start, resume and layout, and visible() attaches the window, so
        // the screen counts as in the foreground for pushes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        // The REST service is bound asynchronously. Tests that use the server through the screen
        // need it non-null, so a timeout fails here rather than later.
        assertTrue(TestEnv.waitFor(() -> controller.get()._restService != null));
        return controller;
    }

    /** Delivers a push to the app's messaging service as Firebase does (data entries as String extras). */
    private static void push(String... data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // startCommand(0, 1) hands the intent to the messaging service directly, so no real
        // Firebase connection is involved.
        Robolectric.buildService(IONFirebaseMessager.class, intent).create().startCommand(0, 1);
        // The condition is already true and the result is not checked, so this call never fails
        // the test. It is here only for what TestEnv.waitFor does before returning; the same
        // pattern appears below.
        TestEnv.waitFor(() -> true);
    }

    /** Delivers a GCM message broadcast as the GCM service does. */
    private static void gcm(String... extras) {
        // The category is the app's package, so the broadcast reaches the app's own GCM receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.brinevan.ion");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        TestEnv.app().sendBroadcast(intent);
        TestEnv.waitFor(() -> true);
    }

    private static GeofencingClient geofencing() {
        // Same client the app registers with, so geofenceIds sees exactly what the app registered.
        return LocationServices.getGeofencingClient(TestEnv.app());
    }

    private static List<String> geofenceIds() {
        List<String> ids = new ArrayList<>();
        // Collects request ids in the order they are returned. Tests only check membership, so
        // order does not matter.
        for (Geofence g : geofencing().getRegisteredGeofences()) {
            ids.add(g.getRequestId());
        }
        return ids;
    }

    // ---- Firebase push

    @Test
    public void pushCompletesTheCheckoutOnTheCheckoutScreen() {
        TestEnv.signIn(server, "ann@example.com");
        Intent intent = new Intent(TestEnv.app(), StartCheckoutActivity.class);
        // Minimal location JSON for the checkout screen. Its name is what the completion push text
        // and the receipt are later matched against.
        intent.putExtra("location", "{\"location-id\":2,\"entity-id\":11,\"name\":\"Rose City Burgers\","
                + "\"latitude\":45.5262,\"longitude\":-122.674,\"gratuity-accepted\":true,\"rewards-base-rate\":0.08}");
        StartCheckoutActivity checkout = Robolectric.buildActivity(StartCheckoutActivity.class, intent).setup().get();
        assertTrue(TestEnv.waitFor(() -> checkout._restService != null));
        // Ann's PIN opens the checkout panel, which asks for a code.
        ((EditText) checkout.findViewById(R.id.pin)).setText("1234");
        // Entering the PIN is what makes the app open a checkout on the server. The code is polled
        // because that happens asynchronously.
        assertTrue(TestEnv.waitFor(() -> server.openCheckoutCode("ann@example.com") != null));
        // The server marks the checkout complete with 20.00, so the receipt that follows has a
        // transaction to show.
        server.completeCheckout(server.openCheckoutCode("ann@example.com"), 20.00);

        // A gift card purchase's completion is not this checkout's.
        push("NotificationType", "4", "Message", "Your Gift Card purchase is complete");
        // peek does not consume the started-activity queue, so the later getNextStartedActivity
        // still sees the first real start.
        assertNull(shadowOf(checkout).peekNextStartedActivity());

        // Same type 4, but the message names the merchant of the open checkout; only this one
        // leads to the receipt.
        push("NotificationType", "4", "Message", "Your checkout at Rose City Burgers is complete");

        assertTrue(TestEnv.waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null));
        Intent receipt = shadowOf(checkout).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertTrue(receipt.getStringExtra("transaction").contains("Rose City Burgers"));
    }

    @Test
    public void pushMessageShowsOnTheForegroundScreen() {
        MainActivity main = home();

        push("NotificationType", "1", "Message", "Ben Ortiz is now your ION Friend");
        // With a NotificationType, the message shows as a dialog on the foreground activity.
        assertNotNull(main.materialDialog);
        assertTrue(main.materialDialog.isShowing());
        assertEquals("Ben Ortiz is now your ION Friend", main.materialDialog.getContentView().getText().toString());
        main.materialDialog.dismiss();

        // Without a NotificationType, the same text shows as a toast instead of a dialog.
        push("Message", "Ben shared 500 ions with you");
        assertEquals("Ben shared 500 ions with you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushWithoutTextOrWhileInTheBackgroundShowsNothing() {
        ActivityController<MainActivity> screen = homeScreen();
        MainActivity main = screen.get();
        // Type with no Message: nothing is shown, so the dialog field stays null.
        push("NotificationType", "1");
        assertNull(main.materialDialog);

        // Pausing and stopping moves the screen to the background. The same valid push then
        // produces neither a dialog nor a system notification.
        screen.pause().stop();
        push("NotificationType", "1", "Message", "Ben Ortiz is now your ION Friend");
        assertNull(main.materialDialog);
        assertTrue(notifications().isEmpty());
    }

    // ---- GCM message

    @Test
    public void gcmMessageBecomesANotification() {
        gcm("NotificationType", "1", "Message", "Ben sent you a $25 Bean There gift card");
        // The GCM receiver only schedules a job; the notification appears after runNotificationJob
        // executes it.
        runNotificationJob();

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        // The title is fixed; only the text comes from the Message extra.
        assertEquals("ION", title(shown.get(0)));
        assertEquals("Ben sent you a $25 Bean There gift card", text(shown.get(0)));
    }

    @Test
    public void gcmMessageBeforeAndroidOGoesThroughTheWakefulService() {
        // SDK_INT 25 is below Android O (26), which sends the receiver down its pre-O path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            gcm("NotificationType", "1", "Message", "Ben sent you a $25 Bean There gift card");
            // On this path no job is scheduled; the receiver starts SimpleMessagerService instead.
            assertTrue(jobs().getAllPendingJobs().isEmpty());
            Intent start = shadowOf(TestEnv.app()).getNextStartedService();
            assertEquals(SimpleMessagerService.class.getName(), start.getComponent().getClassName());
            // Robolectric only records started services, so the recorded intent is run by hand to
            // produce the notification.
            Robolectric.buildService(SimpleMessagerService.class, start).create().startCommand(0, 1);
        } finally {
            // Restored in finally so a failed assertion cannot leave the faked SDK level in place
            // for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Notification shown = notifications().get(0);
        assertEquals("Ben sent you a $25 Bean There gift card", text(shown));
        // The vibration pattern is in milliseconds: wait 100, then vibrate 800.
        assertArrayEquals(new long[]{100, 800}, shown.vibrate);
        // The wakeful path takes a wake lock for the service. Once the service has finished, the
        // latest one must be released.
        assertFalse(shadowOf((PowerManager) TestEnv.app().getSystemService(Context.POWER_SERVICE))
                .getLatestWakeLock().isHeld());
    }

    @Test
    public void gcmMessageWithoutTextOrOfAnotherTypeIsDropped() {
        // Two ways to be dropped: a Message is required, and type 2 is not turned into a
        // notification even with text.
        gcm("NotificationType", "1");
        gcm("NotificationType", "2", "Message", "Ben sent you a $25 Bean There gift card");
        assertTrue(jobs().getAllPendingJobs().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    // ---- push token refresh

    @Test
    public void refreshedPushTokenIsStoredOnTheSession() {
        TestEnv.signIn(server, "ann@example.com");
        String accessToken = TestEnv.app().getAccess_token();
        // The app holds the install's token; then Firebase makes a new one.
        String old = TestEnv.app().getToken();
        // Clearing Firebase's own preferences removes the cached instance id, so the listener
        // service gets a new token that differs from the old one.
        TestEnv.app().getSharedPreferences(FirebaseInstanceId.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildService(FirebaseInstanceIDListenerService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertFalse(token.equals(old));
        // The server records the new token against the stored session's access token. It is polled
        // because the upload is asynchronous.
        assertTrue(TestEnv.waitFor(() -> token.equals(server.sessionPushToken(accessToken))));
    }

    @Test
    public void pushTokenIsNotSentWithoutAStoredSession() throws Exception {
        // The server has a session, but the app never stores one, so the listener has no session
        // to attach the token to.
        String accessToken = server.openSession("ann@example.com").get("access-token");
        Robolectric.buildService(FirebaseInstanceIDListenerService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        // There is no event to wait for when nothing is sent, so a fixed pause gives a would-be
        // upload time to arrive before the null check.
        Thread.sleep(500);
        assertNull(server.sessionPushToken(accessToken));
    }

    // ---- geofences

    @Test
    public void geofencesPromptOnEnterAndFollowTheDevice() throws Exception {
        home();
        // RefreshList is registered alongside the merchant fences. It is a circle around the
        // device whose exit triggers a new fetch.
        assertTrue(TestEnv.waitFor(() -> geofenceIds().contains("RefreshList")));
        // Merchant fence ids pack name, rate and a flag separated by ":::". Passing the id list as
        // the message shows what was registered if the check fails.
        assertTrue(geofenceIds().toString(), geofenceIds().contains("Rose City Burgers:::0.08:::false"));

        // Only the transition is simulated here; the resulting prompt still goes through the
        // scheduled notification job.
        assertEquals(1, geofencing().sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, "Rose City Burgers:::0.08:::false"));
        TestEnv.waitFor(() -> true);
        runNotificationJob();
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Rose City Burgers", title(shown.get(0)));
        // The rate 0.08 in the fence id appears in the text as 8%.
        assertEquals("Earn 8% using ION", text(shown.get(0)));

        // The phone goes to Seattle: leaving the refresh circle fetches and registers what is near there.
        moveTo(47.6149, -122.3201);
        geofencing().sendTransition(Geofence.GEOFENCE_TRANSITION_EXIT, "RefreshList");
        // The fence list is replaced, not extended: the Seattle merchant is added, the Portland
        // one is removed, and RefreshList is registered again around the new position.
        assertTrue(TestEnv.waitFor(() -> geofenceIds().contains("Bean There Coffee - Capitol Hill:::0.05:::false")));
        assertFalse(geofenceIds().contains("Rose City Burgers:::0.08:::false"));
        assertTrue(geofenceIds().contains("RefreshList"));
    }

    @Test
    public void leavingTheRefreshCircleWithoutAFixKeepsTheGeofences() throws Exception {
        home();
        assertTrue(TestEnv.waitFor(() -> geofenceIds().contains("RefreshList")));
        // No location fix. On exit, the app keeps the fences it had rather than clearing them.
        moveTo(null, null);
        geofencing().sendTransition(Geofence.GEOFENCE_TRANSITION_EXIT, "RefreshList");
        TestEnv.waitFor(() -> true);
        assertTrue(geofenceIds().contains("Rose City Burgers:::0.08:::false"));
    }

    @Test
    public void geofenceEventWithAnErrorIsIgnored() {
        home();
        assertTrue(TestEnv.waitFor(() -> geofenceIds().contains("RefreshList")));
        // Built by hand because only a raw intent can carry an error code alongside a valid
        // transition and id.
        Intent event = new Intent(TestEnv.app(), GeofenceTransitionsBroadcastReceiver.class);
        event.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
        event.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{"Rose City Burgers:::0.08:::false"});
        event.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000);
        TestEnv.app().sendBroadcast(event);
        TestEnv.waitFor(() -> true);
        // The error code makes the receiver drop the event before it schedules a notification job.
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }

    // ---- beacons

    @Test
    public void beaconAtAMerchantPromptsWithItsName() {
        TestEnv.signIn(server, "ann@example.com");
        // The beacon path needs the phone to have an Android id set.
        phoneWithAndroidId();
        // A scan sees Pearl Books' beacon near and Rose City Burgers' farther off. Pearl Books is
        // location 3: (0 << 16) + 24 = 24, id 24 >> 3 = 3, checkout flag 24 & 7 = 0.
        enterBeaconRegion();
        // The stronger signal (-70 beats -85 dBm) decides which merchant is greeted.
        scan(beacon(0, 24, -70), beacon(0, 16, -85));

        assertTrue(TestEnv.waitFor(() -> !notifications().isEmpty()));
        Notification n = notifications().get(0);
        assertEquals("Welcome to: Pearl Books", text(n));
        // Tapping the notification opens SplashActivity carrying the location id and a loading
        // message, not the merchant screen directly.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("locationId", 0));
        assertEquals("Loading location: Pearl Books", open.getStringExtra("message"));

        // Tapped while the app holds the nearby locations: the home screen opens Pearl Books.
        home();
        // MainActivity can only open a location the app already holds, so the nearby locations
        // response must be loaded before the tapped intent arrives.
        assertTrue(TestEnv.waitFor(() -> TestEnv.app().getLocationsResponse() != null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("locationId", 3)).setup().get();
        // With locationId 3 and the locations loaded, MainActivity starts GiftCardPriceActivity
        // for that location straight after setup.
        Intent price = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftCardPriceActivity.class.getName(), price.getComponent().getClassName());
        assertTrue(price.getStringExtra("location").contains("Pearl Books"));
    }

    // ---- Uber

    private UberConnectActivity uberScreen() {
        TestEnv.signIn(server, "ann@example.com");
        // Signs in first, since connecting Uber is tied to the signed-in account.
        return Robolectric.buildActivity(UberConnectActivity.class).setup().get();
    }

    @Test
    public void uberAccountConnectsAndDisconnects() {
        UberConnectActivity screen = uberScreen();
        screen.findViewById(R.id.connect_uber).performClick();
        // The connect button starts the Uber login for a result; its intent is kept so the result
        // can be matched to that request.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "uber-access-1")
                .putExtra(LoginManager.EXTRA_REFRESH_TOKEN, "uber-refresh-1")
                .putExtra(LoginManager.EXTRA_EXPIRES_IN, 2592000L)
                .putExtra(LoginManager.EXTRA_SCOPE, "profile ride_widgets"));

        assertEquals("uber-access-1", TestEnv.app().getUberAccessToken());
        // The refresh token goes to the App_Prefs preferences, while the access token is read
        // through the app object.
        assertEquals("uber-refresh-1", TestEnv.app().getSharedPreferences("App_Prefs", 0).getString("uberRefreshToken", null));
        assertEquals(View.GONE, screen.findViewById(R.id.connect_uber).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disconnect_uber).getVisibility());

        screen.findViewById(R.id.disconnect_uber).performClick();
        assertEquals("Disconnect Uber?", screen.materialDialog.getContentView().getText().toString());
        // In this dialog the NEGATIVE action is the one that disconnects: afterwards both the
        // token and the logged-in state are cleared.
        screen.materialDialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(TestEnv.app().getUberAccessToken());
        assertFalse(TestEnv.app().uberAccountLoggedIn());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connect_uber).getVisibility());
    }

    @Test
    public void deniedUberLoginLeavesTheAccountUnlinked() {
        UberConnectActivity screen = uberScreen();
        screen.findViewById(R.id.connect_uber).performClick();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The result code is OK, but an error extra still counts as a failed login, so the code
        // alone is not enough.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "access_denied"));

        assertNull(TestEnv.app().getUberAccessToken());
        assertFalse(TestEnv.app().uberAccountLoggedIn());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connect_uber).getVisibility());
    }

    /** A login result that reaches the screen after it was recreated during the login is dropped. */
    @Test
    public void uberLoginResultAfterTheScreenWasRecreatedLeavesTheAccountUnlinked() {
        TestEnv.signIn(server, "ann@example.com");
        ActivityController<UberConnectActivity> controller = Robolectric.buildActivity(UberConnectActivity.class).setup();
        controller.get().findViewById(R.id.connect_uber).performClick();
        Intent login = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate() destroys the activity that started the login and builds a new one; the result
        // is then delivered to the new instance.
        UberConnectActivity screen = controller.recreate().get();
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "uber-access-1"));

        assertFalse(TestEnv.app().uberAccountLoggedIn());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connect_uber).getVisibility());
    }

    @Test
    public void failedUberTokenRefreshKeepsTheTokens() throws Exception {
        // Only a refresh token is stored, which is enough for the app to treat the Uber account as
        // linked and to try a refresh on start.
        TestEnv.app().getSharedPreferences("App_Prefs", 0).edit().putString("uberRefreshToken", "uber-refresh-1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start screen refreshes a linked account's token on a thread of its own; wait for it.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingMethod() != null
                    && t.getClass().getEnclosingMethod().getName().equals("refreshUberToken")) {
                t.join(35000);
            }
        }
        TestEnv.waitFor(() -> true);
        // login.uber.com does not resolve here: the refresh fails and changes nothing.
        assertNull(TestEnv.app().getUberAccessToken());
        assertEquals("uber-refresh-1", TestEnv.app().getSharedPreferences("App_Prefs", 0).getString("uberRefreshToken", null));
        // Still linked, because the refresh token stayed in preferences.
        assertTrue(TestEnv.app().uberAccountLoggedIn());
        // The splash screen is not closed by the failed refresh.
        assertFalse(splash.isFinishing());
    }

    // ---- deep link

    @Test
    public void deepLinkHandsItsParametersToTheApp() {
        TestEnv.signIn(server, "ann@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("ionrewards://open?inviting-user-email=ben%40example.com&giftcard-id=910"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        assertTrue(TestEnv.waitFor(() -> TestEnv.app().getFriendToRequest() != null));

        assertEquals("ben@example.com", TestEnv.app().getFriendToRequest());
        // The id is stored as an Integer, not a String.
        assertEquals(Integer.valueOf(910), TestEnv.app().getFocusedGiftcardId());
    }

    @Test
    public void partnerLinkSwitchesThePartnerAndRestartsTheScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ionrewards://open?partner=gm"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The result is not checked; the isFinishing assertion below fails the test if the wait
        // times out.
        TestEnv.waitFor(() -> splash.isFinishing());

        assertEquals("gm", TestEnv.app().getPartner());
        assertTrue(splash.isFinishing());
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries GMRefresh and the original link data, so the new splash screen can
        // handle the same link under the new partner.
        assertTrue(restart.getBooleanExtra("GMRefresh", false));
        assertEquals(link.getData(), restart.getData());
    }

    @Test
    public void deepLinkWithABadGiftCardIdKeepsTheRest() {
        // Signed out, with a gift card id that is not a number.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("ionrewards://open?inviting-user-email=ben%40example.com&giftcard-id=abc"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The raw link parameters are written to App_Prefs under branch-data; polled because the
        // write is asynchronous.
        assertTrue(TestEnv.waitFor(() -> TestEnv.app().getSharedPreferences("App_Prefs", 0).getString("branch-data", null) != null));

        // "abc" is not a number, so no gift card id is focused, but the rest of the link data is
        // still kept.
        assertNull(TestEnv.app().getFocusedGiftcardId());
        // Signed out, so no friend request is set up; the inviting email stays only in the saved
        // branch data.
        assertNull(TestEnv.app().getFriendToRequest());
        assertTrue(TestEnv.app().getBranchData().contains("ben@example.com"));
        assertFalse(splash.isFinishing());
    }
}
