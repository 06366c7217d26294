/* Stand-in for Google Play services (panorama internals): the loadPanoramaInfo request of zzi, without a URI grant. */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class zzj extends zzm {
    private final Uri uri;

    zzj(zzi api, GoogleApiClient googleApiClient, Uri uri) {
        super(googleApiClient);
        this.uri = uri;
    }

    @Override
    protected final void zza(Context context, zzg service) throws RemoteException {
        service.zza(new zzn(this), uri, null, false);
    }
}
