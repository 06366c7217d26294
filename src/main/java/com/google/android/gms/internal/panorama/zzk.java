/*
 * Keeps the uri for a loadPanoramaInfoAndGrantAccess call and, when run with a context and
 * service, passes it to zzi.zza, which grants read access first.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class zzk extends zzm {
    private final Uri zzb;

    zzk(zzi api, GoogleApiClient googleApiClient, Uri uri) {
        super(googleApiClient);
        this.zzb = uri;
    }

    @Override
    protected final void zza(Context context, zzg service) throws RemoteException {
        zzi.zza(context, service, new zzn(this), this.zzb, null);
    }
}
