/*
 * Handles incoming Firebase messages by copying the data payload into a Bundle, reading
 * NotificationType (default "1") and taking the message from the notification body, or else from
 * the data's Message. Type 4 asks the application's current checkout Handler to complete checkout
 * unless the text mentions "Gift Card", then stops. Other types continue: if the app is in the
 * foreground, the text is broadcast in-process as a "push-message" intent with a "message" extra;
 * otherwise nothing is posted here.
 */
package com.brinevan.ion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brinevan.ion.utilities.UtilFuncs;

import java.util.Map;

public class IONFirebaseMessager extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        // A non-numeric NotificationType makes new Integer throw NumberFormatException.
        Integer type = new Integer(extras.getString("NotificationType", "1"));
        // The notification body wins over the data payload's Message.
        String message = remoteMessage == null || remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody();
        if(message == null) {
            message = extras.getString("Message", null);
            if(message == null)
                return;
        }
        switch (type) {
            case 4:
                //Complete checkout from here.
                //Messages mentioning "Gift Card" don't complete the checkout.
                if(message == null || !message.contains("Gift Card")) {
                    try {
                        // Any exception, including one from a null handler, is printed and
                        // swallowed, so checkout completion silently does nothing.
                        Handler checkoutHandler = ((IonRewards)getApplication()).getCurrentCheckoutHandler();
                        checkoutHandler.obtainMessage(R.id.ion_complete_checkout).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 1:
                break;
        }
        if(message == null) {
            message = extras.getString("Message", null);
            if(message == null)
                return;
        }

        boolean appForeground = false;
        try {
            // If the application cannot report its state, appForeground stays false and no
            // broadcast is sent.
            appForeground = ((IonRewards) getApplication()).isAppInForground();
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(appForeground) {
            // Outside the ION Rewards build the brand is removed, so "Your ION Friend joined"
            // becomes "Your Friend joined".
            if (!UtilFuncs.isIonRewards()) {
                try {
                    message = message.replace("ION Friend", "Friend");
                } catch (Exception e) {
                }
            }
            final String finalMessage = message;
            // onMessageReceived runs off the main thread, so the broadcast is posted to the main
            // looper; LocalBroadcastManager delivers only within this process.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("push-message");
                    intent.putExtra("message", finalMessage);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            });
        }

    }
}
