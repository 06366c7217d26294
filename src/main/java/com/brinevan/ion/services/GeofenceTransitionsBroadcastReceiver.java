/*
 * Reacts to geofence transitions and keeps the set of registered geofences current. Entering a
 * location geofence posts a reward notification built from the fence's request id
 * ("name:::rate:::welcomeFlag"), throttled by a timestamp in "App_Prefs"; leaving the
 * "RefreshList" fence calls getLocations. getLocations fetches nearby locations on a worker
 * thread, sorts them nearest first into sortedLocations, and calls removeThenAddGeofences, which
 * removes the old fences and then registers the list built by getGeofenceList. Every fence is
 * registered with a PendingIntent aimed at this receiver, so each transition comes back to
 * onReceive. The client, API base, device ID and lists live in instance fields set along this
 * path.
 */
package com.brinevan.ion.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.brinevan.ion.Constants;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.IonBaseActivity;
import com.brinevan.ion.models.Location;
import com.brinevan.ion.models.LocationsResponse;
import com.brinevan.ion.models.RequestConstants;
import com.brinevan.ion.models.TLSSocketFactory;
import com.brinevan.ion.utilities.UtilFuncs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class GeofenceTransitionsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive and getLocations; removeThenAddGeofences and addGeofences use it, so one of
     * those must run first on this instance.
     */
    private GeofencingClient mGeofencingClient;

    private HashMap<Long,String> lastViewedNotifications;

    /**
     * Caps how many exit-triggering fences are checked for "RefreshList"; with 1, only the first
     * one listed in the event is examined.
     */
    private int maxNotificationsLoop = 1;
    /**
     * Used by sendNotification: a saved location within 400 m of the last GPS fix counts as
     * nearby.
     */
    private double awarenessRadiusInMeters = 400;

    /**
     * Base API URL, cached by getApi on first use.
     */
    String api;
    /**
     * Computed once by setDeviceId, on the first getLocations worker run for this instance.
     */
    String deviceId;
    /**
     * Cached so removal and registration use the same PendingIntent.
     */
    PendingIntent mGeofencePendingIntent;
    /**
     * Last non-empty list from getGeofenceList; registered by getGeofencingRequest.
     */
    List<Geofence> mGeofences;
    /**
     * Nearest-first locations written by the getLocations worker thread and read by
     * getGeofenceList.
     */
    List<Location> sortedLocations;

    @Override
    public void onReceive(final Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            //TODO log errors
        } else {

            mGeofencingClient = LocationServices.getGeofencingClient(context);

            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                // Get the geofences that were triggered. A single event can trigger
                // multiple geofences.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // Only the first three triggering fences are passed to sendNotification per event.
                int triggeringGeofenceCount = triggeringGeofences.size();
                if (triggeringGeofenceCount < 1) {
                    //there should be at least one geofence recognized
                    return;
                }

                if (triggeringGeofenceCount > 3) {
                    triggeringGeofenceCount = 3;
                }

                for (int i = 0; i < triggeringGeofenceCount; i++) {
                    // Send notification for each triggered location.
                    String[] geofenceIdSplit = triggeringGeofences.get(i).getRequestId().split(":::");
                    String locationTitle = geofenceIdSplit[0];

                    Double percent = new Double(geofenceIdSplit[1]) * 100;
                    // new Boolean(String) is true only for "true", ignoring case.
                    if (new Boolean(geofenceIdSplit[2])) {
                        locationTitle = "Welcome to " + locationTitle;
                    }
                    // Under Shop2Give the wording is "Donate" instead of "Earn"; the percentage is
                    // the same.
                    if (UtilFuncs.isShop2Give()) {
                        sendNotification(context, locationTitle, "Donate " + percent.intValue() + "% using " + context.getString(R.string.app_name));
                    } else {
                        sendNotification(context, locationTitle, "Earn " + percent.intValue() + "% using " + context.getString(R.string.app_name));
                    }
                }

            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                int triggeringGeofenceCount = triggeringGeofences.size();
                if (triggeringGeofenceCount < 1) {
                    //there should be at least one geofence recognized
                    return;
                }

                if (triggeringGeofenceCount > maxNotificationsLoop) {
                    triggeringGeofenceCount = maxNotificationsLoop;
                }

                for (int i = 0; i < triggeringGeofenceCount; i++) {
                    // Leaving the refresh geofence reloads the nearby locations.
                    String requestId = triggeringGeofences.get(i).getRequestId();
                    // RefreshList is an exit-only fence centred where the list was last loaded;
                    // leaving it starts a new fetch and a geofence replacement.
                    if (requestId.equals("RefreshList")) {
                        getLocations(context);
                    }
                }
            }
        }
    }

    /**
     * A "notification-settings" value (default 1) of 3 or more turns notifications off; a smaller
     * value n allows one per n * 2 days, e.g. 1 gives 172,800,000 ms, 2 gives 345,600,000 ms, and
     * 0 gives a window of 0 ms. Delivery goes through a job on Android O and later and a started
     * service before that.
     */
    protected void sendNotification(Context context, String title, String message) {
        SharedPreferences prefs = context.getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        int notificationsInt = prefs.getInt("notification-settings", 1);
        int numDays = notificationsInt;
        if (notificationsInt < 3) {

            // lastNotification returns 0 when nothing is stored, so since equals the current epoch
            // time and the first notification passes.
            long since = System.currentTimeMillis() - lastNotification(context);
            // 1000L makes the product a long, so large settings do not overflow int arithmetic.
            long setting = numDays * (24 * 60 * 60 * 1000L) * 2;  //every 2 days
            if (since > setting) {

                // Filter using Location List and send one random one if needed
                List<Location> locations = UtilFuncs.retrieveLastLocationsList(context);
                List<Location> nearbyLocations = new ArrayList<Location>();

                //find nearby locations
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is read here; with no fix nothing is sent and the
                // timestamp is left unchanged, so the next trigger tries again.
                android.location.Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastLocation == null) {
                    return;  //no location available to compute nearby locations
                }
                if (notificationsInt < 3) {

                    //special treatment for 1 or 2 day notifications
                    long recheckedSince = System.currentTimeMillis() - lastNotification(context);
                    if (recheckedSince > setting) {
                        setLastNotificationNow(context);
                    }
                }
                for (Location location : locations) {
                    android.location.Location reverseGeocoded = new android.location.Location("reverseGeocoded");
                    reverseGeocoded.setLatitude(location.getLatitude());
                    reverseGeocoded.setLongitude(location.getLongitude());

                    // distanceTo gives metres, which are compared with awarenessRadiusInMeters.
                    float distance = reverseGeocoded.distanceTo(lastLocation);
                    if (distance <= awarenessRadiusInMeters) {
                        nearbyLocations.add(location);
                    }
                }

                // With zero or one nearby location the caller's title and message are kept; with,
                // say, three, nextInt(3) picks index 0, 1 or 2 and that location's name and rate
                // replace them.
                if (nearbyLocations.size() > 1) {
                    // More than one nearby location, pick a random one
                    Random rn = new Random();
                    Location randomNearbyLocation = nearbyLocations.get(rn.nextInt(nearbyLocations.size()));
                    title = randomNearbyLocation.getName();  //TODO build keyed message via json + convert to string in notification delegate
                    if (UtilFuncs.isShop2Give()) {
                        message = "Donate " + new Double(randomNearbyLocation.getRewardsBaseRate() * 100).intValue() + "% using " + context.getString(R.string.app_name);
                    } else {
                        message = "Earn " + new Double(randomNearbyLocation.getRewardsBaseRate() * 100).intValue() + "% using " + context.getString(R.string.app_name);
                    }
                }

                // Android O and later restrict startService for apps in the background, so a job
                // is scheduled instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString("message", message);
                    bundle.putString("title", title);
                    ComponentName jobService = new ComponentName(context, SimpleMessageJobService.class);

                    // With a fixed job id, scheduling replaces any pending job with that id, so
                    // only the latest message is kept if an earlier one has not run yet.
                    JobInfo.Builder job = new JobInfo.Builder(UtilFuncs.notificationJobId, jobService);
                    // Zero latency and a 1000 ms override deadline make the job run within about a
                    // second whatever its constraints.
                    job.setMinimumLatency(0);
                    job.setOverrideDeadline(1000);
                    job.setExtras(bundle);
                    JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                    jobScheduler.schedule(job.build());
                } else {
                    // Before O the message goes to a started service; only this path sets the
                    // vibrate extra.
                    Intent serviceIntent = new Intent(context, SimpleMessagerService.class);
                    serviceIntent.putExtra("message", message);
                    serviceIntent.putExtra("title", title);
                    serviceIntent.putExtra("vibrate", true);
                    context.startService(serviceIntent);
                }
            }
        }
    }


    /**
     * Fetches locations around the device and sorts them nearest first, then registers them as
     * geofences. Without a fix from getLocation nothing is fetched, and the registered geofences
     * stay.
     */
    public void getLocations(final Context context) {
        mGeofencingClient = LocationServices.getGeofencingClient(context);
        android.location.Location lastLocation = getLocation(context);
        if (lastLocation == null) {
            return;
        }
        double longitude = lastLocation.getLongitude();
        double latitude = lastLocation.getLatitude();

        // Succeeds only when context is an IonBaseActivity; any other context throws
        // ClassCastException, which is printed and ignored so the fetch still runs.
        try {
            ((IonBaseActivity) context).startAwaitingRequestTimer();  //start the timer
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The query uses the fix read on the calling thread; the headers below use a second read
        // made on the worker.
        final String url = getApi(context) + "/locations?latitude=" + latitude + "&longitude=" + longitude + "&include-promo-list=true";
        // The request runs off the calling thread, and removeThenAddGeofences is later called from
        // this same worker thread.
        Thread t = new Thread() {
            public void run() {
                android.location.Location lastLocation = getLocation(context);
                double longitude = lastLocation.getLongitude();
                double latitude = lastLocation.getLatitude();

                // The device ID is derived once and reused by later calls on this instance.
                if (deviceId == null) {
                    setDeviceId(context);
                }

                URL u = null;
                HttpsURLConnection conn = null;
                Bundle b = new Bundle();
                int responseCode = -1;

                try {
                    u = new URL(url);
                    conn = (HttpsURLConnection) u.openConnection();
                    // max-age=0 together with setUseCaches(false) asks for a fresh list instead of
                    // a cached response.
                    conn.addRequestProperty("Cache-Control", "max-age=0");
                    conn.setSSLSocketFactory(new TLSSocketFactory());
                    conn.setRequestMethod("GET");
                    // Passes the device ID twice and the saved access token, which is null when
                    // none is stored.
                    UtilFuncs.getIonHttpGetHeaders(conn, RequestConstants.ION_LOCATION_WITH_PROMO_LIST, url, context, deviceId, deviceId, getAccessToken(context), latitude, longitude);
                    conn.setUseCaches(false);
                    conn.connect();
                    responseCode = conn.getResponseCode();
                    if (conn != null) {
                        // Only HTTP 200 is parsed; any other status leaves the registered
                        // geofences as they are.
                        if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                            try {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                StringBuilder builder = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line);
                                }

                                reader.close();

                                final String jsonResponse = builder.toString();

                                Gson gson = new Gson();
                                LocationsResponse locationsResponse = gson.fromJson(jsonResponse, LocationsResponse.class);
                                List<Location> locationList = locationsResponse.getLocationList();

                                // TreeMap keeps its keys ascending, so values() yields the
                                // locations nearest first.
                                SortedMap<Double, Location> sortedMap = new TreeMap<Double, Location>();
                                if (locationList == null) {
                                    //make empty so for loop does not NPE
                                    locationList = new ArrayList<Location>();
                                }
                                Gson locationsGson = new Gson();
                                for (int i = 0; i < locationList.size(); i++) {
                                    android.location.Location reverseGeocoded = new android.location.Location("reverseGeocoded");
                                    reverseGeocoded.setLatitude(locationList.get(i).getLatitude());
                                    reverseGeocoded.setLongitude(locationList.get(i).getLongitude());

                                    // setDistance keeps the measured distance; only the map key is
                                    // nudged below.
                                    Double distance = new Double(getLocation(context).distanceTo(reverseGeocoded));
                                    locationList.get(i).setDistance(distance);

                                    // Equal distances would overwrite each other in the map, so
                                    // the key is raised by 0.000001 m until free: two locations at
                                    // 120.0 m become keys 120.0 and 120.000001, keeping both in
                                    // arrival order.
                                    while (sortedMap.get(distance) != null) {
                                        distance += 0.000001;
                                    }
                                    boolean allow = true;
                                    // Under Shop2Give a location without gift card ids stays out
                                    // of the sorted list, so it gets no geofence and is not saved
                                    // for notifications.
                                    if (UtilFuncs.isShop2Give()) {
                                        //s2g verifications
                                        if (locationList.get(i).getGiftCardIdList() == null || locationList.get(i).getGiftCardIdList().size() == 0) {
                                            allow = false;
                                        }
                                    }
                                    if (allow == true) {
                                        sortedMap.put(distance, locationList.get(i));
                                    }
                                }
                                sortedLocations = new ArrayList<Location>(sortedMap.values());

                                removeThenAddGeofences(context);

                            } catch (Exception e) {
                                // A parse failure is printed and the registered geofences stay as
                                // they were.
                                e.printStackTrace();
                            }
                        } else if (conn != null) {
                            responseCode = conn.getResponseCode();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Returns the cached value when set; otherwise reads "currentapi" from App_Prefs, falling back
     * to a fixed URL. Once cached, later changes to the preference are not seen by this instance.
     */
    public String getApi(Context context)
    {
        if (api != null)
        {
            return api;
        }
        SharedPreferences prefs = context.getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        api =  prefs.getString("currentapi", null);
        if (api == null)
        {
            //try harcoded api
            api = "https://api4.service.example/API";
        }
        return api;
    }

    /**
     * Last known fix from GPS, else from the network provider; returns null when neither has one
     * or both calls throw, e.g. SecurityException without location permission.
     */
    public android.location.Location getLocation(Context context) {
        android.location.Location loc = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loc == null) {
            try {
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loc;
    }

    /**
     * Reads the same "access-token" key FirebaseInstanceIDListenerService checks; null when
     * absent.
     */
    public String getAccessToken(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        return prefs.getString("access-token", null);
    }

    /**
     * Sets deviceId from hashes of the device ID, SIM serial and Android ID when telephony is
     * readable; otherwise from a name-based UUID of the Android ID, or, for one specific Android
     * ID value, of the device ID or a random UUID. The random case gives each new instance a
     * different ID.
     */
    public void setDeviceId(Context context)
    {
        String uuid = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            try {
                final String tmDevice, tmSerial, androidId;
                // Concatenating with "" turns null into "null", so a missing ID still hashes.
                tmDevice = "" + telephonyManager.getDeviceId();
                tmSerial = "" + telephonyManager.getSimSerialNumber();
                androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                // Android ID hash in the high 64 bits; device ID hash shifted to the top of the
                // low 64 bits and OR'd with the serial hash.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
                uuid = deviceUuid.toString();
            } catch (SecurityException ex) {
                try {
                    // without phone permission, fall back to a UUID built from the android id
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if(!"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                    } else {
                        final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        uuid = (deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID()).toString();
                    }
                } catch (UnsupportedEncodingException ex2) {
                    throw new RuntimeException(ex2);
                }
            }
        }else {
            // No telephony service: the same Android ID fallback, without the hash-based attempt.
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                if(!"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                } else {
                    final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    uuid = (deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID()).toString();
                }
            } catch (UnsupportedEncodingException ex2) {
                throw new RuntimeException(ex2);
            }
        }
        // Assigned last, so deviceId stays null if any step above throws.
        deviceId = uuid;
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for this BroadcastReceiver that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent(final Context context) {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // An explicit intent for this class sends each transition back to onReceive.
        final Intent intent = new Intent(context, GeofenceTransitionsBroadcastReceiver.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        mGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }


    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest(final Context context) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        // creates a list of Geofence objects of nearby locations
        List<Geofence> geofenceList = getGeofenceList(context);
        // getGeofenceList returns the mGeofences field, so the list added here is the one just
        // checked; it is null only when no list has ever been built on this instance.
        if (geofenceList != null) {
            builder.addGeofences(mGeofences);

            // Return a GeofencingRequest.
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Builds geofences for up to 90 of the sorted locations plus a "RefreshList" geofence around
     * the current location; the previous list is kept when no geofence could be built.
     */
    private List<Geofence> getGeofenceList(final Context context) {
        try {
            // Saved first, so sendNotification's nearby search sees this list even if building
            // fences fails later.
            UtilFuncs.saveLastLocationList(context, sortedLocations);

            List<Geofence> geofences = new ArrayList<Geofence>();
            // After the loop this holds the last location added, the farthest of those kept since
            // the list is nearest first; the RefreshList radius is measured to it.
            Location location = new Location();
            // At most 90 location fences plus one RefreshList fence, 91 in all, under the 100
            // active geofences Play Services allows per app.
            for (int i = 0; i < sortedLocations.size() && i < 90; i++) {
                location = sortedLocations.get(i);
                if (location.getGiftCardIdList() != null && location.getGiftCardIdList().size() != 0) {
                    List welcomeGiftcardIds = Arrays.asList(Constants.WelcomeGiftcardIds);
                    // Only the first gift card id decides the welcome flag; a match gives an id
                    // ending in ":::true", which onReceive turns into a "Welcome to" title.
                    if (welcomeGiftcardIds.contains(location.getGiftCardIdList().get(0))) {
                        // Each location fence is a 90 m circle, watched for enter and exit, that
                        // never expires.
                        geofences.add(new Geofence.Builder()
                                .setRequestId(location.getName() + ":::" + location.getRewardsBaseRate().toString() + ":::" + "true")
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .setCircularRegion(
                                        location.getLatitude(),
                                        location.getLongitude(),
                                        90
                                )
                                .build());
                        // Skips the plain fence so the location is not registered twice.
                        continue;
                    }
                }

                geofences.add(new Geofence.Builder()
                        .setRequestId(location.getName() + ":::" + location.getRewardsBaseRate().toString() + ":::" + "false")
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setCircularRegion(
                                location.getLatitude(),
                                location.getLongitude(),
                                90
                        )
                        .build());
            }

            if (geofences.size() > 0) {
                // The radius is the distance from the current fix to that farthest location plus 1
                // m, truncated by intValue: 1,234.6 m gives 1,235.6 and a 1,235 m fence centred on
                // the current fix.
                android.location.Location lastLocation = getLocation(context);
                android.location.Location reverseGeocoded = new android.location.Location("reverseGeocoded");
                reverseGeocoded.setLatitude(location.getLatitude());
                reverseGeocoded.setLongitude(location.getLongitude());
                Double refreshListRadius = new Double(lastLocation.distanceTo(reverseGeocoded)
                        + 1); //reaches the last location added to the list

                geofences.add(new Geofence.Builder()
                        // Set the request ID of the geofence. This is a string to identify this
                        // geofence.
                        .setRequestId("RefreshList")

                        // Set the circular region of this geofence.
                        .setCircularRegion(
                                lastLocation.getLatitude(),
                                lastLocation.getLongitude(),
                                refreshListRadius.intValue()
                        )

                        // If duration set to Geofence.NEVER_EXPIRE, the geofence never expires.
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)

                        // Set the transition types of interest. Alerts are only generated for these
                        // transition.
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build());
                // mGeofences changes only here, and only when at least one location fence exists.
                mGeofences = geofences;
            }
        } catch (Exception e) {
            // On any exception the previous mGeofences is returned.
            e.printStackTrace();
        }
        return mGeofences;
    }

    /**
     * Empty; both addGeofences callbacks call it.
     */
    public void doSomething() {

    }

    /**
     * Removes every fence registered with this receiver's PendingIntent, then calls addGeofences
     * from both the success and failure listeners, so the new fences are added either way.
     */
    public void removeThenAddGeofences(final Context context) {
        try {
            context.getMainLooper();
            // Gives the calling worker thread a Looper; a second prepare on the same thread
            // throws, which the catch below prints, and each getLocations run uses a new thread.
            Looper.prepare();
            mGeofencingClient.removeGeofences(getGeofencePendingIntent(context))
                    .addOnSuccessListener(new Activity(), new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            addGeofences(context);
                        }
                    })
                    .addOnFailureListener(new Activity(), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            addGeofences(context);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addGeofences throws SecurityException without fine location permission. That exception is
     * swallowed, and nothing is registered. Nothing is registered either when no geofence list
     * was ever built (getGeofencingRequest returns null).
     */
    public void addGeofences(final Context context) {
        try {
            GeofencingRequest request = getGeofencingRequest(context);
            if (request == null) {
                return;
            }
            // Registration uses the cached PendingIntent, so the next removeThenAddGeofences
            // removes these fences.
            mGeofencingClient.addGeofences(request, getGeofencePendingIntent(context))
                    .addOnSuccessListener(new Activity(), new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Geofences added
                            doSomething();
                        }
                    })
                    .addOnFailureListener(new Activity(), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failed to add geofences
                            doSomething();
                        }
                    });
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
        }
    }


    /**
     * Epoch milliseconds of the last notification, written by setLastNotificationNow and read by
     * sendNotification's throttle.
     */
    public long lastNotification(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        return prefs.getLong("lastSeenNotification", 0);  //zero if missing
    }

    /**
     * commit writes synchronously, so the new time is stored before sendNotification goes on to
     * dispatch.
     */
    public void setLastNotificationNow(Context context)
    {
        Long now = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong("lastSeenNotification", now);
        prefEditor.commit();
    }
}
