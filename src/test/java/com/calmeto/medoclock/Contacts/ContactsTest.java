/*
 * Exercises the contact screens by clicking through them from the main menu, which is started
 * fresh before each test on a database that the FreshDatabase rule resets. Helpers open the list,
 * add a contact through the add screen, and find rows in the list's container, where each contact
 * takes two children and its row is the second of them. After any save, the tests pause and resume
 * the list before reading rows, because they only expect changes to show after that cycle. Stored
 * state is checked three ways: the rows shown, the contact DAO, and a contacts_count value in
 * shared preferences.
 */
package com.calmeto.medoclock.Contacts;

import com.calmeto.medoclock.FreshDatabase;
import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.menu;
import static com.calmeto.medoclock.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.medoclock.light.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Med Contacts, the contact screen and Emergency Contacts, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Clears ORMLite's static helper before each test and closes it after, so contacts from one
     * test never show up in another.
     */
    @Rule
    public final FreshDatabase database = new FreshDatabase();

    private Activity menu;

    /**
     * Every test navigates from this menu, which stays alive, so the emergency test can click it
     * again after visiting the contact list.
     */
    @Before
    public void startMenu() {
        menu = menu().get();
    }

    private ActivityController<MedContactsActivity> openContacts() {
        menu.findViewById(R.id.menu_cont_image).performClick();
        // Returns the controller rather than the activity, so callers can pause and resume the
        // list to refresh it.
        return next(menu, MedContactsActivity.class);
    }

    /**
     * setText fires the field's text watchers, which is what lets the add screen enable or disable
     * its save button in response.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Adds one contact the way a user would. The save click must finish the add screen, and the
     * list is cycled through pause and resume so the new row appears before the next call.
     */
    private void addContact(ActivityController<MedContactsActivity> list, String name, String tel, String mail, boolean emergency) {
        list.get().findViewById(R.id.navAddButton).performClick();
        AddContactsActivity add = next(list.get(), AddContactsActivity.class).get();
        type(add, R.id.nameEditText, name);
        type(add, R.id.telephoneEditText, tel);
        type(add, R.id.emailEditText, mail);
        ((CheckBox) add.findViewById(R.id.emergencyCheckBox)).setChecked(emergency);
        add.findViewById(R.id.addButtonWhiteImage).performClick();
        assertTrue(add.isFinishing());
        list.pause().resume();
    }

    /**
     * Contact rows sit at odd child indexes with one other child ahead of each, so contact 0 is
     * child 1 and contact 1 is child 3.
     */
    private static View row(Activity list, int i) {
        return ((ViewGroup) list.findViewById(R.id.linearInflatableAreaContacts)).getChildAt(2 * i + 1);
    }

    private static String rowText(Activity list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.contactTextView)).getText().toString();
    }

    /**
     * Counts contacts by halving the child count, matching the two-children-per-contact layout:
     * four children mean two rows.
     */
    private static int rows(Activity list) {
        return ((ViewGroup) list.findViewById(R.id.linearInflatableAreaContacts)).getChildCount() / 2;
    }

    /**
     * Reads the counter the app keeps alongside the contact table; it is 0 when the value was
     * never written.
     */
    private static int contactsCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE)
                .getInt("contacts_count", 0);
    }

    /**
     * Save stays disabled while the name is empty, including after a name is typed and cleared
     * again, and a name alone is enough to save.
     */
    @Test
    public void addButtonOpensNewContactSavedOnlyWithName() {
        ActivityController<MedContactsActivity> list = openContacts();
        assertEquals("Med Contacts", field(list.get(), R.id.navTitleView));
        list.get().findViewById(R.id.navAddButton).performClick();
        AddContactsActivity add = next(list.get(), AddContactsActivity.class).get();
        View save = add.findViewById(R.id.addButtonWhiteImage);
        assertFalse(save.isEnabled());
        type(add, R.id.nameEditText, "Dr. Ann");
        assertTrue(save.isEnabled());
        type(add, R.id.nameEditText, "");
        assertFalse(save.isEnabled());
        type(add, R.id.nameEditText, "Dr. Ann");
        type(add, R.id.telephoneEditText, "5551234");
        save.performClick();

        assertTrue(add.isFinishing());
        list.pause().resume();
        assertEquals(1, rows(list.get()));
        assertEquals("Dr. Ann", rowText(list.get(), 0));
        // The telephone number is not shown in the row, so it is checked through the DAO.
        assertEquals("5551234", list.get().getHelper().getContactDao().queryForAll().get(0).getTelephone());
        assertEquals(1, contactsCount());
    }

    /**
     * Editing an existing contact must update it in place: the table and the preference counter
     * stay at 2 after the rename, and only the confirmed delete drops them to 1.
     */
    @Test
    public void tapOpensContactForEditingAndDeleteAsksThenRemoves() {
        ActivityController<MedContactsActivity> list = openContacts();
        addContact(list, "Ann", "111", "ann@example.com", false);
        addContact(list, "Bob", "222", "bob@example.com", true);

        // Row 1 is the second contact added, the emergency one, so the edit screen must come back
        // with its box ticked.
        row(list.get(), 1).findViewById(R.id.contactTextView).performClick();
        AddContactsActivity edit = next(list.get(), AddContactsActivity.class).get();
        assertEquals("Bob", field(edit, R.id.nameEditText));
        assertEquals("222", field(edit, R.id.telephoneEditText));
        assertTrue(((CheckBox) edit.findViewById(R.id.emergencyCheckBox)).isChecked());
        assertTrue(edit.findViewById(R.id.addButtonWhiteImage).isEnabled());
        type(edit, R.id.nameEditText, "Bobby");
        edit.findViewById(R.id.addButtonWhiteImage).performClick();
        assertTrue(edit.isFinishing());
        list.pause().resume();
        assertEquals("Bobby", rowText(list.get(), 1));
        assertEquals(2, list.get().getHelper().getContactDao().countOf());
        assertEquals(2, contactsCount());

        row(list.get(), 0).findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog's message is the contact's name.
        assertEquals("Ann", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work run so the list has redrawn after the delete before rows
        // are counted.
        idle();
        assertEquals(1, rows(list.get()));
        assertEquals("Bobby", rowText(list.get(), 0));
        assertEquals(1, list.get().getHelper().getContactDao().countOf());
        assertEquals(1, contactsCount());
    }

    /**
     * Without CALL_PHONE nothing is started; once it is granted, the phone icon starts ACTION_CALL
     * on a tel: URI of the stored number, while mail goes through a chooser wrapping ACTION_SEND.
     */
    @Test
    public void phoneCallsOnlyWithCallPermissionAndMailOpensChooser() {
        ActivityController<MedContactsActivity> list = openContacts();
        addContact(list, "Ann", "5551234", "ann@example.com", false);
        // The row's edit icon opens the same AddContactsActivity as tapping the contact's name.
        row(list.get(), 0).findViewById(R.id.editNoteImage).performClick();
        AddContactsActivity contact = next(list.get(), AddContactsActivity.class).get();

        contact.findViewById(R.id.phoneImage).performClick();
        // This first click happens before the permission is granted, so no intent may be queued.
        assertNull(shadowOf(contact).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.phoneImage).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        contact.findViewById(R.id.mailImage).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Only contacts with the emergency box ticked are listed, in the order they were added, and
     * this screen hides the add button.
     */
    @Test
    public void emergencyContactsListsOnlyEmergencyOnesInAlternatingColours() {
        ActivityController<MedContactsActivity> list = openContacts();
        addContact(list, "Ann", "111", "", true);
        addContact(list, "Bob", "222", "", false);
        addContact(list, "Cid", "333", "", true);

        menu.findViewById(R.id.menu_emer_image).performClick();
        EmergencyContactActivity emergency = next(menu, EmergencyContactActivity.class).get();
        assertEquals(View.GONE, emergency.findViewById(R.id.navAddButton).getVisibility());
        assertEquals(2, rows(emergency));
        assertEquals("Ann", rowText(emergency, 0));
        assertEquals("Cid", rowText(emergency, 1));
        // Backgrounds are plain colours that differ from one row to the next, so neighbouring rows
        // alternate.
        int first = ((ColorDrawable) row(emergency, 0).getBackground()).getColor();
        int second = ((ColorDrawable) row(emergency, 1).getBackground()).getColor();
        assertNotEquals(first, second);

        // On this screen the whole row is clickable and opens the contact, not only its name.
        row(emergency, 1).performClick();
        AddContactsActivity cid = next(emergency, AddContactsActivity.class).get();
        assertEquals("Cid", field(cid, R.id.nameEditText));
        assertEquals("333", field(cid, R.id.telephoneEditText));
    }
}
