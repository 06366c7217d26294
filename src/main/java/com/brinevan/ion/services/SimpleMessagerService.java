/*
 * Pulls title, message and the vibrate flag from each start Intent, delegates to
 * SimpleMessageJobService.showNotification, and stops once the message is posted.
 */
package com.brinevan.ion.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Service (before API 26) that shows a pushed or geofence message as a notification, then stops.
 * Extras: "message", an optional "title" and "vibrate".
 */
public class SimpleMessagerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent has no message to show, so it is skipped, but the start is still ended
        // below.
        if (intent != null) {
            SimpleMessageJobService.showNotification(this, intent.getStringExtra("title"),
                    intent.getStringExtra("message"), intent.getBooleanExtra("vibrate", false));
            // Releases the wake lock when GCMWakefulListener started this service wakefully.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        // Stopping by startId keeps the service alive if a newer start arrived in the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
