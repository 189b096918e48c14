/*
 * Runs the token setup again through SendTokenOnAppOpen whenever Firebase refreshes the
 * registration token, logging an IOException rather than letting the callback throw.
 */
package com.valbetia.vibrantwriter.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
	public void onTokenRefresh() {
        try {
            SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "token refresh called");
    }

}
