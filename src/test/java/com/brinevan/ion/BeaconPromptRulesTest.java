/*
 * Robolectric tests of when a beacon sighting ends in a notification. Each test starts the app
 * signed in, with a device id taken from ANDROID_ID. It simulates a region entry followed by a
 * scan through Prompts, then reads the notification shade. shown waits for one notification and
 * clears it, while shownAfterALookup counts after a fixed wait.
 */
package com.brinevan.ion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

/**
 * The beacon prompt: a beacon's major and minor carry a location id (value >> 3) and a checkout
 * flag (value & 7), with value = (major << 16) + minor; the strongest of the first three beacons
 * seen counts; a place prompts once a day and only while the app is in the background; beacons
 * without a place (id 0) prompt generically when far and for checkout when near three times.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconPromptRulesTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.start();
        TestEnv.signIn(server, "ann@example.com");
        // The app derives its device id from ANDROID_ID, so every test needs one set.
        Prompts.phoneWithAndroidId();
    }

    @After
    public void tearDown() {
        TestEnv.settle();
    }

    /** Waits as long as a location lookup takes, then gives the notifications shown. */
    private static int shownAfterALookup() throws InterruptedException {
        // A prompt that never comes gives no condition to wait on, so the test sleeps for a fixed
        // time instead.
        Thread.sleep(1500);
        TestEnv.waitFor(() -> true);
        return Prompts.notifications().size();
    }

    /** Waits for the one notification shown, gives its title and text, and clears it. */
    private static String shown() {
        assertTrue(TestEnv.waitFor(() -> !Prompts.notifications().isEmpty()));
        assertEquals(1, Prompts.notifications().size());
        Notification n = Prompts.notifications().get(0);
        // Clearing means the next call to shown sees only a newly posted notification.
        Prompts.clearNotifications();
        return Prompts.title(n) + " / " + Prompts.text(n);
    }

    @Test
    public void beaconIdCarriesThePlaceAndTheCheckoutFlag() throws Exception {
        // Flags 2..7 are not for prompts: Rose City Burgers (2 << 3 | 2 = 18) stays silent.
        Prompts.enterBeaconRegion();
        // With major 0 the value equals the minor, since value = (0 << 16) + minor.
        Prompts.scan(Prompts.beacon(0, 18, -70));
        assertEquals(0, shownAfterALookup());

        // Flag 1 (checkout optional) prompts: Pearl Books, 3 << 3 | 1 = 25.
        Prompts.enterBeaconRegion();
        Prompts.scan(Prompts.beacon(0, 25, -70));
        assertEquals("ION / Welcome to: Pearl Books", shown());
    }

    @Test
    public void strongestOfTheFirstThreeBeaconsCounts() {
        Prompts.enterBeaconRegion();
        // Rose City Burgers -80, Pearl Books -75, Bean There Pioneer Square -70, then Hawthorne -40.
        Prompts.scan(Prompts.beacon(0, 16, -80), Prompts.beacon(0, 24, -75), Prompts.beacon(0, 8, -70),
                Prompts.beacon(0, 32, -40));
        // Minors 16, 24, 8 and 32 are locations 2, 3, 1 and 4, all with flag 0. Of the first
        // three, -70 is the strongest, so location 1 wins even though the fourth beacon at -40 is
        // stronger.
        assertEquals("ION / Welcome to: Bean There Coffee - Pioneer Square", shown());
    }

    @Test
    public void placePromptsOnceADayAndOnlyInTheBackground() throws Exception {
        // While the app is in the foreground, a sighting of location 3 (minor 24) shows nothing.
        TestEnv.app().setAppInForground(true);
        Prompts.enterBeaconRegion();
        Prompts.scan(Prompts.beacon(0, 24, -70));
        assertEquals(0, shownAfterALookup());

        TestEnv.app().setAppInForground(false);
        Prompts.enterBeaconRegion();
        Prompts.scan(Prompts.beacon(0, 24, -70));
        assertEquals("ION / Welcome to: Pearl Books", shown());

        // Back at Pearl Books later the same day: no second prompt; another place still prompts.
        Prompts.enterBeaconRegion();
        Prompts.scan(Prompts.beacon(0, 24, -70));
        // The same location again on the same day gives no notification. Location 2 (minor 16) is
        // a different place and still prompts.
        assertEquals(0, shownAfterALookup());
        Prompts.enterBeaconRegion();
        Prompts.scan(Prompts.beacon(0, 16, -70));
        assertEquals("ION / Welcome to: Rose City Burgers", shown());
    }

    @Test
    public void beaconPromptNeedsNoPhonePermission() {
        // The app never asks for READ_PHONE_STATE, so a phone has not granted it.
        shadowOf(TestEnv.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is denied both in the app's permission set and in the telephony service,
        // so neither path can read the phone state.
        shadowOf((TelephonyManager) TestEnv.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        Prompts.enterBeaconRegion();
        Prompts.scan(Prompts.beacon(0, 24, -70));
        assertEquals("ION / Welcome to: Pearl Books", shown());
    }

    @Test
    public void sharedBeaconPromptsWhenFarAndChecksOutWhenNear() {
        // At Rose City Burgers' door.
        Prompts.moveTo(45.5261, -122.6741);
        Prompts.enterBeaconRegion();
        // Minor 0 is location 0 with flag 0, a beacon with no place. At -90 it counts as far and
        // gives the generic prompt.
        Prompts.scan(Prompts.beacon(0, 0, -90));
        assertEquals("Get Rewards Now! / See what's around you.", shown());
        // Waits until the app has no prompt in progress, so the next sightings start from a
        // settled state.
        assertTrue(TestEnv.waitFor(() -> !TestEnv.app().notificationPending));

        // Three near sightings within 18 s: the checkout prompt for the nearest place.
        Prompts.scan(Prompts.beacon(0, 0, -60));
        Prompts.scan(Prompts.beacon(0, 0, -60));
        Prompts.scan(Prompts.beacon(0, 0, -60));
        TestEnv.waitFor(() -> !Prompts.notifications().isEmpty() && !TestEnv.app().notificationPending);
        // shown cleared the generic prompt, so the one notification left must be the checkout
        // prompt.
        assertEquals(1, Prompts.notifications().size());
        Notification checkout = Prompts.notifications().get(0);
        assertEquals("Checkout now at Rose City Burgers!", Prompts.title(checkout));
        Intent open = shadowOf(checkout.contentIntent).getSavedIntent();
        // The place nearest the GPS fix set above is location 2. The tap intent carries that id
        // with the checkout-pressed flag set.
        assertEquals(2, open.getIntExtra("locationId", 0));
        assertTrue(open.getBooleanExtra(TestEnv.app().getString(R.string.EVENT_CHECKOUT_PRESSED), false));
    }
}
