/*
 * Covers Send List: a user list opened from the main menu, each user's list screen with its
 * recipient rows, and the mail that screen sends. Tests seed users and medications straight
 * through the DAOs. Each list screen has an entry row first, to which type commits text with
 * Enter, followed by the rows added after it. Contacts are picked through a wheel picker started
 * for a result, whose return the test delivers by hand while the list is stopped. Sending must
 * start a chooser around an ACTION_SEND_MULTIPLE filled from the chosen user's data only.
 */
package com.calmeto.medoclock.MedList;

import com.calmeto.medoclock.FreshDatabase;
import static com.calmeto.medoclock.Screens.menu;
import static com.calmeto.medoclock.Screens.next;
import static com.calmeto.medoclock.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.medoclock.Contacts.ContactModel;
import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8: Send List, a user's list screen, its recipients and the mail it sends. */
@RunWith(RobolectricTestRunner.class)
public class SendListTest {

    /**
     * Each test starts on its own database, so users seeded here never reach another test.
     */
    @Rule
    public final FreshDatabase database = new FreshDatabase();

    DatabaseHelper db;

    @Before
    public void setUp() {
        db = database.get();
    }

    /**
     * Creates the user, one MedParentModel for the drug, and one MedicationModel per time, each at
     * 5 mg and 1 caplet; with no times the user has no medication rows. card1 and card2 are paths
     * the send test expects back as attachments.
     */
    void addUser(String name, String card1, String card2, String drug, String... times) {
        UserModel user = new UserModel("", name, "01/02/1980", "70 kg", "170 cm", "penicillin", card1, card2, "", null, "");
        db.getUserDao().create(user);
        MedParentModel parent = new MedParentModel(drug, user);
        db.getMedParentDao().create(parent);
        for (String time : times)
            db.getMedicationDao().create(new MedicationModel(drug, time, false, false, "5 mg", "1 caplet", parent, null));
    }

    /** Send List from the main menu (whose first start also asks to register). */
    static Activity openUsers() {
        Activity menu = menu().get();
        menu.findViewById(R.id.menu_list_image).performClick();
        return next(menu).get();
    }

    /** Clicks the control with that id in the row showing the name; returns the intent it starts. */
    static Intent clickUser(Activity users, String name, int id) {
        // Rows without a contactTextView are skipped, every row whose name matches is clicked, and
        // the started intent is taken off the queue.
        ViewGroup area = (ViewGroup) users.findViewById(R.id.linearInflatableAreaContacts);
        for (int i = 0; i < area.getChildCount(); i++) {
            TextView text = (TextView) area.getChildAt(i).findViewById(R.id.contactTextView);
            if (text != null && name.equals(text.getText().toString()))
                area.getChildAt(i).findViewById(id).performClick();
        }
        return shadowOf(users).getNextStartedActivity();
    }

    static ActivityController<? extends Activity> openList(String name) {
        // The go button's intent carries the user's index and is built into that user's list
        // screen.
        return open(clickUser(openUsers(), name, R.id.goButton));
    }

