/* Stand-in for Google Play services (common): the outcome of a failed connection to Play services, as an error code. */
package com.google.android.gms.common;

/**
 * Why a connection to Play services failed. The codes are the ones GooglePlayServicesUtil tells
 * apart.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
