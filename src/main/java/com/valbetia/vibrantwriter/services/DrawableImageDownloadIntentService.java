/*
 * An IntentService whose handler, run on its worker thread, only writes one debug log line. The
 * try/catch wraps that single call and logs any exception.
 */
package com.valbetia.vibrantwriter.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class DrawableImageDownloadIntentService extends IntentService {

    private static final String TAG = "DrwableImageIntentService";

    public DrawableImageDownloadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
             Log.d("inside_Drawableservice", "saving_File");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("inside_fresco", "saving_File" + e);
        }
    }
}
