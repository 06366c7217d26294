/*
 * Handles incoming GCM messages by printing a fixed line; neither the sender nor the data is read.
 */
package com.brinevan.ion.services;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMListener extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        getApplication();
        System.out.println("test");
    }


}
