/*
 * IntentService that handles only the "delete_blog_posts" action. For that action it passes the
 * "noOfMessages" extra, or 0 when the extra is absent, to
 * WordPressTableUtility.QueryDBClearBlogPosts on its worker thread. Any other action does nothing.
 */
package com.valbetia.vibrantwriter.services;

import android.app.IntentService;
import android.content.Intent;

import com.valbetia.vibrantwriter.database.wordpressDBUtil.WordPressTableUtility;

/**
 * Carries out the settings screens' requests off the main thread.
 */
public class OtherPreferenceIntentService extends IntentService {
    private static final String TAG = "OtherPreferenceIntentService";

    public OtherPreferenceIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("delete_blog_posts".equals(intent.getAction())) {
            WordPressTableUtility.QueryDBClearBlogPosts(getApplicationContext(), intent.getIntExtra("noOfMessages", 0));
        }
    }
}
