/* Stand-in for Firebase Instance ID (not served here): one random id and push token per install, kept in the app's SharedPreferences. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * The install's instance id and push token. Both are made at random on first use and stored in the
 * SharedPreferences file {@link #PREFS_NAME} of the FirebaseApp's context, so they stay the same
 * for the install. Before FirebaseApp has a context they live in memory and are stored once it has.
 */
public class FirebaseInstanceId {

    public static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final SecureRandom RANDOM = new SecureRandom();

    private String pendingId;
    private String pendingToken;

    private FirebaseInstanceId() {
    }

    /**
     * Works before FirebaseApp is initialised, while Firebase's getInstance throws
     * IllegalStateException then.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The install's instance id (22 URL-safe characters). */
    public synchronized String getId() {
        return value(KEY_ID);
    }

    /** The install's push token: the instance id, a colon and 140 random URL-safe characters. */
    public synchronized String getToken() {
        // Always gives a value at once, while Firebase's getToken gives null until a token has
        // been fetched from the server.
        return value(KEY_TOKEN);
    }

    private String value(String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null || prefs.getString(KEY_ID, null) == null) {
            if (pendingId == null) {
                pendingId = randomText(16);
                pendingToken = pendingId + ":" + randomText(105);
            }
            if (prefs == null) {
                return KEY_ID.equals(key) ? pendingId : pendingToken;
            }
            prefs.edit().putString(KEY_ID, pendingId).putString(KEY_TOKEN, pendingToken).commit();
            pendingId = null;
            pendingToken = null;
        }
        return prefs.getString(key, null);
    }

    private static SharedPreferences prefs() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String randomText(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
