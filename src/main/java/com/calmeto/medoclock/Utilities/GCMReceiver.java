/*
 * Routes incoming GCM broadcasts to the intent service named by the returned string, which must
 * match that service's fully qualified class name.
 */
package com.calmeto.medoclock.Utilities;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // Given as text, so renaming or moving the service is not caught by the compiler.
        return "com.calmeto.medoclock.Utilities.GCMIntentService";
    }
}
