package com.calmeto.medoclock.light;

import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.calmeto.medoclock.MyMedClock.RegisterUserActivity;
import com.calmeto.medoclock.MyMedClock.RegisteredUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main menu's registration, version, message, push id, analytics and rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRegistrationTest {

    private static ActivityController<MedOClockActivity> launch() {
        return Robolectric.buildActivity(MedOClockActivity.class).setup();
    }

    private static String registerText(MedOClockActivity menu) {
        return ((Button) menu.findViewById(R.id.btnRegister)).getText().toString();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void firstStartAsksToRegisterThenButtonShowsName() {
        ActivityController<MedOClockActivity> menu = launch();
        assertEquals("Register", registerText(menu.get()));
        RegisterUserActivity register = next(menu.get(), RegisterUserActivity.class).get();
        Button save = (Button) register.findViewById(R.id.registerSaveButton);
        EditText name = (EditText) register.findViewById(R.id.registerNameEditText);
        assertFalse(save.isEnabled());
        name.setText("Ann");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Ann");
        ((EditText) register.findViewById(R.id.registerEmailEditText)).setText("ann@example.com");
        save.performClick();
        assertTrue(register.isFinishing());

        menu.pause().resume();
        assertEquals("Ann", registerText(menu.get()));
        RegisteredUserModel stored = new RegisteredUserModel();
        stored.initWithAppSettings();
        assertTrue(stored.isRegistered);
        assertEquals("ann@example.com", stored.email);

        MedOClockActivity again = launch().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Ann", registerText(again));
    }

    @Test
    public void messageExtraIsToastedAndLongPressShowsVersion() {
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), MedOClockActivity.class).putExtra("message", "");
        Robolectric.buildActivity(MedOClockActivity.class, empty).setup();
        assertEquals(0, ShadowToast.shownToastCount());

        Intent start = new Intent(RuntimeEnvironment.getApplication(), MedOClockActivity.class).putExtra("message", "Ann missed a dose");
        MedOClockActivity menu = Robolectric.buildActivity(MedOClockActivity.class, start).setup().get();
        assertEquals("Ann missed a dose", ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.btnRegister).performLongClick();
        assertEquals("Version: 2.3.44", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushIdIsFetchedOnceStoredAndReusedOnNextStart() {
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        launch();
        assertEquals(1, background.size());
        background.get(0).run();
        idle();
        SharedPreferences gcm = prefs("MedOClockActivity");
        String id = gcm.getString("registration_id", "");
        assertFalse(id.isEmpty());
        assertEquals(44, gcm.getInt("appVersion", 0));

        launch();
        assertEquals(1, background.size());
        assertEquals(id, gcm.getString("registration_id", ""));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void viewsAndEventsReachAllFourAnalyticsThroughOneTracker() {
        launch();
        assertTrue(logged("GoogleAnalytics", "screen=Section_MainMenu {&t=screenview}"));
        assertTrue(logged("GoogleAnalytics", "&ec=Registered User Details"));
        assertTrue(logged("Answers", "logCustom Section_Main Menu "));
        assertTrue(logged("AppEventsLogger", "logEvent Section_MainMenu "));
        assertTrue(logged("FirebaseAnalytics", "logEvent Section_MainMenu "));
        assertTrue(logged("FirebaseAnalytics", "logEvent GeneralRegisteredUserName "));

        int trackersMade = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.startsWith("newTracker")) trackersMade++;
        }
        assertEquals(1, trackersMade);
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        assertSame(app.getDefaultTracker(), app.getDefaultTracker());
    }

    @Test
    public void rateDialogAppearsPastLaunchesAndDaysUntilNever() {
        SharedPreferences rater = prefs("apprater");
        for (int i = 0; i < 7; i++) {
            launch();
        }
        assertEquals(7, rater.getLong("launch_count", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // enough launches, but not enough days

        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        rater.edit().putLong("date_firstlaunch", fourDaysAgo).commit();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate MedO'Clock", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        launch();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(8, rater.getLong("launch_count", 0));
    }
}
