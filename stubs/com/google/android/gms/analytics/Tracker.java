// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics), not served by Maven Central.
// Logs every hit it is given; the screen name stays set and goes with later hits, as on the real tracker.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(GoogleAnalytics.TAG, "send " + trackingId + " screen=" + screenName + " " + params);
    }
}
