// Stand-in for com.facebook.FacebookSdk (Facebook SDK), not served by Maven Central.
// Keeps only the application context, which RegisteredUserModel reads preferences through.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
