/* Stand-in for Firebase Cloud Messaging's service (not served here): a Service that turns a MESSAGING_EVENT start into onMessageReceived. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Subclasses override {@link #onMessageReceived(RemoteMessage)}. Starting the service with an
 * Intent of action {@link #ACTION_MESSAGING_EVENT} delivers a push as the system would: a
 * {@link RemoteMessage} is built from the Intent's extras (layout in RemoteMessage) and handed to
 * onMessageReceived, on the thread that delivered the start command.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called for each delivered push message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // Runs on the thread of onStartCommand, the main thread, whereas Firebase calls
            // onMessageReceived on a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
