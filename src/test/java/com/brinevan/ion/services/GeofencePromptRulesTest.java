/*
 * Robolectric tests of the prompt shown when the phone enters a geofence. Each check sends a
 * simulated ENTER broadcast to GeofenceTransitionsBroadcastReceiver. It then sees whether a
 * notification job was queued, or runs that job and reads the notification's title and text. The
 * time of the last prompt is the "lastSeenNotification" long in the "App_Prefs" preferences. The
 * helpers write it directly to put a check inside or outside the window that the notification
 * setting allows.
 */
package com.brinevan.ion.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.brinevan.ion.Prompts;
import com.brinevan.ion.TestEnv;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.utilities.UtilFuncs;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The geofence prompt: how often the notification setting lets it show, and what it says. */
@RunWith(RobolectricTestRunner.class)
public class GeofencePromptRulesTest {
    /**
     * One hour in milliseconds (3,600,000), the unit lastPromptHoursAgo moves the stored time by.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void setUp() {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.settle();
    }

    /** The geofencing service reports that the phone entered this geofence. */
    private static void enter(String requestId) {
        Intent event = new Intent(TestEnv.app(), GeofenceTransitionsBroadcastReceiver.class);
        event.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
        event.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{requestId});
        TestEnv.app().sendBroadcast(event);
        TestEnv.waitFor(() -> true);
    }

    /** Whether entering a geofence now prompts (the pending prompt is dropped). */
    private static boolean prompts() {
        // The request id packs the place name, its reward rate and a welcome flag, separated by
        // ":::"; "false" marks a place that is not a welcome place.
        enter("Rose City Burgers:::0.08:::false");
        // A prompt counts as shown when the entry queued at least one job. Cancelling all jobs
        // afterwards means the next call sees only the job its own entry queued.
        boolean scheduled = !Prompts.jobs().getAllPendingJobs().isEmpty();
        Prompts.jobs().cancelAll();
        return scheduled;
    }

    private static void lastPromptHoursAgo(long hours) {
        TestEnv.app().getSharedPreferences("App_Prefs", 0).edit()
                .putLong("lastSeenNotification", hours < 0 ? 0 : System.currentTimeMillis() - hours * HOUR).commit();
    }

    private static long lastPrompt() {
        // Gives 0 when nothing has been stored.
        return TestEnv.app().getSharedPreferences("App_Prefs", 0).getLong("lastSeenNotification", 0);
    }

    @Test
    public void promptWindowFollowsTheNotificationSetting() {
        // 1: at most one prompt every 48 hours.
        TestEnv.app().setNotificationSettings(1);
        // 47 hours is still inside the 48-hour window of setting 1, while 49 hours is past it.
        lastPromptHoursAgo(47);
        assertFalse(prompts());
        lastPromptHoursAgo(49);
        assertTrue(prompts());
        // The job was cancelled without running, so the last-prompt time must be stamped when the
        // prompt is queued. That stamp is why the next call is refused.
        assertTrue(System.currentTimeMillis() - lastPrompt() < HOUR);
        assertFalse(prompts());

        // 2: at most one every 96 hours.
        TestEnv.app().setNotificationSettings(2);
        lastPromptHoursAgo(95);
        assertFalse(prompts());
        lastPromptHoursAgo(97);
        assertTrue(prompts());

        // 3: never.
        TestEnv.app().setNotificationSettings(3);
        // Storing 0 takes the time out of play, so only setting 3 can refuse this prompt.
        lastPromptHoursAgo(-1);
        assertFalse(prompts());
    }

    @Test
    public void promptWithoutAGpsFixIsNotShownAndStartsNoWindow() {
        Prompts.moveTo(null, null);
        assertFalse(prompts());
        // Still 0: a prompt refused for want of a fix leaves the last-prompt time untouched.
        assertEquals(0, lastPrompt());
    }

    @Test
    public void promptNamesTheGeofenceOrOneOfTheNearbyPlaces() {
        // A welcome place ("true" flag): "Welcome to" its name, its rate as a whole percent.
        enter("Hawthorne Outfitters:::0.04:::true");
        // Runs the queued job, which posts the notification read below; a rate of 0.04 shows as
        // "4%".
        Prompts.runNotificationJob();
        Notification n = Prompts.notifications().get(0);
        assertEquals("Welcome to Hawthorne Outfitters", Prompts.title(n));
        assertEquals("Earn 4% using ION", Prompts.text(n));
        Prompts.clearNotifications();

        // With two places of the last refresh within 400 m of the phone, the prompt names one of them.
        Gson gson = new Gson();
        // Seen from 45.5276, -122.6785, Rose City Burgers and Pearl Books each lie about 380 m
        // away (0.0014° of latitude and 0.0045° of longitude). Hawthorne Outfitters lies about 1.7
        // km south, so it falls outside the 400 m range.
        List<Location> saved = Arrays.asList(
                gson.fromJson("{\"location-id\":2,\"name\":\"Rose City Burgers\",\"latitude\":45.5262,"
                        + "\"longitude\":-122.674,\"rewards-base-rate\":0.08}", Location.class),
                gson.fromJson("{\"location-id\":3,\"name\":\"Pearl Books\",\"latitude\":45.529,"
                        + "\"longitude\":-122.683,\"rewards-base-rate\":0.05}", Location.class),
                gson.fromJson("{\"location-id\":4,\"name\":\"Hawthorne Outfitters\",\"latitude\":45.5122,"
                        + "\"longitude\":-122.625,\"rewards-base-rate\":0.04}", Location.class));
        UtilFuncs.saveLastLocationList(TestEnv.app(), saved);
        Prompts.moveTo(45.5276, -122.6785);
        // Clears the time stamped by the first prompt of this test, so the window does not block
        // this one.
        lastPromptHoursAgo(-1);
        enter("Hawthorne Outfitters:::0.04:::true");
        Prompts.runNotificationJob();
        n = Prompts.notifications().get(0);
        String shown = Prompts.title(n) + " / " + Prompts.text(n);
        // The entered geofence's own name is not accepted here, and which of the two nearby places
        // is named is not fixed.
        assertTrue(shown, shown.equals("Rose City Burgers / Earn 8% using ION")
                || shown.equals("Pearl Books / Earn 5% using ION"));
    }
}
