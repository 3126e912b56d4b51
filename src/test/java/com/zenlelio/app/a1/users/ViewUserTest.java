package com.zenlelio.app.a1.users;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.users.UsersTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.app.a1.service.ServiceTestSupport;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.standin.LockGattServerShadow;
import com.zenlelio.standin.StandInLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ViewUserTest {
    private ContentResolver cr;
    private long m, u;
    private ViewUserActivity activity;
    /**
     * Only the Mifare test creates a service; tearDown stops it only when it was set.
     */
    private SLService service;

    @Before
    public void setUp() {
        cr = resolver();
        m = insert_mandant("Home");
        // Every test views this user; u is passed to view_user and to the per-user uris the
        // assertions read.
        u = insert_user(m, "Smith", "Anna");
    }

    @After
    public void tearDown() {
        if (service != null)
            ServiceTestSupport.stop_service(service);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the dialog behind a panel, clicks the list item and OK. */
    private void choose(int panel, String tag, int item) {
        activity.findViewById(panel).performClick();
        AlertDialog d = dialog(activity, tag);
        // Callers give a list position, not a row id. The assertions after each call read the
        // provider, so the choice is expected to be stored once the positive button is pressed.
        shadowOf(d.getListView()).performItemClick(item);
        press(d, BUTTON_POSITIVE);
    }

    @Test
    public void user_renamed_given_profiles_options_and_lock_permissions() {
        // Both profiles and the lock exist before the view opens, so the dialogs opened later can
        // list them.
        long wp = insert_named(UriCon.getWeekProfilesUri(m, 0), m, "Workdays");
        long dp = insert_named(UriCon.getDaysProfilesUri(m, 0), m, "Holidays");
        long lock = insert_lock(m, "Door", 4711);
        activity = view_user(m, u).get();
        // The header shows the surname, one space, then the first name.
        assertEquals("Smith Anna", text(R.id.view_user_username));

        activity.findViewById(R.id.view_user_username).performClick();
        AlertDialog d = dialog(activity, "edit_user");
        // The padded input is stored and shown as Smyth, so surrounding blanks are trimmed.
        type(d, R.id.edit_user_name, " Smyth ");
        press(d, BUTTON_POSITIVE);
        assertEquals("Smyth", first(UriCon.getUsersUri(m, u), "name"));
        // The header follows the rename without the activity being reopened.
        assertEquals("Smyth Anna", text(R.id.view_user_username));

        // item 0 of the profile lists is "not assigned"
        choose(R.id.wp_panel, "edit_users_wp", 1);
        choose(R.id.dp_panel, "edit_users_dp", 1);
        // The notification profile is chosen from the same week profiles, so item 1 is Workdays
        // again and its row holds wp.
        choose(R.id.notification_wp_panel, "edit_users_notification_wp", 1);
        assertEquals(String.valueOf(wp), first(UriCon.getUsersWpUri(m, u), "wp_id"));
        assertEquals(String.valueOf(dp), first(UriCon.getUsersDpUri(m, u), "dp_id"));
        assertEquals(String.valueOf(wp), first(UriCon.getUsersNotificationWpUri(m, u), "wp_id"));
        assertEquals("Workdays", text(R.id.frgmnt_user_tp_wp_name));
        assertEquals("Holidays", text(R.id.user_timeprofiles_dp_name));

        choose(R.id.actions_panel, "edit_users_notification_actions", 2);       // EMA off = 4
        choose(R.id.permanent_options_panel, "edit_users_permanent_options", 0); // on = 1
        choose(R.id.alarm_panel, "edit_users_alarm_options", 1);                 // disarm = 2
        // The flag columns are compared as strings, hence the quoted numbers.
        assertEquals("4", first(UriCon.getUsersUri(m, u), "notification_flags"));
        assertEquals("1", first(UriCon.getUsersUri(m, u), "permanent_flags"));
        assertEquals("2", first(UriCon.getUsersUri(m, u), "alarm_flags"));
        assertTrue(text(R.id.actions).contains(activity.getString(R.string.ema_off_text)));

        // Unlike the profile lists, position 0 of the permissions list is the lock itself, as the
        // lock_id check shows.
        choose(R.id.permissions_panel, "edit_users_permissions", 0);
        assertEquals(String.valueOf(lock), first(UriCon.getUserLocksPermissionsUri(m, u), "lock_id"));
        assertEquals("Door", text(R.id.locks));
        // Choosing position 0 again clears the week profile: the assignment row is removed, not
        // left with an empty id.
        choose(R.id.wp_panel, "edit_users_wp", 0);
        assertEquals(0, count(UriCon.getUsersWpUri(m, u)));
    }

    /**
     * Positions in the medium type list, as these tests use them: 0 opens the code dialog, 1 the
     * smartcode editor and 2 the Mifare name dialog. The item click alone acts, with no OK press.
     */
    private void new_medium(int type_item) {
        activity.findViewById(R.id.medium_panel).performClick();
        shadowOf(dialog(activity, "select_key_type").getListView()).performItemClick(type_item);
        idle();
    }

    private void code(String code) {
        new_medium(0);
        AlertDialog d = dialog(activity, "edit_users_code");
        type(d, R.id.code_editor, code);
        press(d, BUTTON_POSITIVE);
    }

    @Test
    public void code_is_checked_against_the_other_users_codes() {
        // Jones holds code 12345 under medium id 77, and the user's new codes are checked against
        // it.
        long jones = insert_user(m, "Jones", "Bob");
        ContentValues v = new ContentValues();
        v.put("code", "12345");
        v.put("medium_id", 77);
        v.put("user_id", jones);
        cr.insert(UriCon.getUsersCodeUri(m, jones), v);
        activity = view_user(m, u).get();

        // 1234 is the first four digits of 12345, and it is refused as same or similar.
        code("1234");
        assertEquals(activity.getString(R.string.same_or_similar_code_already_exists_message), last_message());
        // 123456 begins with all of 12345, and it is refused because the shorter code exists.
        code("123456");
        assertEquals(activity.getString(R.string.shorter_code_already_exists_message), last_message());
        // Neither refused code left a row for the user.
        assertEquals(0, count(UriCon.getUsersCodeUri(m, u)));

        // 5678 shares no leading digit with 12345 and is stored. The user's medium_type becomes 4,
        // and the medium line shows the code label.
        code("5678");
        assertEquals("5678", first(UriCon.getUsersCodeUri(m, u), "code"));
        assertEquals("4", first(UriCon.getUsersUri(m, u), "medium_type"));
        assertEquals(activity.getString(R.string.code), text(R.id.medium));
    }

    /**
     * Each tap is a touch down and, 20 ms later, a touch up at (5, 5) inside the button. The main
     * looper's clock moves only by hand: 100 ms after each tap and 400 ms after the series. Work
     * the button posts with a delay runs only within those steps.
     */
    private void tap(int id, int times) {
        View button = activity.findViewById(id);
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void smartcode_of_double_taps_is_checked_against_the_other_users_smartcodes() {
        long jones = insert_user(m, "Jones", "Bob");
        ContentValues v = new ContentValues();
        // Jones's smartcode is 1222324252 under medium id 78.
        v.put("code", "1222324252");
        v.put("medium_id", 78);
        v.put("user_id", jones);
        cr.insert(UriCon.getUsersSmartcodeUri(m, jones), v);
        activity = view_user(m, u).get();
        new_medium(1);

        // The code stored further down, 1222324250, matches Jones's in its first eight characters.
        // These eight taps alone are refused as similar and store nothing.
        tap(R.id.button_up, 2);
        tap(R.id.button_right, 2);
        tap(R.id.button_down, 2);
        tap(R.id.button_left, 2);
        activity.findViewById(R.id.edit_smartcode_ok_button).performClick();
        assertEquals(activity.getString(R.string.same_or_similar_smartcode_already_exists_message), last_message());
        assertEquals(0, count(UriCon.getUsersSmartcodeUri(m, u)));

        // One tap on the middle button changes the code enough for it to be accepted.
        tap(R.id.button_middle, 1);
        activity.findViewById(R.id.edit_smartcode_ok_button).performClick();
        idle();
        assertEquals("1222324250", first(UriCon.getUsersSmartcodeUri(m, u), "code"));
        assertEquals(activity.getString(R.string.smartcode), text(R.id.medium));
    }

    /** New Mifare card from the user view: SLService runs job 30 with the stand-in lock (an initialised lock of the admin mandant). */
    @Test
    @Config(shadows = LockGattServerShadow.class)
    public void mifare_card_initialised_by_the_lock_is_stored_for_the_user() {
        StandInLock lock = new StandInLock();
        lock.initialised = true;
        lock.device_id = 4711;
        ContentValues v = new ContentValues();
        v.put("is_initialized", 1);
        cr.update(UriCon.getLocksUri(m, insert_lock(m, "Door", 4711)), v, null, null);
        // m is stored as the last admin mandant in the shared preferences before the service is
        // created.
        prefs().edit().putLong(str(R.string.sp_last_admin_mandant_id), m).apply();
        service = ServiceTestSupport.create_service(false);
        activity = view_user(m, u).get();
        new_medium(2);
        AlertDialog d = dialog(activity, "edit_users_mifare");
        type(d, R.id.medium_name, "Blue card");
        press(d, BUTTON_POSITIVE);
        // The init_mifare_dialog fragment stays up while no lock has answered.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("init_mifare_dialog"));

        // Reporting the lock to the app's running scan at this address lets the app connect to it;
        // run_session then carries the exchange.
        lock.appear(ServiceTestSupport.adapter(), "00:11:22:33:44:55");
        ServiceTestSupport.run_session();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("init_mifare_dialog"));
        assertEquals(String.format(activity.getString(R.string.init_mifare_successful), "Blue card"), last_message());
        assertEquals("04 11 22 33 44 55 66", first(UriCon.getUsersMifareUri(m, u), "uid"));
        assertEquals("Blue card", first(UriCon.getUsersMifareUri(m, u), "name"));
        // The lock recorded exactly one card, and its number equals the medium_id stored for the
        // user.
        assertEquals(Collections.singletonList(Integer.valueOf(first(UriCon.getUsersMifareUri(m, u), "medium_id"))), lock.cards);
        assertEquals(activity.getString(R.string.mifare), text(R.id.medium));
    }
}
