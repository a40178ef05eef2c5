/*
 * Launch statistics live in the private "apprater" preferences: app_launched must run on every
 * start, counts the launch, and calls showRateDialog only when both thresholds are met. The
 * dialog's buttons write to the same preferences object: "dontshowagain" ends all further
 * counting, and the neutral button resets both counters.
 */
package com.calmeto.medoclock.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a store rating once the app has been launched often enough over enough days. "Rate"
 * and "No, thanks" stop the prompt for good; "Later" starts the count again.
 */
public class AppRater {

    private final static String APP_TITLE = "MedO'Clock";

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set, the method returns before any count is read or written.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The count includes this launch, so the first start stores 1.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no start time yet, so this launch's time becomes the start of the
        // waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // Saved before the check, so this launch is counted whether or not the dialog appears.
        editor.commit();

        // The 24L factors make the product long: 3 days is 259,200,000 ms. For example, a 7th
        // launch two days after the first shows nothing, and the next launch after day three shows
        // the dialog.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60L * 60L * 1000L) {
            showRateDialog(mContext, prefs);
        }
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Rate " + APP_TITLE);
        builder.setMessage("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");

        builder.setPositiveButton("Rate " + APP_TITLE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is committed before the store page is opened.
                prefs.edit().putBoolean("dontshowagain", true).commit();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mContext.getPackageName())));
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Counting starts over, so the prompt returns after as many days and launches.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("launch_count", 0);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("dontshowagain", true).commit();
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
