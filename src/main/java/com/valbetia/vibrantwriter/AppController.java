/*
 * Registers this instance in a static field when the application is created and starts Fresco at
 * that point. It also keeps one Volley request queue, built on first use, that addToReqQueue
 * feeds. getInstance returns null until onCreate has run.
 */
package com.valbetia.vibrantwriter;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The Application: holds the one Volley request queue and starts Fresco before any
 * SimpleDraweeView is inflated.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Fresco.initialize(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is built once from the application context, so it outlives any activity; later
     * calls reuse it.
     */
    public <T> void addToReqQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }
}
