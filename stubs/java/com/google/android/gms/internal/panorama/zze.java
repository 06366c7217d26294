/* Stand-in for Google Play services (panorama internals): the callbacks a panorama request answers to (zzi passes them on). */
package com.google.android.gms.internal.panorama;

interface zze {
}
