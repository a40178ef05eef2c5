// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services), not served by Maven Central.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
