package com.valbetia.vibrantwriter;

import com.facebook.soloader.SoLoader;

/** The app under Robolectric: its native library folder is null, so SoLoader runs in test mode. */
public class TestApp extends AppController {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
