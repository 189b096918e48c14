/*
 * Static entry point that runs the token flag and topic subscription by constructing a
 * RegistrationIntentService.
 */
package com.valbetia.vibrantwriter.fcm;

import android.content.Context;

import java.io.IOException;

public class SendTokenOnAppOpen {
    private static final String TAG = "SendTokenOnAppOpen";

    public static void sendTokenOnAppOpen(Context context) throws IOException {
       new RegistrationIntentService(context);
    }
}
