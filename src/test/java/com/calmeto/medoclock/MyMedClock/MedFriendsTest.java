/*
 * Tests the Med Friend features reached from Profiles: inviting a friend from a user's details,
 * confirming an invite code, the mail button, deleting friends and users, and the notification
 * raised by a push message. Opening Profiles, adding and deleting users, reading rows and the
 * server log all come from ProfilesTest, which also starts and stops the stub server. The helpers
 * here fill a dialog's fields, press its positive button and let the looper run. The tests then
 * check the server log's requests and replies, the stored users and the rows Profiles shows.
 */
package com.calmeto.medoclock.MyMedClock;

import com.calmeto.medoclock.FreshDatabase;
import static com.calmeto.medoclock.Screens.idle;
import static com.calmeto.medoclock.Screens.next;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.addUser;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.delete;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.open;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.openProfiles;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.userCount;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.users;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.row;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.rows;
import static com.calmeto.medoclock.MyMedClock.ProfilesTest.serverLog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.calmeto.medoclock.Utilities.GCMIntentService;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedFriendsTest {

    /**
     * Empty database for each test, so user indexes and server ids start fresh.
     */
    @Rule
    public final FreshDatabase database = new FreshDatabase();

    @Before
    public void setUp() throws Exception {
        // Server start and stop are left to ProfilesTest, so both classes share the same stub and
        // its log.
        ProfilesTest.start();
    }

    @After
    public void tearDown() throws Exception {
        ProfilesTest.stop();
    }

    /** User n's details, Edit, the Med Friend radio button, name and e-mail, Invite, back to Profiles. */
    static void invite(ActivityController<AddUserMyMedClockActivity> profiles, int n, String name, String email) throws Exception {
        UserDetailsActivity d = open(profiles, n).get();
        profiles.pause();
        // The white add button on the details screen is pressed before the Med Friend radio
        // button.
        d.findViewById(R.id.addButtonWhiteImage).performClick();
        d.findViewById(R.id.btnMedFriend).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.medFriendName)).setText(name);
        ((EditText) dialog.findViewById(R.id.medFriendEmail)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the looper run the invite's request and its handling before the details screen is
        // left.
        idle();
        d.findViewById(R.id.navBackButtonImage).performClick();
        profiles.resume();
    }

    static String alertMessage() {
        // Tests read refusals and confirmations through the latest alert's message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * An invite posts a register request with the friend's name and e-mail. The inviting user gets
     * a non-zero server id, which becomes the friend's inviter id, and Profiles lists the friend
     * as pending with the invite code.
     */
    @Test
    public void inviteRegistersWithServerAndListsPendingFriend() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        invite(profiles, 1, "Bob", "bob@example.com");
        // Only a prefix of the logged request is matched, since the expected text stops after the
        // e-mail, so fields that follow it don't affect the check.
        assertTrue(serverLog.toString().contains("POST https://api-host.example/_med_gcm_api/index.php {tag=register, name=Bob, email=bob@example.com"));
        UserModel anna = users(profiles).get(0);
        UserModel bob = users(profiles).get(1);
        assertNotEquals(0, anna.getServerId());
        assertEquals(anna.getServerId(), bob.getInviterid());
        // Compares the whole list, including the leading spaces of the pending friend's line.
        assertEquals("[Users, Anna, Med Friends,      Bob should use < " + bob.getInviteCode() + " > to register.]",
                rows(profiles.get()).toString());
    }

    @Test
    public void inviteRefusedByServerOrWithoutConnectionShowsAlert() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        // An empty e-mail is refused with an alert.
        invite(profiles, 1, "Bob", "");
        assertEquals("Name and email are needed for an invite", alertMessage());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; the log is reset so that only the second invite's traffic is checked.
        shadowOf(cm).setActiveNetworkInfo(null);
        serverLog.reset();
        invite(profiles, 1, "Bob", "bob@example.com");
        assertEquals("Please connect to working Internet connection", alertMessage());
        assertFalse(serverLog.toString().contains("tag=register"));
        // Neither refused invite adds a row.
        assertEquals("[Users, Anna]", rows(profiles.get()).toString());
    }

    /**
     * The row's mail button starts a chooser wrapping a mail intent with the friend-request
     * subject and the invite text.
     */
    @Test
    public void userRowMailButtonOpensMailChooserWithInviteText() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        row(profiles.get(), 1).findViewById(R.id.sendMailButton).performClick();
        Intent chooser = shadowOf(profiles.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(profiles.get().getString(R.string.medoclocks_med_friend_request), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("I want you to be notified when i forget"));
    }

    /** Profiles' add-med-friend image, a name and an invite code, OK. */
    static void confirm(ActivityController<AddUserMyMedClockActivity> profiles, String name, String code) {
        // The add-med-friend image sits on the Profiles screen itself, not on a user's details.
        profiles.get().findViewById(R.id.navAddMedFriend).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.medFriendInviteName)).setText(name);
        ((EditText) dialog.findViewById(R.id.medFriendInviteCode)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * An unknown code shows the server's error. Bob's stored code posts a confirmregister request
     * and shows a success alert. A third user then follows Anna, with Anna's server id as the
     * inviter.
     */
    @Test
    public void confirmKnownCodeFollowsFriendUnknownCodeShowsServerError() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        invite(profiles, 1, "Bob", "bob@example.com");
        // Bob is the second stored user, so his code is read from index 1.
        String code = users(profiles).get(1).getInviteCode();

        confirm(profiles, "Anna", "NOSUCH");
        assertEquals("Unknown invite code NOSUCH", alertMessage());
        confirm(profiles, "Anna", code);
        assertTrue(serverLog.toString().contains("POST https://invite-service.example/_med_gcm_api/index.php {tag=confirmregister, invite_code=" + code));
        assertEquals("Your Med Friend was successfully added to your List!", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK on the success alert starts another screen; its fifth visible text is the new
        // following row.
        assertEquals("     Anna - Following Med Freind!", rows(next(profiles.get()).get()).get(4));
        assertEquals(users(profiles).get(0).getServerId(), users(profiles).get(2).getInviterid());
    }

    @Test
    public void deletingMedFriendAndUserReachesServer() throws Exception {
        var profiles = openProfiles();
        addUser(profiles, "Anna");
        invite(profiles, 1, "Bob", "bob@example.com");
        invite(profiles, 1, "Cleo", "cleo@example.com");
        UserModel anna = users(profiles).get(0);
        UserModel bob = users(profiles).get(1);

        // Row 3 follows the header, the user and the Med Friends label; the logged reply for it
        // carries Bob's server id.
        delete(profiles, 3);
        assertTrue(serverLog.toString().contains("{\"success\":1,\"medfriend_server_id\":" + bob.getServerId() + "}"));
        assertEquals(1, userCount());
        delete(profiles, 1);
        // Deleting the user's row gets a reply with her server id and a removed count of 2, and
        // Profiles is left with no rows at all.
        assertTrue(serverLog.toString().contains("{\"success\":1,\"user_server_id\":" + anna.getServerId() + ",\"removed\":2}"));
        assertEquals("[]", rows(profiles.get()).toString());
    }

    /**
     * A push broadcast is handed to GCMIntentService, which posts a notification; its content
     * intent opens the main activity, which shows the message as a toast.
     */
    @Test
    public void pushMessageNotificationOpensMainMenuWithToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String message = "Anna forgot Aspirin @ 08:00";
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.calmeto.medoclock.light").putExtra("message", message));
        idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the intent the receiver handed
        // on is run here directly.
        Robolectric.buildIntentService(GCMIntentService.class, handed).create().handleIntent();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MedOClockActivity.class.getName(), open.getComponent().getClassName());
        // setup takes the activity through create, start and resume, where the toast is shown from
        // the intent.
        Robolectric.buildActivity(MedOClockActivity.class, open).setup();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
