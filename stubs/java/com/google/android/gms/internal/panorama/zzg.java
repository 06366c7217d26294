/* Stand-in for Google Play services (panorama internals): the panorama service a request is sent to (called by zzi.zza). */
package com.google.android.gms.internal.panorama;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

interface zzg {
    /** Loads the panorama of uri; grantAccess says whether the caller granted read access to it. */
    void zza(zze callbacks, Uri uri, Bundle bundle, boolean grantAccess) throws RemoteException;
}
