/*
 * Screen shown when a reminder fires. On creation it plays the default notification sound,
 * vibrates briefly, posts a status-bar notification and shows a dialog, all carrying the "title"
 * extra from the launching intent. Tapping the notification opens MedOClockActivity, and pressing
 * Ok closes this screen.
 */
package com.calmeto.medoclock.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

public class MyAlarmResponse extends Activity {
    /**
     * A fixed ID, so each new alarm replaces the previous notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_layout);

        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        // Plays the sound once on the application context.
        r.play();

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 300 milliseconds, which needs the VIBRATE permission.
        vibrator.vibrate(300);

        // The launching intent must carry extras; getExtras returns null when there are none, and
        // this call would then throw. A missing "title" key gives null text.
        String title = this.getIntent().getExtras().getString("title");

        sendNotification(title);

        showAlertChoose(title);
    }

    // Put the message into a notification that opens the main activity and post it.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags means the same PendingIntent is reused for every alarm that
        // targets MedOClockActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MedOClockActivity.class), 0);

        // BigTextStyle shows the whole message when expanded, and setContentText supplies the
        // one-line collapsed text.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("MedO'Clock")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    //Reminder alert
    public void showAlertChoose(String title) {

        // The dialog belongs to this activity, and its Ok button ends the activity.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("MedO'Clock");

        alertDialog.setMessage(title);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Uses a built-in platform drawable, so no app resource is needed.
        alertDialog.setIcon(android.R.drawable.checkbox_on_background);
        alertDialog.show();

    }
}
