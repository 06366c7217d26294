/*
 * Implements PanoramaApi by enqueueing a zzj or zzk call on the given GoogleApiClient, and
 * supplies two static helpers that manage read access to a panorama URI. The two-argument zza
 * revokes that read grant.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.panorama.PanoramaApi;

public final class zzi implements PanoramaApi {
    static void zza(Context context, Uri uri) {
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    static void zza(Context context, zzg service, zze callbacks, Uri uri, Bundle bundle) throws RemoteException {
        // Read permission is granted to the Google Play services package before the remote call,
        // so the service can open the uri.
        context.grantUriPermission("com.google.android.gms", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        zzl wrappedCallbacks = new zzl(context, uri, callbacks);
        // If the call throws a RemoteException or RuntimeException, the grant is revoked before
        // rethrowing, so a failed call leaves no access behind.
        try {
            service.zza(wrappedCallbacks, uri, null, true);
        } catch (RemoteException e) {
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            throw e;
        } catch (RuntimeException e2) {
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            throw e2;
        }
    }

    @Override
    public final PendingResult<PanoramaResult> loadPanoramaInfo(GoogleApiClient googleApiClient, Uri uri) {
        return googleApiClient.enqueue(new zzj(this, googleApiClient, uri));
    }

    @Override
    public final PendingResult<PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient googleApiClient, Uri uri) {
        return googleApiClient.enqueue(new zzk(this, googleApiClient, uri));
    }
}
