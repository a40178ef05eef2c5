package com.calmeto.medoclock.Utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the reminder alarms MyMedClockActivity sets. It opens MyAlarmResponse with the
 * alarm's "title" extra and stops.
 */
public class MyAlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent responseIntent = new Intent(getApplicationContext(), MyAlarmResponse.class);
        // A service has no task of its own, so the activity needs a new one.
        responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        responseIntent.putExtra("title", intent.getStringExtra("title"));
        startActivity(responseIntent);

        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
