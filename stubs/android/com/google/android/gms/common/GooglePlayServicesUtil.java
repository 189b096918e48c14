/*
 * Stand-in for Google Play services' availability check: this host counts as a device that has
 * Play services, so the check answers SUCCESS and there is no error to recover from.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
