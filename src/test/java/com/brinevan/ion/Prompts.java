/*
 * Static helpers that the notification and beacon tests use to drive the app from outside. They
 * read and clear the notification shade through Robolectric's NotificationManager shadow and run
 * the scheduled notification job by hand. They set the GPS fix both as the last known location and
 * through the app's location listener. They also feed region and ranging events to the app's
 * BeaconManager instance, which needs exactly one monitored region.
 */
package com.brinevan.ion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.brinevan.ion.services.SimpleMessageJobService;
import com.brinevan.ion.utilities.UtilFuncs;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/**
 * What the background-prompt tests share: the notifications the phone shows, the notification job
 * run as the system runs it, the phone's GPS fix, and the beacons a scan sees.
 */
public final class Prompts {
    /** The app's beacon UUID (Constants.beaconUUID). */
    public static final String BEACON_UUID = "26d2ae36-80ec-4677-99c0-f5bb5869cffb";

    private Prompts() {
    }

    public static JobScheduler jobs() {
        return TestEnv.app().getSystemService(JobScheduler.class);
    }

    /** Runs the pending notification job as the system does, with the extras it was scheduled with. */
    public static void runNotificationJob() {
        // Fails if no job with the app's notification job id is pending, or if that job targets
        // another service.
        JobInfo job = jobs().getPendingJob(UtilFuncs.notificationJobId);
        assertNotNull("no notification job scheduled", job);
        assertEquals(SimpleMessageJobService.class.getName(), job.getService().getClassName());
        // Cancelled first, as the system drops a job from the pending list once it starts, so a
        // later check sees only jobs scheduled again.
        jobs().cancel(job.getId());
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // A fresh service instance is created and started with the job's saved extras.
        Robolectric.setupService(SimpleMessageJobService.class).onStartJob(params);
    }

    /** The notifications the phone shows. */
    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) TestEnv.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every notification currently posted, read from the shadow.
        return shadowOf(manager).getAllNotifications();
    }

    public static String title(Notification n) {
        CharSequence s = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        // Null when the notification has no title extra.
        return s == null ? null : s.toString();
    }

    public static String text(Notification n) {
        CharSequence s = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return s == null ? null : s.toString();
    }

    /**
     * The phone's GPS now reports this fix (null: no fix): it is the last known fix, and the app's
     * location listener gets it as the location service delivers a new fix.
     */
    public static void moveTo(Double latitude, Double longitude) {
        LocationManager manager = (LocationManager) TestEnv.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        // A null latitude leaves fix null, which clears the last known GPS fix.
        if (latitude != null) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            // The fix gets 10 m accuracy and the current time as its fix time.
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        if (fix != null) {
            // Delivers the fix to the app's listener directly, in the same call.
            TestEnv.app().onLocationChanged(fix);
        }
    }

    /** The phone's ANDROID_ID (every phone has one; the app derives its device id from it). */
    public static void phoneWithAndroidId() {
        Settings.Secure.putString(TestEnv.app().getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c1e7b3d5a60");
    }

    /** Clears the notification shade, as the user does by swiping the notifications away. */
    public static void clearNotifications() {
        ((NotificationManager) TestEnv.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** A beacon of the app's UUID with this major, minor and signal strength. */
    public static Beacon beacon(int major, int minor, int rssi) {
        // Major and minor are passed as decimal strings for id2 and id3.
        return new Beacon.Builder().setId1(BEACON_UUID).setId2(Integer.toString(major))
                .setId3(Integer.toString(minor)).setRssi(rssi).build();
    }

    /** The one region the app monitors. */
    public static Region monitoredRegion() {
        BeaconManager manager = BeaconManager.getInstanceForApplication(TestEnv.app());
        // Fails unless exactly one region is monitored, so the region used below is the app's own.
        assertEquals(1, manager.getMonitoredRegions().size());
        return manager.getMonitoredRegions().iterator().next();
    }

    /** The phone comes into range of the app's beacons (after leaving them, when it was in range). */
    public static void enterBeaconRegion() {
        BeaconManager manager = BeaconManager.getInstanceForApplication(TestEnv.app());
        // The exit is reported first, so the entry counts as new even when the phone was already
        // in range.
        manager.reportRegionExited(monitoredRegion());
        manager.reportRegionEntered(monitoredRegion());
    }

    /** One scan that saw these beacons, in this order. */
    public static void scan(Beacon... beacons) {
        // The list keeps the argument order, which matters where only the first beacons seen
        // count.
        BeaconManager.getInstanceForApplication(TestEnv.app()).reportBeaconsRanged(Arrays.asList(beacons));
    }
}
