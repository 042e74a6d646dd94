// Stand-in for Google Play services' game sign-in helpers (a sign-in service that can't be had
// here): errors are shown in an AlertDialog; a failed connection is resolved by starting its
// resolution when it has one.
package com.google.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }

    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
            int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // the resolution is gone: report the failure
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        // actResp and requestCode are ignored and errorDescription is always shown, whereas the
        // real helper picks the message from actResp.
        showAlert(activity, activity.getString(errorDescription));
    }
}
