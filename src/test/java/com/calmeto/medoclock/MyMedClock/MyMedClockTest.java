/*
 * Robolectric tests for My Med Clock, each reached through the main menu's button. Each test seeds
 * the FreshDatabase rule's DatabaseHelper with users, doses and appointments, then opens a fresh
 * clock screen. The tests check what the list shows, what the Done dialog stores, which alarms the
 * shadow AlarmManager holds, and what a fired alarm or the nightly service does. Helpers read the
 * inflated list back as plain strings: header icons become "sun"/"moon" and rows become their time
 * text, so assertions compare simple lists. The push test copies standard output into a buffer so
 * it can look for the request line printed by the server it starts.
 */
package com.calmeto.medoclock.MyMedClock;

import com.calmeto.medoclock.FreshDatabase;
import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.medoclock.MedAppoinments.AppointmentModel;
import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.MyAlarmResponse;
import com.calmeto.medoclock.Utilities.MyAlarmService;
import com.calmeto.medoclock.Utilities.SetDoneService;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;
import com.calmeto.medoclock.stubs.MedFriendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** My Med Clock, opened from the main menu, with its reminders and nightly reset. */
@RunWith(RobolectricTestRunner.class)
public class MyMedClockTest {

    @Rule
    public final FreshDatabase database = new FreshDatabase();

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager. Every alarm the activity or its services schedule
     * lands here, and alarm() and renewals() read it back.
     */
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    DatabaseHelper db;

    @Before
    public void setUp() {
        // The rule supplies the helper before each test, and every seeding helper below writes
        // through it.
        db = database.get();
    }

    UserModel user(String name) {
        // Only the second argument is filled in; the list and the alarm titles show it as the
        // user's name.
        UserModel u = new UserModel("", name, "", "", "", "", "", "", "", "", "");
        db.getUserDao().create(u);
        return u;
    }

    /**
     * Each call creates its own parent, even when the medicine name repeats, and then one
     * medication under it. The time is given as "HH:mm", and renew may be null when no renewal
     * alarm is wanted.
     */
    void dose(UserModel u, String med, String time, Date renew) {
        MedParentModel parent = new MedParentModel(med, u);
        db.getMedParentDao().create(parent);
        db.getMedicationDao().create(new MedicationModel(med, time, false, true, "mg", "500", parent, renew));
    }

    static String today() {
        // Uses the day format the appointments are stored with, in the default time zone. An
        // appointment dated any other day is expected to be left out of the list.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** Opens My Med Clock through the main menu's button. */
    ActivityController<MyMedClockActivity> open() {
        ActivityController<MedOClockActivity> menu = menu();
        menu.get().findViewById(R.id.menu_clock_image).performClick();
        // Takes the intent the click started, so the clock is built exactly as the menu would
        // launch it.
        Intent started = shadowOf(menu.get()).getNextStartedActivity();
        // The menu is torn down first, so only the new clock instance is alive. Each call to
        // open() therefore reloads everything from the database.
        menu.pause().stop().destroy();
        return Robolectric.buildActivity(MyMedClockActivity.class, started).setup();
    }

    /** The list as shown: "sun"/"moon" for a header, else the row's time. */
    static List<String> shown(Activity clock) {
        ViewGroup area = clock.findViewById(R.id.linearInflatableArea);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < area.getChildCount(); i++) {
            View v = area.getChildAt(i);
            // A header is recognised by its id, and sun versus moon by the drawable resource it
            // was created from. Children that have neither a header id nor a timeTextView are
            // skipped.
            if (v.getId() == R.id.wetterImage) {
                out.add(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.image_sun ? "sun" : "moon");
            } else if (v.findViewById(R.id.timeTextView) != null) {
                out.add(text(v, R.id.timeTextView));
            }
        }
        return out;
    }

