package com.calmeto.medoclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calmeto.medoclock.light.MedOClockActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opening screens the way the app does, shared by the tests. */
public final class Screens {

    private Screens() {
    }

    /** The main menu, started; its first start asks to register, and that request is taken off. */
    public static ActivityController<MedOClockActivity> menu() {
        ActivityController<MedOClockActivity> menu = Robolectric.buildActivity(MedOClockActivity.class).setup();
        shadowOf(menu.get()).getNextStartedActivity();
        return menu;
    }

    /** Builds and sets up the activity the intent names, from that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Builds the activity the given one started last, from that intent. */
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** As {@link #next(Activity)}, asserting the started activity is the expected screen. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
