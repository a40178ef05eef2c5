/*
 * Robolectric tests for the Profiles screen, reached from the main menu through My Med Clock's add
 * button. They cover adding users through the details form and its pickers, the list of users and
 * followed friends under headers, editing, the ten-user limit, deletion with its cascade and
 * server request, and gallery pictures. Before each test, start() brings up the server, sends
 * standard output into serverLog so server requests can be asserted as text, and makes AsyncTasks
 * run on the calling thread. Helpers move between screens with Screens.next and pause Profiles
 * around each Save or delete, so that its resume reloads the list. rows() and row() read only the
 * odd-indexed children of the list area.
 */
package com.calmeto.medoclock.MyMedClock;

import com.calmeto.medoclock.FreshDatabase;
import com.calmeto.medoclock.Screens;
import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.menu;
import static com.calmeto.medoclock.Screens.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.Utilities.CustomImageView;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.RoundImage;
import com.calmeto.medoclock.light.R;
import com.calmeto.medoclock.stubs.MedFriendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Rule
    public final FreshDatabase database = new FreshDatabase();

    /**
     * Static and shared across tests; start() replaces the server and clears the log for each
     * test.
     */
    static MedFriendServer server;
    static ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * Captured when the class loads, so stop() can put back the real stream after every redirect.
     */
    static PrintStream stdout = System.out;

    /** Server stand-in started, AsyncTasks run in place, what the server prints recorded. */
    static void start() throws Exception {
        server = MedFriendServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        serverLog.reset();
        // Everything printed during the test, not only by the server, ends up in serverLog.
        System.setOut(new PrintStream(serverLog, true));
        // AsyncTask work then runs synchronously on the caller, so a request has been sent by the
        // time the click that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void stop() throws Exception {
        System.setOut(stdout);
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, including failed ones, so output and the server port
        // are never left taken over.
        stop();
    }

    /** Main menu, My Med Clock, its add button: the Profiles screen. */
    static ActivityController<AddUserMyMedClockActivity> openProfiles() throws Exception {
        Activity menu = menu().get();
        menu.findViewById(R.id.menu_clock_image).performClick();
        // Unlike MyMedClockTest.open, the menu and the clock are kept alive here; each next()
        // takes the activity the previous click started.
        Activity clock = next(menu).get();
        clock.findViewById(R.id.navAddButton).performClick();
        return next(clock);
    }

    /** Profiles' add button, the four needed fields typed in, Save; Profiles comes back. */
    static void addUser(ActivityController<AddUserMyMedClockActivity> profiles, String name) throws Exception {
        profiles.get().findViewById(R.id.navAddButton).performClick();
        UserDetailsActivity d = (UserDetailsActivity) next(profiles.get()).get();
        // The fields are set directly, without the pickers. The trailing space matches the form
        // the date dialog itself stores, as in "5/17/1980 ".
        d.birthDayEditText.setText("1/2/1990 ");
        d.weightEditText.setText("70 kg");
        d.heightEditText.setText("180 cm");
        d.nameEditText.setText(name);
        // Profiles is paused before Save and resumed after, so its resume rebuilds the list with
        // the new user.
        profiles.pause();
        d.findViewById(R.id.addButtonWhiteImage).performClick();
        profiles.resume();
    }

    /** The Profiles rows: header titles and row texts, top to bottom. */
    static List<String> rows(Activity profiles) {
        ViewGroup area = (ViewGroup) profiles.findViewById(R.id.linearInflatableArea);
        List<String> rows = new ArrayList<String>();
        // Starts at child 1 and steps by two, so even-indexed children are never read.
        for (int i = 1; i < area.getChildCount(); i += 2) {
            View item = area.getChildAt(i);
            // A header item is one whose header layout is visible; its title is read in place of
            // the user name.
            boolean header = item.findViewById(R.id.relativeLayoutUserHeader).getVisibility() == View.VISIBLE;
            rows.add(((TextView) item.findViewById(header ? R.id.userHeaderTitle : R.id.userTextView)).getText().toString());
        }
        return rows;
    }

    /** The row view (a user_item) showing the n-th list entry, counting headers too. */
    static View row(Activity profiles, int n) {
        // Uses the same indexing as rows(): n = 0 is the "Users" header at child 1, and n = 1 is
        // the first user at child 3.
        return ((ViewGroup) profiles.findViewById(R.id.linearInflatableArea)).getChildAt(2 * n + 1);
    }

    /** Taps a row's name: the user's details in edit mode. */
    static ActivityController<UserDetailsActivity> open(ActivityController<AddUserMyMedClockActivity> profiles, int n) throws Exception {
        row(profiles.get(), n).findViewById(R.id.userTextView).performClick();
        return next(profiles.get());
    }

    static void tap(View v, int action) {
        // One synthetic event at (0, 0) with zero times. The fields react to the touch action
        // itself, so no DOWN/UP pair is needed.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Taps a picker field, presses Done in the picker it opens and hands the result back. */
    static void pick(ActivityController<UserDetailsActivity> details, int field) throws Exception {
        UserDetailsActivity d = details.get();
        // Height and weight pickers open on ACTION_UP and are started for a result.
        tap(d.findViewById(field), MotionEvent.ACTION_UP);
        ShadowActivity.IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
        Activity picker = Screens.open(request.intent).get();
        // Pressing the picker's Done sets its result code and intent, which are then handed back
        // to the details screen between pause and resume.
        picker.findViewById(R.id.navAddButton).performClick();
        details.pause();
        shadowOf(d).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        details.resume();
    }

    static List<UserModel> users(ActivityController<? extends AddUserMyMedClockActivity> c) {
        // Reads through the activity's own helper, so the list reflects what that screen has
        // saved.
        return c.get().getHelper().getUserDao().queryForAll();
    }

    static int userCount() {
        // Reads the stored user count, or 0 when it has not been written yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE).getInt("user_count", 0);
    }

    @Test
    public void addUserWithDateDialogAndPickers() throws Exception {
        var profiles = openProfiles();
        profiles.get().findViewById(R.id.navAddButton).performClick();
        ActivityController<UserDetailsActivity> details = next(profiles.get());
        UserDetailsActivity d = details.get();
        Button save = (Button) d.findViewById(R.id.addButtonWhiteImage);
        // Save starts disabled and stays so until name, birth date, height and weight are all
        // filled.
        assertFalse(save.isEnabled());

        d.nameEditText.setText("Anna");
        tap(d.birthDayEditText, MotionEvent.ACTION_UP);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 is May. The stored text is month-first and one-based:
        // "5/17/1980 ".
        date.updateDate(1980, 4, 17);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        pick(details, R.id.heightEditText);
        // Name, birth date and height are set but weight is not, so Save must still be off.
        assertFalse(save.isEnabled());
        pick(details, R.id.weightEditText);
        assertTrue(save.isEnabled());

        profiles.pause();
        save.performClick();
        profiles.resume();
        UserModel anna = users(profiles).get(0);
        assertEquals("5/17/1980 ", anna.getDateBirth());
        // These values are what the pickers return when Done is pressed without changing anything.
        assertEquals("170 cm", anna.getHeight());
        assertEquals("50 lbs", anna.getWeight());
        assertEquals(1, userCount());
        assertEquals("[Users, Anna]", rows(profiles.get()).toString());
    }

    @Test
    public void listShowsUsersThenMedFriendsAndEditWritesBack() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        UserModel friend = new UserModel("", "Carl", "", "", "", "", "", "", "", "", "");
        // A non-zero inviterid is what puts this user under "Med Friends".
        friend.inviterid = 9;
        friend.invitecode = "K7Q2ZP";
        profiles.get().addUserToDataBase(friend);
        // Pause and resume make Profiles reload, since the friend was stored without leaving the
        // screen.
        profiles.pause().resume();
        assertEquals("[Users, Anna, Med Friends,      Carl - Following Med Freind!]",
                rows(profiles.get()).toString());
        // Entry 3 is the friend (0 Users, 1 Anna, 2 Med Friends, 3 Carl). A friend's row has no
        // medication button.
        assertEquals(View.GONE, row(profiles.get(), 3).findViewById(R.id.addMedicationButton).getVisibility());

        UserDetailsActivity d = open(profiles, 1).get();
        Button edit = (Button) d.findViewById(R.id.addButtonWhiteImage);
        assertEquals("Edit", edit.getText().toString());
        // Opened from the list, the details are read-only until Edit is pressed. That press
        // enables the fields and relabels the button Save, and the next press stores the changes.
        assertFalse(d.nameEditText.isEnabled());
        edit.performClick();
        assertTrue(d.nameEditText.isEnabled());
        assertEquals("Save", edit.getText().toString());
        d.nameEditText.setText("Anne");
        d.allergyEditText.setText("Penicillin");
        profiles.pause();
        edit.performClick();
        profiles.resume();
        assertEquals("Penicillin", users(profiles).get(0).getAllergy());
        assertEquals("Anne", rows(profiles.get()).get(1));
    }

    @Test
    public void eleventhUserRefused() throws Exception {
        var profiles = openProfiles();
        for (int i = 1; i <= 10; i++) {
            addUser(profiles, "User " + i);
        }
        assertEquals(10, userCount());
        profiles.get().findViewById(R.id.navAddButton).performClick();
        // At ten users the add button starts no activity and shows the limit alert.
        assertNull(shadowOf(profiles.get()).getNextStartedActivity());
        assertEquals("You can only create 10 users.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    static void delete(ActivityController<AddUserMyMedClockActivity> profiles, int n) throws Exception {
        UserDetailsActivity d = open(profiles, n).get();
        profiles.pause();
        // This button deletes the user, after the confirmation dialog answered below.
        d.findViewById(R.id.cancelButtonWhiteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        profiles.resume();
    }

    @Test
    public void deleteCascadesAndSendsRemoteDelete() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        addUser(profiles, "Ben");
        addUser(profiles, "Cleo");
        DatabaseHelper db = profiles.get().getHelper();
        UserModel anna = users(profiles).get(0);
        // Gives Anna a server id. The friend below names her as inviter, and her main record
        // carries the same 42.
        anna.serverid = 42;
        db.getUserDao().update(anna);
        UserModel friend = new UserModel("", "Carl", "", "", "", "", "", "", "", "", "");
        friend.inviterid = 42;
        friend.invitecode = "K7Q2ZP";
        friend.inviter = "Yes";
        db.getUserDao().create(friend);
        MedParentModel plan = new MedParentModel("Aspirin", anna);
        db.getMedParentDao().create(plan);
        db.getMedicationDao().create(new MedicationModel("Aspirin", "08:00", true, false, "100 mg", "1", plan, new Date()));
        db.getMainDao().create(new MainModel("08:00", "Anna", "Aspirin", "1", false, true, new Date(), 42));
        db.getMainDao().create(new MainModel("09:00", "Ben", "Ibuprofen", "1", false, true, new Date(), 0));

        // Deleting Anna must remove her, the friend she invited (no "Med Friends" header remains),
        // her plan and medication, and her main record while keeping Ben's. It must also drop the
        // count from 3 to 2 and log a deleteuser request carrying both ids.
        delete(profiles, 1);
        assertEquals("[Users, Ben, Cleo]", rows(profiles.get()).toString());
        assertEquals(0, db.getMedParentDao().countOf());
        assertEquals(0, db.getMedicationDao().countOf());
        assertEquals(1, db.getMainDao().countOf());
        assertEquals(2, userCount());
        assertTrue(serverLog.toString().contains("POST https://api-host.example/_med_gcm_api/index.php {tag=deleteuser, medfriend_server_id=42, user_server_id=42}"));

        // A user never registered on the server takes no other user with it.
        delete(profiles, 1);
        assertEquals("[Users, Cleo]", rows(profiles.get()).toString());
        assertEquals(1, userCount());
    }

    /** Gallery images as the media provider gives them: a content URI with a DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Keeps the last cursor handed out, so a test can check that the screen closed it.
         */
        static MatrixCursor last;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // The DATA column holds the URI's "path" query parameter, or null when the URI has
            // none.
            c.addRow(new Object[] {uri.getQueryParameter("path")});
            return last = c;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Touches an image; if the gallery opens, picks a stored picture from it. */
    static void pickImage(UserDetailsActivity d, int image) throws Exception {
        tap(d.findViewById(image), MotionEvent.ACTION_DOWN);
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40x30 PNG, so the screen can decode the file from its path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is encoded into a query parameter, which Gallery.query returns as the image's
        // DATA.
        Uri picked = Uri.parse("content://gallery/images/1?path=" + Uri.encode(file.getPath()));
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void picturesFromGalleryCardsAndFullSizeCard() throws Exception {
        // Registers Gallery under the "gallery" authority that the picked URIs use.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        var profiles = openProfiles();
        profiles.get().findViewById(R.id.navAddButton).performClick();
        UserDetailsActivity d = (UserDetailsActivity) next(profiles.get()).get();

        // Without read-storage permission the gallery does not open; the permission is asked.
        tap(d.findViewById(R.id.viewImage), MotionEvent.ACTION_DOWN);
        // Without the permission, something other than the picker is started and
        // READ_EXTERNAL_STORAGE is requested.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(d).getNextStartedActivityForResult().intent.getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        // Denied once, the permission is asked again at the next touch.
        var denied = shadowOf(d).getLastRequestedPermission();
        shadowOf(d.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        tap(d.findViewById(R.id.viewImage), MotionEvent.ACTION_DOWN);
        // With the rationale flag set, the second touch must make a new permission request.
        assertNotSame(denied, shadowOf(d).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picked image without a file path changes nothing, and the gallery's cursor is closed.
        tap(d.findViewById(R.id.viewImagecard03), MotionEvent.ACTION_DOWN);
        Intent pathless = shadowOf(d).getNextStartedActivityForResult().intent;
        // This URI has no path parameter, so the cursor's DATA is null and the card must stay
        // empty.
        shadowOf(d).receiveResult(pathless, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/2")));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.deleteCardButton03).getVisibility());
        assertTrue(Gallery.last.isClosed());
        pickImage(d, R.id.viewImage);
        // The profile image is shown as a RoundImage, and its file path is kept in
        // pictureEditText.
        assertTrue(((ImageView) d.findViewById(R.id.viewImage)).getDrawable() instanceof RoundImage);
        assertTrue(d.pictureEditText.getText().toString().endsWith(".png"));
        pickImage(d, R.id.viewImagecard02);
        assertEquals(View.VISIBLE, d.findViewById(R.id.deleteCardButton02).getVisibility());
        d.findViewById(R.id.deleteCardButton02).performClick();
        // The delete button clears the card and hides itself again; Anna's card 2 is then stored
        // as "".
        assertEquals(View.INVISIBLE, d.findViewById(R.id.deleteCardButton02).getVisibility());
        pickImage(d, R.id.viewImagecard01);

        d.nameEditText.setText("Anna");
        d.birthDayEditText.setText("1/2/1990 ");
        d.weightEditText.setText("70 kg");
        d.heightEditText.setText("180 cm");
        profiles.pause();
        d.findViewById(R.id.addButtonWhiteImage).performClick();
        profiles.resume();
        UserModel anna = users(profiles).get(0);
        assertEquals("", anna.getCard2());
        assertTrue(anna.getCard1().endsWith(".png"));

        // Outside edit mode a stored card opens full size; goBack closes it.
        UserDetailsActivity shown = open(profiles, 1).get();
        // Outside edit mode, touching a stored card shows a CustomImageView with a decoded
        // picture.
        tap(shown.findViewById(R.id.viewImagecard01), MotionEvent.ACTION_DOWN);
        CustomImageView full = (CustomImageView) shown.findViewById(R.id.customImageVIew1);
        assertTrue(full.getDrawable().getIntrinsicWidth() > 0);
        ((ViewGroup) full.getParent()).getChildAt(0).performClick(); // the layout's goBack control
        assertTrue(shown.isFinishing());

        // A stored card whose file is gone shows no full-size view, and the screen stays.
        new File(anna.getCard1()).delete();
        shown = open(profiles, 1).get();
        tap(shown.findViewById(R.id.viewImagecard01), MotionEvent.ACTION_DOWN);
        // After the file is removed, the tap must not add the full-size view, and the card stays
        // on screen.
        assertNull(shown.findViewById(R.id.customImageVIew1));
        assertTrue(shown.findViewById(R.id.viewImagecard01).isShown());
    }

    @Test
    public void medicationsButtonOpensThatUsersMedicationsForAUserAddedAfterAMedFriend() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        UserModel friend = new UserModel("", "Carl", "", "", "", "", "", "", "", "", "");
        // The friend is stored between two users, so database order (Anna, Carl, Ben) differs from
        // list order (Anna, Ben, then friends).
        friend.inviterid = 9;
        profiles.get().addUserToDataBase(friend);
        addUser(profiles, "Ben");
        assertEquals("[Users, Anna, Ben, Med Friends,      Carl - Following Med Freind!]", rows(profiles.get()).toString());
        DatabaseHelper db = profiles.get().getHelper();
        // Index 2 in database order is Ben.
        db.getMedParentDao().create(new MedParentModel("Ibuprofen", users(profiles).get(2)));
        // Entry 2 on the list is also Ben, so the button must resolve the row's own user and not a
        // database position.
        row(profiles.get(), 2).findViewById(R.id.addMedicationButton).performClick();
        AddMedicationActivity meds = (AddMedicationActivity) next(profiles.get()).get();
        // The medications screen reads its user from the static userModel set before it opens.
        assertEquals("Ben", AddMedicationActivity.userModel.getName());
        assertEquals("[Ibuprofen]", rows(meds).toString());
    }
}