    static View row(Activity clock, String time) {
        ViewGroup area = clock.findViewById(R.id.linearInflatableArea);
        for (int i = 0; i < area.getChildCount(); i++) {
            // Returns the first row whose time text matches exactly, or null when none does.
            // Callers then fail on the null.
            if (area.getChildAt(i).findViewById(R.id.timeTextView) != null && text(area.getChildAt(i), R.id.timeTextView).equals(time)) {
                return area.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int color(View row) {
        // Assumes the row's background is a plain ColorDrawable; any other drawable makes the cast
        // throw.
        return ((ColorDrawable) row.findViewById(R.id.relativeLayoutContactInflatableOne).getBackground()).getColor();
    }

    @Test
    public void listShowsAllDosesAndTodaysAppointmentsSortedWithHeadersOverdueRed() {
        UserModel ann = user("Ann");
        dose(ann, "Aspirin", "23:59", null);
        dose(ann, "Bisoprolol", "08:00", null);
        dose(user("Bob"), "Coumadin", "00:00", null);
        db.getAppDao().create(new AppointmentModel("Dr Who", "x", "checkup", "Ann", "03:05 PM", today()));
        // Same user and time, but a past date, so this appointment must not appear.
        db.getAppDao().create(new AppointmentModel("Dr No", "x", "", "Ann", "03:05 PM", "01/01/2000"));
        // The list reads the time of day from Robolectric's clock: put it at noon.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());

        Activity clock = open().get();

        // Expected order is by time of day, with "03:05 PM" read as 15:05 and placed between 08:00
        // and 23:59. A moon header precedes 00:00, a sun header precedes 08:00, and a moon header
        // precedes the afternoon group.
        assertEquals(List.of("moon", "00:00", "sun", "08:00", "moon", "03:05 PM", "23:59"), shown(clock));
        View appointment = row(clock, "03:05 PM");
        assertEquals("Ann Dr Who checkup", text(appointment, R.id.nameTextView) + " "
                + text(appointment, R.id.medDoctTextView) + " " + text(appointment, R.id.doseNoteTextView));
        assertEquals("Bob", text(row(clock, "00:00"), R.id.nameTextView));
        // Past and not done: red; the rest alternate blue and grey.
        assertEquals(0xFFFF8080, color(row(clock, "00:00")));
        assertEquals(0xFFFF8080, color(row(clock, "08:00")));
        assertEquals(MyMedClockActivity.BLUE, color(appointment));
        assertEquals(MyMedClockActivity.GRAY, color(row(clock, "23:59")));
    }

    @Test
    public void editedAppointmentShowsOnceAtItsNewTimeOrNoteAndOneMovedToAnotherDayIsGone() {
        user("Ann");
        db.getAppDao().create(new AppointmentModel("Dr Who", "x", "ECG", "Ann", "03:05 PM", today()));
        db.getAppDao().create(new AppointmentModel("Dr No", "x", "", "Ann", "04:00 PM", today()));
        // Both appointments are dated today, so both show, in time order.
        assertEquals(List.of("moon", "03:05 PM", "04:00 PM"), shown(open().get()));

        // updateRaw changes the stored appointment directly, without going through any screen. The
        // next open must pick up the change.
        db.getAppDao().updateRaw("UPDATE appointmentmodel SET time = ? WHERE doctor = ?", "05:10 PM", "Dr Who");
        db.getAppDao().updateRaw("UPDATE appointmentmodel SET shortDate = ? WHERE doctor = ?", "01/01/2000", "Dr No");
        assertEquals(List.of("moon", "05:10 PM"), shown(open().get()));
        // The clock's own table holds one record after the reload. The edited appointment is not
        // added a second time, and the moved one is dropped.
        assertEquals(1, db.getMainDao().queryForAll().size());

        // Only the note changes this time; the row must keep its time and show the new note.
        db.getAppDao().updateRaw("UPDATE appointmentmodel SET appNote = ? WHERE doctor = ?", "ECG and blood pressure", "Dr Who");
        Activity clock = open().get();
        assertEquals(List.of("moon", "05:10 PM"), shown(clock));
        assertEquals("ECG and blood pressure", text(row(clock, "05:10 PM"), R.id.doseNoteTextView));
    }

    /** Taps the row's "Done?" button and answers the dialog. */
    static void answerDone(Activity clock, String time, int button) {
        row(clock, time).findViewById(R.id.doneButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opened by the tap must be the confirmation titled "Done?", or the helper
        // fails before answering it.
        assertEquals("Done?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Runs the work the button posted on the main looper, so the stored mark and the redrawn
        // row are in place before the caller asserts.
        idle();
    }

    static boolean doneShown(Activity clock, String time) {
        ImageView done = row(clock, time).findViewById(R.id.doneButton);
        boolean grey = shadowOf(done.getDrawable()).getCreatedFromResId() == R.drawable.button_done_gray;
        // The grey drawable and the disabled state must agree. The method returns true when the
        // row is shown as done.
        assertEquals(grey, !done.isEnabled());
        return grey;
    }

    @Test
    public void doneYesMarksGreyKeptAfterRestartNoDoesNothing() {
        dose(user("Ann"), "Aspirin", "08:00", null);
        ActivityController<MyMedClockActivity> clock = open();

        answerDone(clock.get(), "08:00", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(doneShown(clock.get(), "08:00"));
        // The first record in the clock's table is the only one here, the 08:00 dose.
        assertFalse(db.getMainDao().queryForAll().get(0).isDone());

        answerDone(clock.get(), "08:00", AlertDialog.BUTTON_POSITIVE);
        assertTrue(doneShown(clock.get(), "08:00"));
        assertEquals(List.of("sun", "08:00"), shown(clock.get()));

        clock.pause().stop().destroy();
        // A new activity instance reads the done mark back from the database.
        assertTrue(doneShown(open().get(), "08:00"));
    }

    ScheduledAlarm alarm(Class<?> service, String title) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Matches on the target service's class name and, if a title is given, on a title
            // prefix. A null title matches any alarm for that service, and the method returns null
            // when nothing matches.
            if (i.getComponent().getClassName().equals(service.getName()) && (title == null || i.getStringExtra("title").startsWith(title))) {
                return a;
            }
        }
        return null;
    }

    /** Asserts the alarm is due within a day, at the given clock time. */
    static void assertNext(ScheduledAlarm a, String pattern, String expected) {
        // The trigger is formatted in the default time zone. It must lie strictly after now and at
        // most INTERVAL_DAY (86,400,000 ms) ahead. So a time of day already past today, such as
        // 13:30 checked at 14:30, must be set for tomorrow, 23 hours away.
        assertEquals(expected, new SimpleDateFormat(pattern).format(new Date(a.triggerAtTime)));
        assertTrue(a.triggerAtTime > System.currentTimeMillis());
        assertTrue(a.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void alarmsAtTimePlusFiveAndRenewalDayFireNotificationAndDialog() {
        // hour is 3,600,000 ms.
        long now = System.currentTimeMillis(), hour = 3600000;
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // A dose time one hour in the past, which forces the next-day case in assertNext.
        String past = hm.format(new Date(now - hour));
        Calendar renew = Calendar.getInstance();
        renew.set(Calendar.MONTH, Calendar.DECEMBER);
        renew.set(Calendar.DAY_OF_MONTH, 31);
        // The renewal date is 31 December of the current year, at the current time of day.
        dose(user("Ann"), "Aspirin", past, renew.getTime());
        // An appointment's time reads like "03:05 PM".
        db.getAppDao().create(new AppointmentModel("Dr Who", "x", "", "Ann",
                new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(now + hour)), today()));
        open();

        String first = "Time for Ann to take his/her medication ", second = "Second reminder: time for Ann to take his/her medication ";
        assertNext(alarm(MyAlarmService.class, first + "Aspirin @ " + past), "HH:mm", past);
        // The second reminder is expected 300,000 ms, five minutes, after the dose time: a 13:30
        // dose gives 13:35.
        assertNext(alarm(MyAlarmService.class, second + "Aspirin"), "HH:mm", hm.format(new Date(now - hour + 300000)));
        assertNext(alarm(MyAlarmService.class, first + "Dr Who @ "), "HH:mm", hm.format(new Date(now + hour)));
        String title = "Please renew Aspirin: for Ann - 9:00";
        ScheduledAlarm renewal = alarm(MyAlarmService.class, title);
        // Only the date and hour are checked here, since the renewal may be months away and would
        // fail the one-day bound.
        assertEquals("31/12 09:00", new SimpleDateFormat("dd/MM HH:mm").format(new Date(renewal.triggerAtTime)));

        // Robolectric's media player plays only sounds it is told of: give it the notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        alarms.fireAlarm(renewal);
        // Firing the alarm records the service start without running it. Here the service is built
        // from that intent and sent one start command (flags 0, startId 1).
        Robolectric.buildService(MyAlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent response = shadowOf(app).getNextStartedActivity();
        assertEquals(MyAlarmResponse.class.getName(), response.getComponent().getClassName());
        Activity alert = Robolectric.buildActivity(MyAlarmResponse.class, response).setup().get();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under MyAlarmResponse.NOTIFICATION_ID and the dialog shown by the
        // activity both carry the full alarm title.
        assertEquals(title, shadowOf(shadowOf(nm).getNotification(MyAlarmResponse.NOTIFICATION_ID)).getContentText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the dialog's positive button is expected to finish the alarm activity.
        assertTrue(alert.isFinishing());
    }

    List<String> renewals() {
        List<String> renewals = new ArrayList<String>();
        for (ScheduledAlarm a : alarms.getScheduledAlarms())
            if ("Please renew Aspirin: for Ann - 9:00".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("title")))
                renewals.add(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(a.triggerAtTime)));
        return renewals;
    }

    @Test
    public void renewalDateInALaterYearGetsBothRenewalAlarmsAtNineOnThatDateAndFollowsAnEdit() throws Exception {
        Calendar renew = Calendar.getInstance();
        renew.add(Calendar.YEAR, 1);
        dose(user("Ann"), "Aspirin", "08:00", renew.getTime());
        open();
        String expected = new SimpleDateFormat("dd/MM/yyyy").format(renew.getTime()) + " 09:00";
        // Expects two alarms, both at 09:00 on the renewal date one year ahead.
        assertEquals(List.of(expected, expected), renewals());

        // The stored dose's renewal date changes: the row already on My Med Clock takes it.
        renew.add(Calendar.YEAR, 1);
        // No where clause is given, so every medication row gets the new date; here there is only
        // one.
        var edit = db.getMedicationDao().updateBuilder();
        edit.updateColumnValue("renewdate", renew.getTime());
        edit.update();
        open();
        expected = new SimpleDateFormat("dd/MM/yyyy").format(renew.getTime()) + " 09:00";
        // Still exactly two after reopening, so the earlier pair must not remain scheduled beside
        // the new one.
        assertEquals(List.of(expected, expected), renewals());
    }

    @Test
    public void nightlySetDoneServiceClearsDoneMarks() {
        dose(user("Ann"), "Aspirin", "08:00", null);
        ActivityController<MyMedClockActivity> clock = open();
        answerDone(clock.get(), "08:00", AlertDialog.BUTTON_POSITIVE);
        assertTrue(doneShown(clock.get(), "08:00"));

        ScheduledAlarm nightly = alarm(SetDoneService.class, null);
        // Expects the nightly service at one second past midnight, repeating every INTERVAL_DAY.
        assertNext(nightly, "HH:mm:ss", "00:00:01");
        assertEquals(AlarmManager.INTERVAL_DAY, nightly.interval);
        alarms.fireAlarm(nightly);
        // Runs the service the fired alarm started, then closes the clock so the next open reads
        // the cleared marks.
        Robolectric.buildService(SetDoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        clock.pause().stop().destroy();

        assertFalse(doneShown(open().get(), "08:00"));
        assertFalse(db.getMainDao().queryForAll().get(0).isDone());
    }

    @Test
    public void pushQueueRequestReachesServer() throws Exception {
        // The server listens on the port named by the http.proxyPort property, which must be set;
        // if it is missing, parseInt throws before the test starts.
        MedFriendServer server = MedFriendServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Each byte goes to both the real output and the buffer, so the server's lines stay
        // visible and can also be searched.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                seen.write(b);
            }
        }, true));
        try {
            dose(user("Ann"), "Aspirin", "08:00", null);
            open();
            // the server prints each request; the push is queued ten minutes after the dose
            String request = "POST https://push-service.example/gcm_api/index.php {tag=push_queue, user_name=Ann, time_queued=";
            // The request is sent off the test thread, so this polls up to 100 times at 100 ms,
            // about ten seconds in all.
            for (int i = 0; i < 100 && !seen.toString().contains(request); i++) {
                Thread.sleep(100);
            }
            assertTrue(seen.toString(), seen.toString().contains(request));
            // Checks the time part of time_queued: an 08:00 dose gives 08:10:00.
            assertTrue(seen.toString().contains(" 08:10:00 "));
        } finally {
            // Restores the real output and stops the server whether or not the assertions passed.
            System.setOut(out);
            server.stop();
        }
    }
}
