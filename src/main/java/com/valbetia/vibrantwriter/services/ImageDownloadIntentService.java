/*
 * IntentService that, on its worker thread, opens the URL in the "Imgurl" extra and decodes the
 * stream into a bitmap. It passes the bitmap to Utility.saveFile under "img" followed by the URL
 * with every '/' replaced by 'a'. A missing extra, data that does not decode, or an IOException
 * leaves no file saved.
 */
package com.valbetia.vibrantwriter.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.valbetia.vibrantwriter.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a post's image into the app's files, under the name the adapters look for.
 */
public class ImageDownloadIntentService extends IntentService {
    private static final String TAG = "ImageDownloadService";

    public ImageDownloadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String imgUrl = intent.getStringExtra("Imgurl");
        if (imgUrl == null) {
            return;
        }
        // try-with-resources closes the stream on both success and failure. Name example:
        // "a/b.png" is saved as "imgaab.png".
        try (InputStream in = new URL(imgUrl).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                Utility.saveFile(getApplicationContext(), bitmap, "img" + imgUrl.replace('/', 'a'));
            }
        } catch (IOException e) {
            Log.e(TAG, "image download failed " + e);
        }
    }
}
