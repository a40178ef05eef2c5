/*
 * Drives the appointment screens: the list opened from the main menu, the add form, the edit form,
 * and the pickers they launch. The database is seeded directly through the DAOs of the helper
 * FreshDatabase hands out. Pickers are started for a result, so tap builds the picker from the
 * form's pending request, and done plays the return by hand: Done on the picker, then pause, the
 * result delivered with RESULT_OK, and resume. Lists are refreshed by a pause and resume cycle
 * before their rows are read, and clockRows opens My Med Clock from its tab to check which
 * appointments reach it, then tears that screen down.
 */
package com.calmeto.medoclock.MedAppoinments;

import com.calmeto.medoclock.FreshDatabase;
import com.calmeto.medoclock.Screens;
import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.menu;
import static com.calmeto.medoclock.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.medoclock.Contacts.ContactModel;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Appointments, opened from the main menu: add with the pickers, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * Gives each test its own database, so rows seeded here never leak into another test.
     */
    @Rule
    public final FreshDatabase database = new FreshDatabase();

    /**
     * The helper the tests seed and read back through; it is fetched in setUp, after the rule has
     * cleared the previous one.
     */
    DatabaseHelper db;

    @Before
    public void setUp() {
        db = database.get();
    }

    /**
     * Seeds two contacts and one user. Dr No is the second contact, so the doctor picker's item 1
     * selects it, and Ann is the only user, so the user picker returns Ann untouched.
     */
    void people() {
        db.getContactDao().create(new ContactModel("Dr Who", "1", "", "", "who@tardis.org", false));
        db.getContactDao().create(new ContactModel("Dr No", "2", "", "", "", false));
        db.getUserDao().create(new UserModel("", "Ann", "", "", "", "", "", "", "", "", ""));
    }

    /** Opens the appointment list through the main menu's button. */
    static ActivityController<MedAppointmentActivity> open() throws Exception {
        Activity menu = menu().get();
        menu.findViewById(R.id.menu_app_image).performClick();
        return next(menu);
    }

    /**
     * Flattens each row to date|doctor|user|note, for example 01/03/2030 09:00 AM|Dr Who|Ann|a, so
     * a whole list compares as one List.
     */
    static List<String> rows(Activity list) {
        ViewGroup area = list.findViewById(R.id.linearInflatableArea);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < area.getChildCount(); i++) {
            View r = area.getChildAt(i);
            out.add(text(r, R.id.dateTextView) + "|" + text(r, R.id.doctorTextView) + "|" + text(r, R.id.userTextView) + "|" + text(r, R.id.noteTextView));
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a field (finger up) and builds the picker it opens. */
    static ActivityController<Activity> tap(Activity form, int field) throws Exception {
        // The fields react to a finger lifting, not to a click, so an ACTION_UP event at 0,0 is
        // dispatched; the started request is only peeked, which leaves it for done to take.
        form.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return Screens.open(shadowOf(form).peekNextStartedActivityForResult().intent);
    }

    /** Presses the picker's Done and hands its result back to the form, which resumes. */
    static Intent done(ActivityController<? extends Activity> form, Activity picker) {
        // Done must come first so the picker has set its result before that result is read.
        picker.findViewById(R.id.navAddButton).performClick();
        // Takes the request tap left queued; its intent is handed back with the result so the form
        // can match the two.
        IntentForResult request = shadowOf(form.get()).getNextStartedActivityForResult();
        Intent result = shadowOf(picker).getResultIntent();
        // The form is paused before the result arrives and resumed after, mirroring the lifecycle
        // of a real return from another screen.
        form.pause();
        shadowOf(form.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        form.resume();
        // Returns the picker's result intent so tests can read the extras it carried.
        return result;
    }

    /**
     * With no contacts or users, the doctor and user fields and the save button start disabled,
     * and the add icons lead to the screens that create them; seeding and resuming then turns the
     * doctor field on and hides its add icon.
     */
    @Test
    public void addWithPickersSavesAndShows() throws Exception {
        ActivityController<MedAppointmentActivity> list = open();
        list.get().findViewById(R.id.navAddButton).performClick();
        ActivityController<AppDetailActivity> form = next(list.get());
        AppDetailActivity f = form.get();
        // No contacts, no users: the fields are off and the add buttons open the screens that create them.
        assertFalse(f.doctorEditText.isEnabled());
        assertFalse(f.userEditText.isEnabled());
        assertFalse(f.addButtonImage.isEnabled());
        f.addDoctorImage.performClick();
        assertEquals("com.calmeto.medoclock.Contacts.AddContactsActivity", shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        f.addUserImage.performClick();
        assertEquals("com.calmeto.medoclock.MyMedClock.UserDetailsActivity", shadowOf(f).getNextStartedActivity().getComponent().getClassName());

        people();
        form.pause().resume();
        assertTrue(f.doctorEditText.isEnabled());
        assertEquals(View.INVISIBLE, f.addDoctorImage.getVisibility());

        ActivityController<Activity> doctor = tap(f, R.id.doctorEditText);
        ((DoctorPickerActivity) doctor.get()).type.setCurrentItem(1);
        assertEquals("Dr No", done(form, doctor.get()).getStringExtra("doctor"));
        // Save needs doctor, date and user all set: it stays off after the first two and turns on
        // only once a user is chosen.
        assertFalse(f.addButtonImage.isEnabled());
        // The date picker starts at now.
        Intent due = done(form, tap(f, R.id.dueDateEditText).get());
        // Formatted after the picker returns, in the dd/MM/yyyy form of the shortdue extra.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(today, due.getStringExtra("shortdue"));
        assertFalse(f.addButtonImage.isEnabled());
        done(form, tap(f, R.id.userEditText).get());
        assertEquals("Ann", f.userEditText.getText().toString());
        assertTrue(f.addButtonImage.isEnabled());

        f.noteEditText.setText("checkup");
        f.addButtonImage.performClick();
        assertTrue(f.isFinishing());
        AppointmentModel stored = db.getAppDao().queryForAll().get(0);
        // The stored time and short date come from the date picker's extras, not from the text
        // shown in the field.
        assertEquals(due.getStringExtra("duetime"), stored.getTimeString());
        assertEquals(today, stored.getShortDate());

        list.pause().resume();
        // The row shows the full duedate extra, then the doctor, the user and the typed note.
        assertEquals(List.of(due.getStringExtra("duedate") + "|Dr No|Ann|checkup"), rows(list.get()));
        // Set for today, it shows on My Med Clock.
        assertEquals(1, clockRows(list.get()));
    }

    /**
     * Builds the date-time picker directly, fed a duedate in the form the tests use, for example
     * 31/01/2020 12:05 PM.
     */
    static TimePickerActivity picker(String duedate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimePickerActivity.class).putExtra("duedate", duedate);
        return Robolectric.buildActivity(TimePickerActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of the wheel's child at index 2, the one these tests treat as the wheel's
     * current value.
     */
    static String wheel(Activity a, int id) {
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(2).findViewById(R.id.text)).getText().toString();
    }

    /**
     * A passed-in date sets every wheel, and the day wheel's length follows the chosen month and
     * year.
     */
    @Test
    public void dateWheelsStartAtDatePassedInAndFollowMonthLengthAndLeapYears() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        TimePickerActivity p = picker("31/01/2020 12:05 PM");
        assertEquals("31", wheel(p, R.id.day));
        assertEquals("2020", wheel(p, R.id.year));
        assertEquals("12", wheel(p, R.id.broj));
        WheelView years = p.findViewById(R.id.year);
        // With 2020 passed in, the year wheel's item 0 is 2020, so item year + 10 - 2020 is ten
        // years from now.
        years.setCurrentItem(year + 10 - 2020);
        assertEquals(String.valueOf(year + 10), wheel(p, R.id.year));

        // February: 29 days in leap years only; a day past the month's end comes back to its last.
        WheelView month = p.findViewById(R.id.month);
        // Item 1 is February, and the 31 carried over from January is past February's end.
        month.setCurrentItem(1);
        // 2028 is a leap year, giving 29 days; 2027 is not, giving 28.
        years.setCurrentItem(2028 - 2020);
        assertEquals(29, p.dayAdapter.getItemsCount());
        years.setCurrentItem(2027 - 2020);
        assertEquals(28, p.dayAdapter.getItemsCount());
        p.findViewById(R.id.navAddButton).performClick();
        // The day came back to 28, the last day of February 2027, while the hour, minute and AM/PM
        // keep their passed-in values.
        assertEquals("28/02/2027 12:05 PM", shadowOf(p).getResultIntent().getStringExtra("duedate"));

        // Passed-in April of a later year: 30 days, also after a year change.
        p = picker("30/04/" + (year + 1) + " 09:00 AM");
        // With a later year passed in, item 0 of the year wheel is the current year, and April
        // keeps its 30 days after moving there.
        assertEquals(30, p.dayAdapter.getItemsCount());
        ((WheelView) p.findViewById(R.id.year)).setCurrentItem(0);
        assertEquals(String.valueOf(year), wheel(p, R.id.year));
        assertEquals(30, p.dayAdapter.getItemsCount());
    }

    /** Opens My Med Clock by its tab and counts its rows. */
    static int clockRows(Activity from) throws Exception {
        from.findViewById(R.id.medTabImage).performClick();
        ActivityController<Activity> clock = next(from);
        ViewGroup area = clock.get().findViewById(R.id.linearInflatableArea);
        int n = 0;
        for (int i = 0; i < area.getChildCount(); i++) {
            n += area.getChildAt(i).findViewById(R.id.medDoctTextView) != null ? 1 : 0;
        }
        // Tears the clock screen down so it is not left running behind the list.
        clock.pause().stop().destroy();
        return n;
    }

    /** Taps the edit image of the list's row. */
    static ActivityController<AppDetailEditActivity> edit(ActivityController<MedAppointmentActivity> list, int row) throws Exception {
        // Rows are the area's children in list order, so row 1 is the second appointment seeded.
        ViewGroup area = list.get().findViewById(R.id.linearInflatableArea);
        area.getChildAt(row).findViewById(R.id.editAppButton).performClick();
        return next(list.get());
    }

    /**
     * The edit form opens with every field disabled. The first Edit click turns them on and
     * relabels the button Save, and the second click saves and finishes.
     */
    @Test
    public void editOpensReadOnlyThenSavesKeepingUnchangedTime() throws Exception {
        people();
        db.getAppDao().create(new AppointmentModel("Dr Who", "01/03/2030 09:00 AM", "a", "Ann", "09:00 AM", "01/03/2030"));
        db.getAppDao().create(new AppointmentModel("Dr Who", "02/03/2030 03:05 PM", "b", "Ann", "03:05 PM", "02/03/2030"));
        ActivityController<MedAppointmentActivity> list = open();
        ActivityController<AppDetailEditActivity> form = edit(list, 1);
        AppDetailEditActivity f = form.get();
        assertEquals("b", f.noteEditText.getText().toString());
        assertFalse(f.doctorEditText.isEnabled() || f.dueDateEditText.isEnabled() || f.noteEditText.isEnabled() || f.userEditText.isEnabled());

        f.editButton.performClick();
        assertEquals("Save", f.editButton.getText().toString());
        assertTrue(f.doctorEditText.isEnabled() && f.noteEditText.isEnabled());
        ActivityController<Activity> doctor = tap(f, R.id.doctorEditText);
        ((DoctorPickerActivity) doctor.get()).type.setCurrentItem(1);
        done(form, doctor.get());
        f.noteEditText.setText("b2");
        f.editButton.performClick();
        assertTrue(f.isFinishing());

        // Rows come back in the order they were created, so index 1 is the second appointment, the
        // one that was edited.
        AppointmentModel saved = db.getAppDao().queryForAll().get(1);
        assertEquals("Dr No", saved.getDoctor());
        // The date picker was never opened, so the seeded time and short date keep their values
        // while the doctor and note change.
        assertEquals("03:05 PM", saved.getTimeString());
        assertEquals("02/03/2030", saved.getShortDate());
        list.pause().resume();
        assertEquals(List.of("01/03/2030 09:00 AM|Dr Who|Ann|a", "02/03/2030 03:05 PM|Dr No|Ann|b2"), rows(list.get()));
    }

    /**
     * An appointment set for today shows on My Med Clock, and deleting it must also remove its row
     * there.
     */
    @Test
    public void deleteAsksThenRemovesItAndItsMyMedClockRow() throws Exception {
        people();
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        db.getAppDao().create(new AppointmentModel("Dr Who", today + " 03:05 PM", "", "Ann", "03:05 PM", today));
        ActivityController<MedAppointmentActivity> list = open();
        assertEquals(1, clockRows(list.get()));
        AppDetailEditActivity f = edit(list, 0).get();
        f.deleteButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog names the appointment's doctor.
        assertEquals("Dr Who", shadowOf(dialog).getMessage().toString());
        // The negative button must keep the appointment.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs queued main-thread work so the dialog's outcome has taken effect before the count.
        idle();
        assertEquals(1, db.getAppDao().queryForAll().size());

        f.deleteButton.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(f.isFinishing());
        // Confirming removes both the appointment and the main table's rows, and finishes the
        // form.
        assertEquals(0, db.getAppDao().queryForAll().size());
        assertEquals(0, db.getMainDao().queryForAll().size());
        list.pause().resume();
        assertEquals(0, rows(list.get()).size());
        assertEquals(0, clockRows(list.get()));
    }
}
