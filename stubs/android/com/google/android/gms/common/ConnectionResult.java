/*
 * Stand-in for Google Play services' ConnectionResult (Play services are a Google service on a
 * device).
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
