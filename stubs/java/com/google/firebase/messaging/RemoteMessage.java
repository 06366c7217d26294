/* Stand-in for Firebase Cloud Messaging's message (not served here): a push message read from the extras it was delivered with. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message built from the delivery Intent's extras, in the layout of a pushed Intent:
 * <ul>
 * <li>every String extra is a data entry ({@link #getData()}), except the reserved ones: names
 * starting with "gcm." or "google.", and "from";</li>
 * <li>{@link #EXTRA_NOTIFICATION_BODY} ("gcm.notification.body") is the notification's body; without
 * it the message has no notification ({@link #getNotification()} is null).</li>
 * </ul>
 */
public class RemoteMessage {

    /** Extra holding the body of the message's notification part. */
    public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

    private final Map<String, String> data;
    private final Notification notification;

    /** Builds the message from the extras of a delivery Intent (see the class comment). */
    public RemoteMessage(Bundle extras) {
        Map<String, String> map = new HashMap<>();
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (EXTRA_NOTIFICATION_BODY.equals(key)) {
                    body = value == null ? null : value.toString();
                } else if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")
                        && !key.equals("from")) {
                    // collapse_key and message_type end up in the data here, while Firebase's
                    // getData leaves them out.
                    map.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(map);
        notification = body == null ? null : new Notification(body);
    }

    /** The data payload (never null). */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a push message. */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
