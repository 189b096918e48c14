/*
 * Stand-in for AdMob's initialisation (ads are a Google service on a device): nothing to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
