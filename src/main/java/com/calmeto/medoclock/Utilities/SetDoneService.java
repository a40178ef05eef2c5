package com.calmeto.medoclock.Utilities;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Started each night by the alarm MyMedClockActivity sets. It clears the "resetDone" flag in the
 * default preferences, so the next arrangeMain in MyMedClockActivity marks every row not done
 * (and sets the flag again).
 */
public class SetDoneService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("resetDone", false);
        editor.commit();

        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
