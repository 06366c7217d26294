/*
 * Builds the shared Robolectric environment that every test relies on. start resets the ApiServer
 * and the static LocalBroadcastManager, grants permissions, and gives the phone a GPS fix at
 * LATITUDE and LONGITUDE. It also points the app at the API and hands one real RestService
 * instance to every screen that binds it. signIn writes a session into the same App_Prefs the app
 * reads, then waits until the user's gift card catalogue has loaded. waitFor and settle both pump
 * the main looper, so that replies posted from request threads actually get delivered. settle has
 * to run in each test's tearDown, before the next start builds a new application.
 */
package com.brinevan.ion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brinevan.ion.services.RestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * What tests and the start share: the API stand-in, a phone with GPS on and a location fix near the
 * seeded merchants, a stored session, and waiting for replies that come back from RestService's
 * threads onto the main looper.
 */
public final class TestEnv {
    public static final double LATITUDE = 45.5231;
    public static final double LONGITUDE = -122.6765;

    private TestEnv() {
    }

    /**
     * The API stand-in in its seed state, the app pointed at it, the phone's location, and RestService
     * served to the screens that bind it (Robolectric hands out no binder by itself).
     */
    public static ApiServer start() {
        ApiServer server = ApiServer.start();
        // reset puts the server back to its seeded records, so users, cards or sessions that an
        // earlier test made on it do not carry over.
        server.reset();
        // LocalBroadcastManager keeps its one instance in a static field that outlives a test's
        // application, with the push receivers of earlier tests' screens that were never paused.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // With the static instance set to null, the next getInstance call builds a fresh
            // manager for the current application, and the old receivers go with the old instance.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Failing set-up outright here keeps tests from running with the previous tests'
            // receivers still registered.
            throw new IllegalStateException(e);
        }
        IonRewards app = app();
        // Granted up front, so screens take their location, camera and gallery paths without a
        // prompt; tests that need a refusal deny a permission again after start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled here; tests that need the "GPS disabled" prompt turn the provider off
        // again after start.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        app.setApi("https://api.example/API");
        // setupService runs the service's creation. The binder from onBind(null) is then returned
        // for every bindService whose intent names RestService, so all screens in a test share
        // this one instance.
        RestService service = Robolectric.setupService(RestService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RestService.class),
                new ComponentName(app, RestService.class), service.onBind(null));
        return server;
    }

    public static IonRewards app() {
        return (IonRewards) RuntimeEnvironment.getApplication();
    }

    /**
     * A stored session for the seeded user, as a previous login leaves it, and that user loaded with
     * the gift card catalogue that the first user load fetches (its thread also drops the location
     * client, so later work waits for it to end).
     */
    public static void signIn(ApiServer server, String email) {
        Map<String, String> session = server.openSession(email);
        SharedPreferences.Editor prefs = app().getSharedPreferences("App_Prefs", Context.MODE_PRIVATE).edit();
        prefs.putString("access-token", session.get("access-token"));
        prefs.putString("installId", session.get("install-id"));
        prefs.commit();
        // Called after commit, so the preferences already hold the new token and install id when
        // the app checks them.
        app().checkAccessToken();
        app().setUser(server.userJson(email));
        // A non-null gift card list marks the end of the user load; waitFor gives up after 15 s
        // and the assertion then fails the test.
        assertTrue("gift card catalogue not loaded", waitFor(() -> app().getGiftCards() != null));
    }

    /** RestService counting the user fetches a screen asks of it, put in place of the screen's bound one. */
    public static class CountingRestService extends RestService {
        /**
         * Incremented on whatever thread calls ionGetUserInfo, before the request itself starts.
         */
        public int userFetches;

        @Override
        public void ionGetUserInfo(Context context, Handler handler, Integer giftcardId) {
            // Counted before the real fetch runs, so a test can read the count right after
            // triggering the screen's refresh.
            userFetches++;
            super.ionGetUserInfo(context, handler, giftcardId);
        }
    }

    /**
     * Lets the request threads that a test's screens started end, and runs what they post, while the
     * test's application still stands: a reply posted later would run in the next test's set-up.
     */
    public static void settle() {
        // A live thread still counts as pending if its class is in the app's packages, or if it
        // has the default name that an unnamed Thread gets, such as "Thread-7".
        BooleanSupplier ended = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive()
                && (t.getClass().getName().startsWith("com.brinevan.") || t.getName().matches("Thread-\\d+")));
        do {
            // If threads are still alive after waitFor's 15 s, settle returns quietly instead of
            // failing the teardown.
            if (!waitFor(ended)) {
                return;
            }
            // Idling can deliver a reply whose handler starts another request thread, so the loop
            // checks again and stops only when no such thread is alive after an idle pass.
            shadowOf(Looper.getMainLooper()).idle();
        } while (!ended.getAsBoolean());
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads); false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is computed once. idle runs before every check, so a condition already met
        // by queued posts returns true without any sleep.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Sleeping gives the request threads real time to finish, because idle only runs
                // what has already been posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait reports failure, not success.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
