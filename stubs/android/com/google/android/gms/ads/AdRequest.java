/*
 * Stand-in for AdMob's AdRequest (ads are a Google service on a device): a request for a banner
 * that the stand-in AdView takes and shows nothing for.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
