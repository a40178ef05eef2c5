/*
 * Exercises the medication screens: a user's drug list, the drug chooser narrowed by a typed
 * prefix, the dose screen with its picker activities and dialogs, a drug's schedule of doses, and
 * the wheel widgets. Each test gets an empty database and a stub server started on the port in the
 * http.proxyPort system property, which is stopped afterwards. Users and drugs are written
 * straight through the DAOs. Screens are then reached by clicking through the menu, My Med Clock,
 * Profiles and My Meds, using helpers that find a list row by the text it shows. Results are
 * checked as visible row texts, as database rows and as a counter kept in shared preferences.
 */
package com.calmeto.medoclock.Medication;

import com.calmeto.medoclock.FreshDatabase;
import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.menu;
import static com.calmeto.medoclock.Screens.next;
import static com.calmeto.medoclock.Screens.open;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelChangedListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelScrollListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;
import com.calmeto.medoclock.stubs.MedFriendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Issue 5: a user's drugs, the drug chooser, the dose screen with its pickers, dose plans, the wheels. */
@RunWith(RobolectricTestRunner.class)
public class MedicationPlanTest {

    /**
     * Empty database for each test; setUp also takes the helper from it.
     */
    @Rule
    public final FreshDatabase database = new FreshDatabase();

    /**
     * Taken from the rule in setUp; used to seed users and drugs and to read back what the screens
     * saved.
     */
    DatabaseHelper db;
    /**
     * Started for each test and stopped in tearDown, so the port is free again for the next test.
     */
    MedFriendServer server;

