// Stand-in for com.google.android.gcm.GCMBroadcastReceiver (the old GCM client library), not served by Maven Central.
// Hands each intent it receives, same action and extras, to the service class its subclass names.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String className = getGCMIntentServiceClassName(context);
        Log.v("GCMBroadcastReceiver", "onReceive " + intent.getAction() + " -> " + className);
        intent.setClassName(context, className);
        context.startService(intent);
    }

    protected abstract String getGCMIntentServiceClassName(Context context);
}
