package com.calmeto.medoclock.Utilities;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    // Server registration url
    public static final String SERVER_URL = "http://localhost:8888/_med_gcm_api/push/register.php";

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "MedOClock GCM";

    /**
     * Broadcast action used by displayMessage. Receivers must register for this exact string.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.calmeto.medoclock.Utilities.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Delivered only to receivers registered for DISPLAY_MESSAGE_ACTION at send time.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
