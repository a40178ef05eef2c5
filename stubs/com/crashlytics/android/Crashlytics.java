// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics), not served by Maven Central.
// Logs what it is given through android.util.Log; crash() throws, as the real one does.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "setUserIdentifier " + identifier);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "setString " + key + "=" + value);
    }

    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
