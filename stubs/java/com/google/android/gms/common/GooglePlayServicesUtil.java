/* Stand-in for Google Play services (common): tells which connection errors the user can fix and builds the dialog that says so. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** Missing, outdated, disabled or broken Play services can be fixed by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog that explains the error; returns null for an error the user cannot fix. The
     * request code would belong to the Play store screen that fixes it, which is not here.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                message = "This app needs Google Play services, which is missing from your phone.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This app needs an update of Google Play services.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This app needs Google Play services, which is turned off.";
                break;
            case ConnectionResult.SERVICE_INVALID:
                message = "Google Play services on your phone does not work. Reinstall it.";
                break;
            default:
                return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
