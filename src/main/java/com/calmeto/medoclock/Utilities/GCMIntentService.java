/*
 * Handles GCMBaseIntentService callbacks: registration, unregistration and errors are logged and
 * handed to displayMessage, and an incoming message is also posted as a notification by
 * generateNotification. The sender id goes to the base class in the constructor. Every
 * notification uses the same NOTIFICATION_ID, so a new message replaces the one already shown
 * instead of adding another.
 */
package com.calmeto.medoclock.Utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import static com.calmeto.medoclock.Utilities.CommonUtilities.EXTRA_MESSAGE;
import static com.calmeto.medoclock.Utilities.CommonUtilities.SENDER_ID;
import static com.calmeto.medoclock.Utilities.CommonUtilities.TAG;
import static com.calmeto.medoclock.Utilities.CommonUtilities.displayMessage;

/**
 * Handles what GCMReceiver hands over: a push message becomes a notification that opens the main
 * menu, which toasts the message.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * A fixed id means only the latest pushed message stays in the notification area.
     */
    public static final int NOTIFICATION_ID = 2;

    /**
     * The base class takes the sender id; a service also needs a public no-argument constructor so
     * the system can create it.
     */
    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        displayMessage(context, "Device registered");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        displayMessage(context, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The text is passed to displayMessage and also posted as a notification.
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        Log.i(TAG, "Received message: " + message);
        displayMessage(context, message);
        generateNotification(context, message);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        displayMessage(context, "Error: " + errorId);
    }

    // Posts the message; tapping it opens MedOClockActivity with the message as "message" extra.
    private static void generateNotification(Context context, String message) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MedOClockActivity.class);
        notificationIntent.putExtra(EXTRA_MESSAGE, message);
        // NEW_TASK is needed when starting from a non-activity context; CLEAR_TOP brings an
        // existing MedOClockActivity to the top and closes the activities above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT so the extra is this message, not the one of an earlier notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle lets a long message expand, setContentText gives the collapsed line, and
        // auto-cancel removes the notification once tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("MedO'Clock")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
