// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers), not served by Maven Central.
// Logs each custom event through android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "logCustom " + event);
    }
}
