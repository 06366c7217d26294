/* Stand-in for Google Play services (panorama internals): the callbacks zzi sends with a granted URI, wrapping the request's own. */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.net.Uri;

final class zzl implements zze {
    private final Context context;
    private final Uri uri;
    private final zze callbacks;

    zzl(Context context, Uri uri, zze callbacks) {
        this.context = context;
        this.uri = uri;
        this.callbacks = callbacks;
    }
}
