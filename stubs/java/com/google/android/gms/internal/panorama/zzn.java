/* Stand-in for Google Play services (panorama internals): the callbacks of one panorama request (made by zzk and zzj). */
package com.google.android.gms.internal.panorama;

final class zzn implements zze {
    private final zzm request;

    zzn(zzm request) {
        this.request = request;
    }
}
