/*
 * Drives the Med Notes list and its note screen under Robolectric, starting each test from the
 * main menu's notes button with an empty database and the list's static fields reset. Notes are
 * added through the add screen. The list controller is then paused and resumed so the list is
 * rebuilt from the database before its rows are read. The row helpers read the inflated area,
 * where note i sits at child 2i+1. The tests cover the save button's enabling, the alternating row
 * colours, tap to expand and fold, editing and the delete confirmation.
 */
package com.calmeto.medoclock.MedNotes;

import com.calmeto.medoclock.FreshDatabase;
import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.menu;
import static com.calmeto.medoclock.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.medoclock.light.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Med Notes and the note screen, reached from the main menu's notes button. */
@RunWith(RobolectricTestRunner.class)
public class MedNotesTest {

    /**
     * Each test starts with an empty notes table, so row counts and DAO counts start at zero.
     */
    @Rule
    public final FreshDatabase database = new FreshDatabase();

    /**
     * Controller of the list opened in openNotes; helpers reach the activity through get() and use
     * the controller to pause and resume it.
     */
    private ActivityController<MedNotesActivity> list;

    @Before
    public void openNotes() {
        // These statics outlive a single test in the same process, so they are set back to
        // fresh-start values or one test's state would leak into the next.
        MedNotesActivity.tagTapped = 0; // the statics as a fresh start has them
        MedNotesActivity.oneLine = true;
        Activity menu = menu().get();
        // Reaching the list through the menu button, rather than building it directly, also checks
        // that the button starts this activity.
        menu.findViewById(R.id.menu_notes_image).performClick();
        list = next(menu, MedNotesActivity.class);
    }

    /**
     * Adds one note the way a user would: open the note screen, type, save, check the screen
     * closes, then refresh the list.
     */
    private void addNote(String text) {
        list.get().findViewById(R.id.navAddButton).performClick();
        MedNotesAddNavigation add = next(list.get(), MedNotesAddNavigation.class).get();
        ((EditText) add.findViewById(R.id.notesEditText)).setText(text);
        add.findViewById(R.id.addButtonWhiteImage).performClick();
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the list rebuild from the database; without it the new note
        // would not be counted by rows().
        list.pause().resume();
    }

    /**
     * The area alternates another child with each note row, so note i is child 2i+1; for i = 2
     * that is child 5.
     */
    private View row(int i) {
        return ((ViewGroup) list.get().findViewById(R.id.linearInflatableArea)).getChildAt(2 * i + 1);
    }

    private TextView text(int i) {
        return (TextView) row(i).findViewById(R.id.notesTextView);
    }

    /**
     * Halving the child count gives the note count under the same layout; six children give 3
     * notes.
     */
    private int rows() {
        return ((ViewGroup) list.get().findViewById(R.id.linearInflatableArea)).getChildCount() / 2;
    }

    /**
     * Save starts disabled with the pencil hint visible. Typing hides the pencil and enables save,
     * clearing the text restores both, and saving stores the note and lists it.
     */
    @Test
    public void addButtonOpensNoteScreenSavedOnlyWithText() {
        assertEquals("Med Notes", ((TextView) list.get().findViewById(R.id.navTitleView)).getText().toString());
        list.get().findViewById(R.id.navAddButton).performClick();
        MedNotesAddNavigation add = next(list.get(), MedNotesAddNavigation.class).get();
        View pencil = add.findViewById(R.id.pencilImage);
        View save = add.findViewById(R.id.addButtonWhiteImage);
        EditText input = (EditText) add.findViewById(R.id.notesEditText);
        assertEquals(View.VISIBLE, pencil.getVisibility());
        assertFalse(save.isEnabled());
        input.setText("Take pills with food");
        assertEquals(View.INVISIBLE, pencil.getVisibility());
        assertTrue(save.isEnabled());
        input.setText("");
        assertEquals(View.VISIBLE, pencil.getVisibility());
        assertFalse(save.isEnabled());
        input.setText("Take pills with food");
        save.performClick();

        assertTrue(add.isFinishing());
        list.pause().resume();
        assertEquals(1, rows());
        assertEquals("Take pills with food", text(0).getText().toString());
        // Reads the note back through the helper's DAO, so the stored text is checked and not only
        // the shown row.
        assertEquals("Take pills with food", list.get().getHelper().getNotesDao().queryForAll().get(0).getNote());
    }

    @Test
    public void notesAlternateColoursAndTapExpandsThenFolds() {
        addNote("one");
        addNote("two\nsecond line");
        addNote("three");
        assertEquals(3, rows());
        // Colours alternate starting with BLUE at index 0: row 0 blue, row 1 gray, row 2 blue.
        assertEquals(MedNotesActivity.BLUE, ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(MedNotesActivity.GRAY, ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(MedNotesActivity.BLUE, ((ColorDrawable) row(2).getBackground()).getColor());
        // A folded row shows one line even for the two-line note.
        assertEquals(1, text(1).getMaxLines());

        // Tapping a note's text expands only that row to ten lines; the row count stays 3 and row
        // 0 stays folded.
        text(1).performClick();
        assertEquals(3, rows());
        assertEquals(10, text(1).getMaxLines());
        assertEquals(1, text(0).getMaxLines());

        // A second tap on the same row folds it back to one line.
        text(1).performClick();
        assertEquals(1, text(1).getMaxLines());
    }

    @Test
    public void editImageOpensNoteToChangeAndDeleteAsksThenRemoves() {
        addNote("Buy milk");
        addNote("Call doctor");

        // The edit image opens the same note screen filled with that note's text, so the pencil
        // hint starts hidden.
        row(1).findViewById(R.id.editNoteImage).performClick();
        MedNotesAddNavigation edit = next(list.get(), MedNotesAddNavigation.class).get();
        EditText input = (EditText) edit.findViewById(R.id.notesEditText);
        assertEquals("Call doctor", input.getText().toString());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.pencilImage).getVisibility());
        input.setText("Call doctor at 9");
        edit.findViewById(R.id.addButtonWhiteImage).performClick();
        assertTrue(edit.isFinishing());
        list.pause().resume();
        assertEquals("Call doctor at 9", text(1).getText().toString());
        // Saving an edit changes the stored note instead of adding one, so the count stays 2.
        assertEquals(2, list.get().getHelper().getNotesDao().countOf());

        // Delete first shows a confirmation; only its positive button removes the note.
        row(0).findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete note?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the looper run the work handed on by the dialog's click before the list is read.
        idle();
        // With "Buy milk" gone, the edited note moves up to row 0.
        assertEquals(1, rows());
        assertEquals("Call doctor at 9", text(0).getText().toString());
        assertEquals(1, list.get().getHelper().getNotesDao().countOf());
    }
}