    /** The recipient rows' texts. */
    static List<String> rows(Activity list) {
        // Row 0 is the entry row, and typed or picked recipients follow it.
        ViewGroup area = (ViewGroup) list.findViewById(R.id.linearInflatableArea);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < area.getChildCount(); i++)
            out.add(((EditText) area.getChildAt(i).findViewById(R.id.emailEditText)).getText().toString());
        return out;
    }

    static View row(Activity list, int index, int id) {
        return ((ViewGroup) list.findViewById(R.id.linearInflatableArea)).getChildAt(index).findViewById(id);
    }

    /**
     * Enter on the entry row commits its text, after which the entry field is empty again, as the
     * following rows show.
     */
    static void type(Activity list, String text) {
        EditText field = (EditText) row(list, 0, R.id.emailEditText);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void usersListedAndRowOrGoButtonOpensThatUsersList() {
        // Users are indexed in creation order, Ann 0 and Bob 1; clicking either the row or its go
        // button opens ListDetailActivity with that userIndex.
        addUser("Ann", "", "", "Zocor");
        addUser("Bob", "", "", "Lipitor");
        Activity users = openUsers();
        Intent byRow = clickUser(users, "Bob", R.id.relativeLayoutContactInflatable);
        assertEquals(ListDetailActivity.class.getName(), byRow.getComponent().getClassName());
        assertEquals(1, byRow.getIntExtra("userIndex", -1));
        assertEquals(0, clickUser(users, "Ann", R.id.goButton).getIntExtra("userIndex", -1));
    }

    @Test
    public void recipientsTypedOrPickedJoinAndTheirButtonRemovesThem() {
        addUser("Ann", "", "", "Zocor");
        db.getContactDao().create(new ContactModel("Dr Who", "1", "", "", "who@clinic.org", false));
        db.getContactDao().create(new ContactModel("Dr No", "2", "", "", "no address", false));
        ActivityController<? extends Activity> controller = openList("Ann");
        Activity list = controller.get();

        // Enter on an empty entry adds no row.
        type(list, "");
        type(list, "a@b.com");
        assertEquals(Arrays.asList("", "a@b.com"), rows(list));
        // Added recipients cannot be edited in place.
        assertFalse(row(list, 1, R.id.emailEditText).isEnabled());

        // Picks wheel item 1, then item 0; Dr No's address is not a valid one, so only Dr Who's
        // joins the list.
        for (int item = 1; item >= 0; item--) {
            row(list, 0, R.id.mailImage).performClick();
            Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
            // The list is stopped while the picker is shown and restarted after the result is
            // delivered, as when a real screen comes back.
            controller.pause().stop();
            Activity picker = open(started).get();
            ((WheelView) picker.findViewById(R.id.type)).setCurrentItem(item);
            picker.findViewById(R.id.navAddButton).performClick();
            shadowOf(list).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            controller.restart().resume();
        }
        assertEquals(Arrays.asList("", "a@b.com", "who@clinic.org"), rows(list));

        // On an added row the same icon removes that row instead of opening the picker.
        row(list, 1, R.id.mailImage).performClick();
        assertEquals(Arrays.asList("", "who@clinic.org"), rows(list));
    }

    @Test
    public void withNoContactsOnlyThePickerButtonIsDisabledAndATypedRecipientCanBeRemoved() {
        addUser("Ann", "", "", "Zocor");
        Activity list = openList("Ann").get();
        // With no contacts the entry row's picker icon is off, but an added row's icon stays on
        // because there it only removes the row.
        assertFalse(row(list, 0, R.id.mailImage).isEnabled());

        type(list, "typo@b.com");
        assertTrue(row(list, 1, R.id.mailImage).isEnabled());
        row(list, 1, R.id.mailImage).performClick();
        assertEquals(Arrays.asList(""), rows(list));
    }

    @Test
    public void sendOpensMailChooserWithFilledTemplateValidRecipientsAndCards() {
        // Bob is created first with a different drug, so the mail must hold Ann's data alone.
        addUser("Bob", "", "", "Lipitor", "07:00");
        addUser("Ann", "/sdcard/card1.jpg", "/sdcard/card2.jpg", "Zocor", "08:00", "20:00");
        Activity list = openList("Ann").get();
        type(list, "x@y.com");
        // An invalid address can be typed, but only the valid one is expected in EXTRA_EMAIL.
        type(list, "not an address");
        list.findViewById(R.id.sendListButton).performClick();

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("MedO'Clock: Ann - personal data", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Arrays.asList("x@y.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // Non-breaking spaces in the body are turned into plain ones so the column text matches.
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().replace('\u00a0', ' ');
        for (String shown : new String[] {"Ann", "Birthday: 01/02/1980", "Weight: 70 kg", "Height: 170 cm",
                "Allergies: penicillin", "Zocor    08:00    5 mg/1 caplet", "Zocor    20:00    5 mg/1 caplet"})
            assertTrue(text, text.contains(shown));
        // The body may contain neither the other user's drug nor any opening brace.
        assertFalse(text, text.contains("Lipitor") || text.contains("{"));
        // Each card path becomes a file URI, in card order.
        assertEquals(Arrays.asList(Uri.parse("file:///sdcard/card1.jpg"), Uri.parse("file:///sdcard/card2.jpg")),
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
