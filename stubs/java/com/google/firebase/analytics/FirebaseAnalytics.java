/* Stand-in for Firebase Analytics (not served here): keeps every logged event, user property and user id in memory. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One instance per application. Nothing leaves the process: what the app logs is kept in memory
 * and can be read back with {@link #getLoggedEvents()}, {@link #getUserProperties()} and
 * {@link #getUserId()}.
 */
public class FirebaseAnalytics {

    /** Names of the predefined events the app logs. */
    public static class Event {
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
        public static final String APP_OPEN = "app_open";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String SIGN_UP = "sign_up";
    }

    /** One logged event: its name and a copy of its parameters. */
    public static class LoggedEvent {
        private final String name;
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return params;
        }
    }

    private static final Map<Context, FirebaseAnalytics> instances = new WeakHashMap<>();

    private final List<LoggedEvent> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    /** The instance of the context's application (a new Application gets a new instance). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // Keeps one instance per application context, while Firebase keeps a single instance for
        // the whole process.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseAnalytics instance = instances.get(appContext);
        if (instance == null) {
            instance = new FirebaseAnalytics();
            instances.put(appContext, instance);
        }
        return instance;
    }

    /** Records the event with a copy of its parameters (an empty Bundle when null). */
    public synchronized void logEvent(String name, Bundle params) {
        // Any name is recorded, while Firebase drops events whose names break its naming rules,
        // such as more than 40 characters.
        events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** Sets the property; a null value removes it. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /** The events logged so far, oldest first. */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        // getLoggedEvents, getUserProperties and getUserId have no counterpart in Firebase's
        // class, which keeps nothing to read back.
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new HashMap<>(userProperties));
    }

    public synchronized String getUserId() {
        return userId;
    }
}
