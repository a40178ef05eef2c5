// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services), not served by Maven Central.
// register hands out a new registration id on every call, made from a random UUID.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String TAG = "GoogleCloudMessaging";
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        String registrationId = UUID.randomUUID().toString();
        Log.d(TAG, "register " + String.join(",", senderIds) + " -> " + registrationId);
        return registrationId;
    }
}
