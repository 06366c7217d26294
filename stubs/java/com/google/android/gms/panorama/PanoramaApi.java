/* Stand-in for Google Play services (panorama): the panorama API that the given internal zzi implements. */
package com.google.android.gms.panorama;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface PanoramaApi {

    /** The answer to a panorama request. */
    interface PanoramaResult {
    }

    PendingResult<PanoramaResult> loadPanoramaInfo(GoogleApiClient client, Uri uri);

    PendingResult<PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient client, Uri uri);
}
