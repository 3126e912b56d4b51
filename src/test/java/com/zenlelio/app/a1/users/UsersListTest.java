/*
 * Tests the users section of the admin window: adding users through the new-user dialog and its
 * name rules, deleting checked users through the list's action mode, importing names from a text
 * file, the 3000-user cap, and opening a user straight from a phone answer. Users are inserted
 * with insert_user before the window opens. open_users then polls until the section can be
 * selected and the list shows the expected count. Outcomes are read from the provider with count()
 * and first() and from the last message shown.
 */
package com.zenlelio.app.a1.users;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.users.UsersTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UsersListTest {
    private long m;
    private AdminMainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        resolver();
        m = insert_mandant("Home");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times, running main-looper tasks and sleeping 10 ms between tries, so
        // it waits about ten seconds at most; the final assert fails if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The admin window with the users section of the mandant its mandants section made current. */
    private void open_users(int users) throws InterruptedException {
        // The admin window is built fresh; the users item being enabled and the subtitle being set
        // are both awaited before the section is selected.
        activity = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        await(() -> nav.getMenu().findItem(R.id.nav_users).isEnabled() && activity.getSupportActionBar().getSubtitle() != null);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_users));
        // The fragment is found by the nav_users tag it gets when the section is selected.
        list = ((UsersFragment) activity.getSupportFragmentManager().findFragmentByTag("nav_users")).getListView();
        await(() -> list.getCount() == users);
    }

    private AlertDialog new_user(String name, String forename) {
        // Opens the dialog with the floating button, types both fields and presses OK; the tests
        // read the outcome from messages and rows rather than from the returned dialog.
        activity.findViewById(R.id.fab_users).performClick();
        AlertDialog d = dialog(activity, "new_user");
        type(d, R.id.edit_user_name, name);
        type(d, R.id.edit_user_forename, forename);
        press(d, BUTTON_POSITIVE);
        return d;
    }

    @Test
    public void user_added_by_the_name_rules_and_opened_as_new() throws Exception {
        insert_user(m, "Jones", "Bob");
        open_users(1);

        // Names are compared after trimming and regardless of case, so an upper-case name with a
        // spaced forename matches the existing user.
        new_user("JONES", " bob ");
        assertEquals(activity.getString(R.string.name_already_exists_message), last_message());
        new_user("Smith", "Anna;");
        assertEquals(String.format(activity.getString(R.string.forename_contains_vorbidden_sign), ";"), last_message());
        // 61 characters is one over the limit of 60 that the message reports.
        new_user("x".repeat(61), "Anna");
        assertEquals(String.format(activity.getString(R.string.name_is_to_long_message), 60), last_message());
        // None of the three rejected entries was stored.
        assertEquals(1, count(UriCon.getUsersUri(m, 0)));

        // Leading and trailing spaces are trimmed before the user is stored, and the new user
        // opens in ViewUserActivity flagged as new.
        new_user(" Smith", "Anna ");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(m, started.getLongExtra(ViewUserActivity.ARG_MANDANT_ID, 0));
        assertTrue(started.getBooleanExtra(ViewUserActivity.ARG_IS_NEW, false));
        long id = started.getLongExtra(ViewUserActivity.ARG_USER_ID, 0);
        assertEquals("Smith", first(UriCon.getUsersUri(m, id), "name"));
        assertEquals("Anna", first(UriCon.getUsersUri(m, id), "forename"));
    }

    @Test
    public void checked_users_deleted() throws Exception {
        long jones = insert_user(m, "Jones", "Bob");
        insert_user(m, "Miller", "Carl");
        long smith = insert_user(m, "Smith", "Anna");
        open_users(3);

        // Positions 0 and 2 hold the first and third users inserted, leaving the middle one.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        idle();
        // action_mode is private in UsersFragment, so it is reached by reflection in order to run
        // the delete item.
        Field field = UsersFragment.class.getDeclaredField("action_mode");
        field.setAccessible(true);
        ((ActionMode) field.get(activity.getSupportFragmentManager().findFragmentByTag("nav_users")))
                .getMenu().performIdentifierAction(R.id.users_action_delete, 0);
        // Deleting asks for confirmation first, and rows go only after the positive button is
        // pressed.
        assertEquals(activity.getString(R.string.delete_items_confirmation_message), last_message());
        press((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);

        assertEquals(1, count(UriCon.getUsersUri(m, 0)));
        assertEquals("Miller", first(UriCon.getUsersUri(m, 0), "name"));
        assertEquals(0, count(UriCon.getUsersUri(m, jones)) + count(UriCon.getUsersUri(m, smith)));
    }

    /** Picks the file in the import's document dialog; the file is shared the way a document provider shares it. */
    private void import_file(String text) throws Exception {
        // The file is written under data_to_send so SLFileProvider can give it a content URI, the
        // same folder that SmartkeyTestSupport.shared_file uses.
        File dir = new File(activity.getFilesDir(), "data_to_send");
        dir.mkdirs();
        File file = new File(dir, "users.txt");
        try (FileWriter w = new FileWriter(file)) { w.write(text); }
        // The import item shows a dialog first; confirming it opens the document picker, which is
        // then answered with the file's URI.
        shadowOf(activity).clickMenuItem(R.id.menu_users_fragment_action_import);
        idle();
        press((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(SLFileProvider.getUriForFile(activity, file)));
        idle();
    }

    @Test
    public void names_imported_from_a_text_file_all_or_nothing() throws Exception {
        insert_user(m, "Jones", "Bob");
        open_users(1);

        import_file("Forename;Name\nAnna;Smith\nno separator\n");
        assertEquals(String.format(activity.getString(R.string.import_users_wrong_line_format_message), "users.txt", 3, "no separator"),
                last_message());
        assertEquals(1, count(UriCon.getUsersUri(m, 0)));

        // Of the four names, the one already present and the repeated one are not added, so the
        // count goes from 1 to 3.
        import_file("Forename;Name\nAnna;Smith\nBob;Jones\nCarl;Miller\nAnna;Smith\n");
        assertEquals(String.format(activity.getString(R.string.import_users_ok_message), 2, 2), last_message());
        assertEquals(3, count(UriCon.getUsersUri(m, 0)));
    }

    @Test
    public void at_most_3000_users() throws Exception {
        // 2999 users leave room for exactly one more under the 3000 limit.
        for (int i = 0; i < 2999; i++) {
            insert_user(m, "Name " + i, "F");
        }
        open_users(2999);

        // The file holds two names but only one fits (3000 - 2999 = 1), so the import is refused
        // as a whole and stores nothing.
        import_file("Forename;Name\nAnna;Smith\nBob;Jones\n");
        assertEquals(String.format(activity.getString(R.string.import_users_max_users_reached_before_file_end), 3000, 2999, 1, "users.txt"),
                last_message());
        assertEquals(2999, count(UriCon.getUsersUri(m, 0)));

        // A single new user still fits and brings the list to 3000; after that, the add button
        // opens no new_user dialog.
        new_user("Smith", "Anna");
        await(() -> list.getCount() == 3000);
        activity.findViewById(R.id.fab_users).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("new_user"));
    }

    @Test
    public void phone_answer_opens_the_users_section_and_its_user() {
        long smith = insert_user(m, "Smith", "Anna");
        // The last admin mandant is stored so the admin window opens with that mandant current.
        prefs().edit().putLong(str(R.string.sp_last_admin_mandant_id), m).apply();
        // The extra carries the user id as a long under the same key the answer notification's
        // intent uses.
        Intent intent = new Intent(app(), AdminMainActivity.class).putExtra(str(R.string.sp_mar_sms_response_recived), smith);
        activity = Robolectric.buildActivity(AdminMainActivity.class, intent).setup().get();
        idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("nav_users"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewUserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(m, started.getLongExtra(ViewUserActivity.ARG_MANDANT_ID, 0));
        assertEquals(smith, started.getLongExtra(ViewUserActivity.ARG_USER_ID, 0));
        // The user opens as an existing user, not as a new one.
        assertFalse(started.getBooleanExtra(ViewUserActivity.ARG_IS_NEW, true));
    }
}
