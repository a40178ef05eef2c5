package com.calmeto.medoclock.light;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object: starts the Facebook SDK (whose context RegisteredUserModel reads
 * preferences through) and holds the one Google Analytics tracker singletonAnalyticsLogger uses.
 */
public class AnalyticsApplication extends Application {

    // Google Analytics property id
    private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Made on first use, then the same tracker every time.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
