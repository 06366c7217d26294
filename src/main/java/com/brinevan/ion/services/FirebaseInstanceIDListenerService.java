/*
 * When the push token is refreshed, stores it on the application object and, if an access token is
 * saved in "App_Prefs", sends it to the server's /session endpoint as a JSON PUT on a background
 * thread. The thread needs a last known location (GPS first, then network) and stops without
 * sending when none is available. It derives a device UUID from telephony identifiers or the
 * Android ID, passes it with the access token, body and coordinates to UtilFuncs.getIonPutHeaders,
 * then writes the body and reads the response. The same "access-token" key is read by
 * GeofenceTransitionsBroadcastReceiver.getAccessToken.
 */
package com.brinevan.ion.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.models.TLSSocketFactory;
import com.brinevan.ion.utilities.UtilFuncs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class FirebaseInstanceIDListenerService extends FirebaseInstanceIdService {

    public FirebaseInstanceIDListenerService() {
    }

    @Override
    public void onTokenRefresh() {
        // The token is stored on the application before the thread starts, and the thread reads it
        // back from there when it builds the body, so the body carries the value current at that
        // moment.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        ((IonRewards) getApplication()).setToken(instanceId.getToken());
        final SharedPreferences prefs = this.getSharedPreferences("App_Prefs", MODE_PRIVATE);

        prefs.getString("installId", null);
        // When no access token is saved, no request is made and the new token is kept only on the
        // application object.
        final String access_token = prefs.getString("access-token", null);
        if (access_token != null) {
            try {
                final String url = ((IonRewards) getApplication()).getApi() + "/session";
                // Network access runs on its own thread because Android rejects network calls on
                // the main thread; onTokenRefresh returns as soon as the thread starts.
                Thread t = new Thread() {

                    public void run() {
                        String jsonStr = "";  //will be used as Body for method PUT (json)
                        try {
                            // JSONObject quotes and escapes the token string.
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("push-token", ((IonRewards) getApplication()).getToken());
                            jsonStr = jsonObj.toString();
                        } catch (Exception e) {
                            //{"push-token": "CLOUD_MESSAGING_TOKEN_STRING"}
                            jsonStr = "{\"push-token\" :" + ((IonRewards) getApplication()).getToken() + "}";
                        }

                        // The -1 defaults never reach the request, because the block below returns
                        // before any header is built unless a real fix was found.
                        Location loc = null;
                        double longitude = -1;
                        double latitude = -1;

                        try {
                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            try {
                                // getLastKnownLocation throws SecurityException without location
                                // permission; catching it here still lets the network provider be
                                // tried.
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

                            // With no fix from either provider the thread ends here, so the server
                            // is not told about the new token on this refresh.
                            if (loc != null) {
                                longitude = loc.getLongitude();
                                latitude = loc.getLatitude();
                            } else {
                                return;
                            }
                        } catch (Exception e2) {
                            return;
                        }

                        URL u = null;
                        HttpsURLConnection conn = null;
                        InputStream is = null;
                        InputStreamReader isr = null;
                        BufferedReader br = null;
                        StringBuilder sb = new StringBuilder();
                        Bundle b = new Bundle();
                        int responseCode = -1;

                        String uuid = null;
                        // The UUID is derived fresh on every refresh, from the same inputs as
                        // GeofenceTransitionsBroadcastReceiver.setDeviceId.
                        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            try {
                                final String tmDevice, tmSerial, androidId;
                                // Concatenating with "" turns a null identifier into the string
                                // "null", so the hash below still has input.
                                tmDevice = "" + telephonyManager.getDeviceId();
                                tmSerial = "" + telephonyManager.getSimSerialNumber();
                                androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                                // The Android ID hash fills the most significant 64 bits; the
                                // device ID hash is shifted into the upper half of the least
                                // significant 64 bits and OR'd with the SIM serial hash.
                                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                                uuid = deviceUuid.toString();
                            } catch (SecurityException ex) {
                                try {
                                    // without phone permission, fall back to a UUID built from the android id
                                    final String androidId = Settings.Secure.getString(FirebaseInstanceIDListenerService.this
                                            .getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                    // For any other Android ID the result is a name-based (MD5)
                                    // UUID of its UTF-8 bytes, so it is the same on every run; for
                                    // this one value the telephony device ID is used instead, or a
                                    // random UUID, different each time, when that is null.
                                    if (!"9774d56d682e549c".equals(androidId)) {
                                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                                    } else {
                                        final String deviceId = ((TelephonyManager) FirebaseInstanceIDListenerService.this
                                                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                        uuid = (deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID
                                                .randomUUID()).toString();
                                    }
                                } catch (UnsupportedEncodingException ex2) {
                                    // Every Java platform must support UTF-8, so this wrap is not
                                    // expected to run; if it did, the exception would end the
                                    // thread.
                                    throw new RuntimeException(ex2);
                                }
                            }
                        } else {
                            try {
                                final String androidId = Settings.Secure.getString(FirebaseInstanceIDListenerService.this
                                        .getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                if (!"9774d56d682e549c".equals(androidId)) {
                                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                                } else {
                                    final String deviceId = ((TelephonyManager) FirebaseInstanceIDListenerService.this
                                            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                    uuid = (deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID
                                            .randomUUID()).toString();
                                }
                            } catch (UnsupportedEncodingException ex2) {
                                throw new RuntimeException(ex2);
                            }
                        }

                        try {
                            u = new URL(url);
                            conn = (HttpsURLConnection) u.openConnection();
                            // Sockets for this connection come from TLSSocketFactory instead of
                            // the default factory.
                            conn.setSSLSocketFactory(new TLSSocketFactory());
                            conn.setRequestMethod("PUT");
                            conn.setDoOutput(true);
                            // Headers must be set before getOutputStream opens the connection,
                            // since HttpURLConnection rejects request properties after that. The
                            // same UUID is passed twice, with the body and coordinates.
                            UtilFuncs.getIonPutHeaders(conn, url, FirebaseInstanceIDListenerService.this.getApplicationContext(), uuid,
                                    uuid, access_token, jsonStr, latitude, longitude, false);
                            conn.setRequestProperty("Content-Type", "application/json");  //tell the server we are sending JSON
                            OutputStream os = conn.getOutputStream();  //opens a connection to server to write (PUT) content to server
                            // No charset is given, so the writer uses the platform default
                            // charset.
                            OutputStreamWriter osw = new OutputStreamWriter(os);
                            BufferedWriter bw = new BufferedWriter(osw);  //will help us write content to server
                            bw.write(jsonStr);  //writes the JSON string inserting it into the body of the PUT
                            bw.close(); //closes the writer and sends the content
                            // getOutputStream has already connected, so HttpURLConnection ignores
                            // this call.
                            conn.connect();  //connect (throws an IOException if something goes wrong)
                        } catch (Exception e) {
                            // Any failure while sending ends the thread; nothing is retried.
                            e.printStackTrace();
                            return;
                        }
                        // getInputStream throws for error statuses such as 4xx or 5xx; that
                        // exception and any read failure are ignored.
                        try {
                            is = conn.getInputStream();
                            isr = new InputStreamReader(is);
                            br = new BufferedReader(isr);
                            sb = new StringBuilder();
                            String line;
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            br.close();
                            responseCode = conn.getResponseCode();
                        } catch (Exception e) {
                        }

                    }
                };
                t.start();
            } catch (Exception e) {
            }
        }
    }
}
