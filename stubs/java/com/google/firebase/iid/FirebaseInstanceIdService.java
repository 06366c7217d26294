/* Stand-in for Firebase Instance ID's service (not served here): a Service told of a token refresh by an INSTANCE_ID_EVENT start. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Subclasses override {@link #onTokenRefresh()}. Starting the service with an Intent of action
 * {@link #ACTION_INSTANCE_ID_EVENT} calls it, as the system does when the push token changes.
 */
public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when the push token may have changed. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
