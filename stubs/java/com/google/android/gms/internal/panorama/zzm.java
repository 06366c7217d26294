/* Stand-in for Google Play services (panorama internals): a panorama request, handed to GoogleApiClient.enqueue as its pending result. */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.panorama.PanoramaApi;

abstract class zzm implements PendingResult<PanoramaApi.PanoramaResult> {
    private final GoogleApiClient client;

    zzm(GoogleApiClient client) {
        this.client = client;
    }

    /** Sends the request to the panorama service. */
    protected abstract void zza(Context context, zzg service) throws RemoteException;
}