    @Before
    public void setUp() throws Exception {
        // Integer.parseInt throws if the property is unset, which fails setUp before any screen
        // opens.
        server = MedFriendServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        db = database.get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Texts of the visible TextViews in the tree, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // A view that isn't VISIBLE cuts off its whole subtree, so texts inside a hidden group are
        // never collected even if the children are visible.
        if (v.getVisibility() != View.VISIBLE) return out;
        // EditTexts and buttons are TextViews too, so field contents and button labels are
        // included; texts are collected parent first, then children from left to right.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * All visible texts of a screen's list area, flattened across rows; most checks test
     * membership, and a few index into it.
     */
    static List<String> rows(Activity a) {
        return texts(a.findViewById(R.id.linearInflatableArea));
    }

    /** Clicks the control with that id in the list row that shows the text. */
    static void clickInRow(Activity a, String text, int id) {
        // Each direct child of the area is one row; the text may sit anywhere inside it.
        ViewGroup area = (ViewGroup) a.findViewById(R.id.linearInflatableArea);
        for (int i = 0; i < area.getChildCount(); i++)
            if (texts(area.getChildAt(i)).contains(text)) {
                area.getChildAt(i).findViewById(id).performClick();
                idle();
                return;
            }
        // The failure lists the texts that were visible, to show what the screen held instead.
        throw new AssertionError("no row " + text + " in " + rows(a));
    }

    static void touch(View v) {
        // Sends only an ACTION_UP at (1, 1), with no preceding ACTION_DOWN; the tests rely on this
        // lone up event to make a field open its picker or dialog.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Presses OK on the dialog; it hands the click on through the main looper. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the picker the field starts, turns its wheels to the items (none: backs out) and hands its result back. */
    static void pick(Activity detail, int field, int[] wheels, int... items) {
        touch(detail.findViewById(field));
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity picker = open(started).get();
        // Wheels pair with items by position, so wheels must be at least as long as items; wheels
        // may be null when items is empty because the loop body never runs.
        for (int i = 0; i < items.length; i++) ((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
        if (items.length > 0) picker.findViewById(R.id.navAddButton).performClick();
        else picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the picker's result on its own, so receiveResult hands the
        // code and intent to the detail screen's result handling.
        shadowOf(detail).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void setTime(Activity detail, int hour, int minute) {
        touch(detail.findViewById(R.id.timeEditText));
        // The time field opens a TimePickerDialog rather than a picker activity, so it is found as
        // the latest dialog.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        ok(dialog);
    }

    /** A finger down at the first height, moved through the others (a frame drawn after each), then lifted. */
    static void drag(View wheel, float... ys) {
        // Sends ys.length + 1 events: DOWN at ys[0], MOVE at each later height, then UP at the
        // last height again. For example, drag(w, 0, 20 * row) sends DOWN at 0, MOVE at 20 * row
        // and UP at 20 * row.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min keeps the index in range for the final UP, which reuses the last height; x
            // stays 0 throughout.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, ys[Math.min(i, ys.length - 1)], 0));
            idle();
        }
    }

    UserModel addUser(String name) {
        // Only the name matters to the tests, which find the user's row by it; the other details
        // are fixed.
        UserModel user = new UserModel("", name, "01/02/1980", "70 kg", "170 cm", "none", "", "", "", "", "");
        db.getUserDao().create(user);
        return user;
    }

    /**
     * Creates one parent per call and one dose per time, each at "5 mg" and "1 caplet" with both
     * flags false; with no times the drug has no doses.
     */
    void addDrug(UserModel user, String name, String... times) {
        MedParentModel parent = new MedParentModel(name, user);
        db.getMedParentDao().create(parent);
        for (String time : times)
            db.getMedicationDao().create(new MedicationModel(name, time, false, false, "5 mg", "1 caplet", parent, null));
    }

    /**
     * Returns My Med Clock, whose rows show each dose as user, time, drug and "dosage/strength".
     */
    static Activity openClock() {
        Activity menu = menu().get();
        menu.findViewById(R.id.menu_clock_image).performClick();
        return next(menu).get();
    }

    /** Profiles from My Med Clock's add button, then the user's medications button. */
    static Activity openMeds(String user) {
        // The Profiles screen is reached through My Med Clock's add button, then the user's row
        // leads to My Meds.
        Activity clock = openClock();
        clock.findViewById(R.id.navAddButton).performClick();
        Activity profiles = next(clock).get();
        clickInRow(profiles, user, R.id.addMedicationButton);
        return next(profiles).get();
    }

    /**
     * The drug's row in My Meds opens that drug's schedule of doses.
     */
    static Activity openSchedule(String user, String drug) {
        Activity meds = openMeds(user);
        clickInRow(meds, drug, R.id.addMedicationButton);
        return next(meds).get();
    }

    /** The dose screen for a new drug: add, the prefix typed, the first name tapped. */
    static Activity openNewDrug(String user, String prefix) {
        Activity meds = openMeds(user);
        meds.findViewById(R.id.navAddButton).performClick();
        Activity chooser = next(meds).get();
        ((EditText) chooser.findViewById(R.id.medSearchEditText)).setText(prefix);
        shadowOf((ListView) chooser.findViewById(R.id.medListView)).performItemClick(0);
        return next(chooser).get();
    }

    int medicationCount() {
        // Falls back to 0 when the key is absent, so with fresh preferences the counter reads 0.
        return RuntimeEnvironment.getApplication().getSharedPreferences("medoclock_prefs", 0).getInt("medication_count", 0);
    }

    /**
     * Bob's list shows only his drug. The chooser holds 197 names from Abilify to Zyrtec, and "Am"
     * or "am" both leave 2, so the prefix match ignores case. The picked name goes to the dose
     * screen as a new drug.
     */
    @Test
    public void userDrugsAndChooserNarrowedByPrefixOpenNewDrug() {
        addDrug(addUser("Ann"), "Zocor");
        addDrug(addUser("Bob"), "Lipitor");

        Activity meds = openMeds("Bob");
        assertEquals("My Meds", field(meds, R.id.navTitleView));
        assertTrue(rows(meds).contains("Lipitor"));
        assertFalse(rows(meds).contains("Zocor"));

        meds.findViewById(R.id.navAddButton).performClick();
        Activity chooser = next(meds).get();
        ListView list = (ListView) chooser.findViewById(R.id.medListView);
        int all = list.getAdapter().getCount();
        assertEquals(197, all);
        assertEquals("Abilify", list.getAdapter().getItem(0));
        assertEquals("Zyrtec", list.getAdapter().getItem(all - 1));

        ((EditText) chooser.findViewById(R.id.medSearchEditText)).setText("Am");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Amoxicillin", list.getAdapter().getItem(1));
        ((EditText) chooser.findViewById(R.id.medSearchEditText)).setText("am");
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DetailMedicationActivity.class.getName(), detail.getComponent().getClassName());
        // Bob was the second user created, and the extra carries 1.
        assertEquals(1, detail.getIntExtra("userIndex", -1));
        assertEquals("Amoxicillin", detail.getStringExtra("medName"));
        assertEquals("NO", detail.getStringExtra("isEdit"));
        assertEquals("NO", detail.getStringExtra("isAdd"));
    }

    /**
     * Sets the time by dialog, the strength with two wheels (12 and 1, giving "12.5 mg"), the
     * dosage with one wheel (2, giving "2 caplet"), the before box and a renewal date. Saving
     * leads to My Med Clock, stores the dose and raises the counter to 1.
     */
    @Test
    public void newDrugSavedWithPickedValuesShowsOnMyMedClock() {
        addUser("Ann");
        Activity detail = openNewDrug("Ann", "Zo");

        setTime(detail, 8, 30);
        pick(detail, R.id.mgIUEditText, new int[] {R.id.broj, R.id.second}, 12, 1);
        pick(detail, R.id.dosageEditText, new int[] {R.id.broj}, 2);
        detail.findViewById(R.id.beforeCheckBox).performClick();
        // Next year keeps the renewal date in the future, whatever today's date is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        touch(detail.findViewById(R.id.renewalEditText));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so 0 here is January.
        date.updateDate(year, 0, 15);
        ok(date);
        assertEquals("08:30", field(detail, R.id.timeEditText));
        assertEquals("12.5 mg", field(detail, R.id.mgIUEditText));
        assertEquals("2 caplet", field(detail, R.id.dosageEditText));

        detail.findViewById(R.id.addButtonWhiteImage).performClick();
        // Saving a new drug moves on to My Med Clock, whose rows are read straight away.
        List<String> clock = rows(next(detail).get());
        assertTrue(clock.toString(), clock.containsAll(asList("Ann", "08:30", "Zocor", "2 caplet/12.5 mg")));

        MedicationModel dose = db.getMedicationDao().queryForAll().get(0);
        assertTrue(dose.before);
        assertFalse(dose.after);
        Calendar renew = Calendar.getInstance();
        renew.setTime(dose.getRenewDate());
        assertEquals(year, renew.get(Calendar.YEAR));
        assertEquals(15, renew.get(Calendar.DAY_OF_MONTH));
        // The parent loaded with the dose is refreshed from its table before its name is checked.
        db.getMedParentDao().refresh(dose.getMedParent());
        assertEquals("Zocor", dose.getMedParent().getName());
        assertEquals(1, medicationCount());
    }

    /**
     * A dose saved with no time set takes the clock's time. SystemClock.setCurrentTimeMillis fixes
     * that time at 09:05 today, and the expected value shows the hour padded with a space rather
     * than a zero.
     */
    @Test
    public void newDrugSavedWithoutATimeTakesTheTimeNow() {
        addUser("Ann");
        Activity detail = openNewDrug("Ann", "Zo");
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 9);
        now.set(Calendar.MINUTE, 5);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());

        detail.findViewById(R.id.addButtonWhiteImage).performClick();
        assertEquals(" 9:05", db.getMedicationDao().queryForAll().get(0).getTime());
    }

    /**
     * The schedule is titled with the drug name. Adding from it saves another time for the same
     * drug. Editing a dose locks its time field, keeps the strength when the picker is backed out
     * of, and updates the dosage in place.
     */
    @Test
    public void scheduleAddsAnotherTimeAndEditsOneWithTimeLocked() {
        addDrug(addUser("Ann"), "Zocor", "08:00");
        Activity schedule = openSchedule("Ann", "Zocor");
        assertEquals("Zocor", field(schedule, R.id.navTitleView));
        assertTrue(rows(schedule).contains("08:00"));

        schedule.findViewById(R.id.navAddButton).performClick();
        Activity add = next(schedule).get();
        setTime(add, 20, 15);
        add.findViewById(R.id.addButtonWhiteImage).performClick();
        List<String> clock = rows(next(add).get());
        assertTrue(clock.toString(), clock.contains("08:00") && clock.contains("20:15"));

        // Saving the added dose left the app on My Med Clock, so the schedule is reopened from the
        // menu.
        schedule = openSchedule("Ann", "Zocor");
        clickInRow(schedule, "08:00", R.id.editNoteImage);
        Activity edit = next(schedule).get();
        assertEquals("08:00", field(edit, R.id.timeEditText));
        assertFalse(edit.findViewById(R.id.timeEditText).isEnabled());
        // Null wheels and no items: the strength picker is left with back, so "5 mg" must remain.
        pick(edit, R.id.mgIUEditText, null);
        assertEquals("5 mg", field(edit, R.id.mgIUEditText));
        pick(edit, R.id.dosageEditText, new int[] {R.id.broj}, 3);
        edit.findViewById(R.id.addButtonWhiteImage).performClick();

        assertEquals(1, db.getMedicationDao().queryForEq("dosage", "3 caplet").size());
        // The edit updated the existing dose, so the table still holds two doses, one of them at 3
        // caplets.
        assertEquals(2, db.getMedicationDao().queryForAll().size());
        clock = rows(openClock());
        assertTrue(clock.toString(), clock.contains("3 caplet/5 mg") && !clock.contains("1 caplet/5 mg"));
    }

    /**
     * Deleting one of two doses closes the schedule and keeps the drug and the counter. Deleting
     * the last dose removes the drug from the table, from My Med Clock and from My Meds, and
     * brings the counter to 0.
     */
    @Test
    public void deletingDosesRemovesTheirRowsAndTheLastRemovesTheDrug() {
        addDrug(addUser("Ann"), "Zocor", "08:00", "20:00");
        // addDrug writes only through the DAOs, so the counter is seeded at 1 to stand for the one
        // drug; otherwise the final drop to 0 could not be seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("medoclock_prefs", 0).edit().putInt("medication_count", 1).commit();

        Activity schedule = openSchedule("Ann", "Zocor");
        clickInRow(schedule, "20:00", R.id.deleteButton);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // After a delete the schedule finishes, so every later step reopens screens from the menu.
        assertTrue(schedule.isFinishing());
        List<String> clock = rows(openClock());
        assertTrue(clock.toString(), clock.contains("08:00") && !clock.contains("20:00"));
        assertEquals(1, db.getMedParentDao().queryForAll().size());
        assertEquals(1, medicationCount());

        clickInRow(openSchedule("Ann", "Zocor"), "08:00", R.id.deleteButton);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(rows(openClock()).contains("Zocor"));
        assertEquals(0, db.getMedicationDao().queryForAll().size());
        assertEquals(0, db.getMedParentDao().queryForAll().size());
        assertEquals(0, medicationCount());
        assertFalse(rows(openMeds("Ann")).contains("Zocor"));
    }

    /**
     * Two users hold the same drug at the same time. Editing and then deleting Ines's dose must
     * change only her rows, leaving Rui's drug, parent and "1 caplet" dose as they were.
     */
    @Test
    public void editAndDeleteOfOneUsersDoseLeaveAnotherUsersPlanAsItWas() {
        addDrug(addUser("Ines"), "Synthroid", "06:30");
        addDrug(addUser("Rui"), "Synthroid", "06:30");
        Activity schedule = openSchedule("Ines", "Synthroid");
        clickInRow(schedule, "06:30", R.id.editNoteImage);
        Activity edit = next(schedule).get();
        pick(edit, R.id.dosageEditText, new int[] {R.id.broj}, 3);
        edit.findViewById(R.id.addButtonWhiteImage).performClick();
        List<String> clock = rows(openClock());
        assertTrue(clock.toString(), clock.contains("3 caplet/5 mg") && clock.contains("1 caplet/5 mg"));

        clickInRow(openSchedule("Ines", "Synthroid"), "06:30", R.id.deleteButton);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        clock = rows(openClock());
        assertTrue(clock.toString(), clock.containsAll(asList("Rui", "Synthroid", "1 caplet/5 mg")) && !clock.contains("3 caplet/5 mg"));
        List<MedParentModel> drugs = db.getMedParentDao().queryForAll();
        assertEquals(1, drugs.size());
        // The user linked to the remaining parent is refreshed before its name is read.
        db.getUserDao().refresh(drugs.get(0).getUserModel());
        assertEquals("Rui", drugs.get(0).getUserModel().getName());
        assertEquals("1 caplet", db.getMedicationDao().queryForAll().get(0).getDosage());
    }

    /**
     * The strength wheel shows five slots with the current item in the middle; at item 1 the top
     * slot is blank because nothing comes before "0". Drags of a row and 2 pixels move the wheel
     * one item each, and a long drag down stops at item 0.
     */
    @Test
    public void mgIuWheelShowsNeighboursAndDragMovesItItemByItem() {
        addUser("Ann");
        Activity detail = openNewDrug("Ann", "Ab");
        touch(detail.findViewById(R.id.mgIUEditText));
        Activity picker = open(shadowOf(detail).getNextStartedActivityForResult().intent).get();
        WheelView whole = (WheelView) picker.findViewById(R.id.broj);
        assertEquals(asList("", "0", "1", "2", "3"), texts(whole));

        final List<String> heard = new ArrayList<String>();
        whole.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                heard.add(oldValue + ">" + newValue);
            }
        });
        whole.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                // One start and one end surround all three changes, because the finger stays down
                // for the whole drag.
                heard.add("start");
            }
            public void onScrollingFinished(WheelView wheel) {
                heard.add("end");
            }
        });
        // One item's height, used to size each drag step.
        float row = whole.getChildAt(0).getHeight();
        assertTrue(row > 0);
        // Up by a bit more than a row, three times: the next items come up one by one.
        drag(whole, 500, 500 - row - 2, 500 - 2 * row - 2, 500 - 3 * row - 2);
        assertEquals(asList("start", "1>2", "2>3", "3>4", "end"), heard);
        assertEquals(asList("2", "3", "4", "5", "6"), texts(whole));

        // Far down: a wheel that is not cyclic stops at its first item.
        drag(whole, 0, 20 * row);
        assertEquals(0, whole.getCurrentItem());
        assertEquals(asList("", "", "0", "1", "2"), texts(whole));
        // A drag of exactly one row moves each wheel one item, giving the returned "1.5 mg".
        drag(whole, 500, 500 - row);
        drag(picker.findViewById(R.id.second), 500, 500 - row);
        picker.findViewById(R.id.navAddButton).performClick();
        assertEquals("1.5 mg", shadowOf(picker).getResultIntent().getStringExtra("mgiu"));
    }

    /**
     * The minute wheel of the appointment's date picker is cyclic: at 59 its lower neighbours are
     * 00 and 01, and one row up wraps the current item to 0.
     */
    @Test
    public void cyclicMinuteWheelOfTheDatePickerWrapsAround() {
        Activity menu = menu().get();
        menu.findViewById(R.id.menu_app_image).performClick();
        Activity appointments = next(menu).get();
        appointments.findViewById(R.id.navAddButton).performClick();
        Activity appointment = next(appointments).get();
        touch(appointment.findViewById(R.id.dueDateEditText));
        Activity picker = open(shadowOf(appointment).getNextStartedActivityForResult().intent).get();
        WheelView minutes = (WheelView) picker.findViewById(R.id.second);
        minutes.setCurrentItem(59);
        // Lets the wheel redraw after setCurrentItem before its texts are read.
        idle();
        assertEquals(asList("57", "58", "59", "00", "01"), texts(minutes));
        float row = minutes.getChildAt(0).getHeight();
        drag(minutes, 500, 500 - row - 2);
        assertEquals(0, minutes.getCurrentItem());
        assertEquals(asList("58", "59", "00", "01", "02"), texts(minutes));
    }
}
