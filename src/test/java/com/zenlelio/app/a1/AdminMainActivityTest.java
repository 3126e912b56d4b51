/*
 * Robolectric tests of the admin main activity: a new mandant's key and certificate columns, the
 * mandants list with selection, rename and delete, the drawer sections with their titles and
 * floating buttons, and keeping state across orientation changes. The helpers read the mandants
 * straight from the content provider through UriCon and reach the rows through the RecyclerView.
 * Each test stores its activity, and later the list, in fields the helpers use, so list must be
 * set before row, row_name or wait_rows is called.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.ShellTestUtil.*;
import static com.zenlelio.app.a1.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zenlelio.app.a1.overview.MandantsFragment;
import com.zenlelio.app.a1.users.UsersFragment;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdminMainActivityTest {
    private AdminMainActivity activity;
    private RecyclerView list;

    /**
     * Inserts a row with only a name, bypassing the UI, and takes the new id from the last path
     * segment of the Uri the insert returns.
     */
    private static long insert_mandant(ContentResolver resolver, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return Long.parseLong(resolver.insert(UriCon.getMandantsUri(0), values).getLastPathSegment());
    }

    private List<String> names_in_db() {
        List<String> names = new ArrayList<>();
        // Sorted case-insensitively to match the list, so "Alpha", "beta" and "Gamma" keep that
        // order; a plain binary sort would put "Gamma" before "beta", because capitals sort before
        // small letters.
        try (Cursor c = activity.getContentResolver().query(UriCon.getMandantsUri(0), new String[]{"name"}, null, null, "name COLLATE NOCASE")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private View row(int position) {
        // Waits for the holder, because rows are bound after pending layout work runs and until
        // then findViewHolderForAdapterPosition returns null.
        idle_until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String row_name(int position) {
        return ((TextView) row(position).findViewById(R.id.frgmnt_mandants_item_mandant_name)).getText().toString();
    }

    private void wait_rows(int count) {
        // Waits for both the adapter count and the binding of the last row, so that later row
        // calls up to count - 1 find bound holders.
        idle_until(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** Renames the first row through the action mode's edit item; returns the dialog's message, if any. */
    private String rename_first(String name) {
        // The long click starts the action mode with row 0 selected, and the edit item opens the
        // dialog for that row.
        row(0).performLongClick();
        activity.findViewById(R.id.mandants_action_edit).performClick();
        row(0).performClick(); // deselects the row, which ends the action mode
        // Lets pending work run so the edit dialog is shown before it is looked up by its tag.
        idle();
        AlertDialog edit = dialog(activity, "edit_mandant");
        type(edit, R.id.name_editor, name);
        press(edit, DialogInterface.BUTTON_POSITIVE);
        Dialog latest = ShadowDialog.getLatestDialog();
        // If the latest dialog is still the edit dialog, no message dialog followed OK, so the
        // rename went through and null is returned.
        TextView message = latest == edit ? null : latest.findViewById(android.R.id.message);
        if (message != null) {
            // Dismissed so the next rename starts with no message dialog on top.
            latest.dismiss();
        }
        return message == null ? null : message.getText().toString();
    }

    /**
     * Reads one column of every row at the Uri, in the provider's order, as strings.
     */
    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void a_new_mandant_gets_its_root_keys_and_the_admin_certificate_of_the_phone() {
        activity = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        create_mandant(activity, "Home");
        create_mandant(activity, "Office");

        // the phone's STP key pair is made once; both certificates carry its public key
        List<String> stp_key = column(UriCon.getDbDataUri("stp_key"), "_value");
        assertEquals(1, stp_key.size());
        // The part before the first ';' of the stored value is taken as the public key.
        String stp_public_key = stp_key.get(0).split(";")[0];
        List<String> root_keys = column(UriCon.getMandantsUri(0), "cert_public_key");
        assertEquals(2, root_keys.size());
        // Each mandant gets its own root key, so two creations give two different values.
        assertNotEquals(root_keys.get(0), root_keys.get(1));
        for (String cert : column(UriCon.getMandantsUri(0), "cert_data")) {
            assertTrue(cert, cert.contains(stp_public_key));
        }
        for (String signature : column(UriCon.getMandantsUri(0), "cert_signatur")) {
            // 64 * 3 - 1 = 191 is the length of 64 two-character groups with one separator between
            // each: 128 + 63.
            assertEquals(64 * 3 - 1, signature.length());
        }
    }

    @Test
    public void opens_on_the_mandants_and_selects_renames_and_deletes_them() {
        activity = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        long alpha = insert_mandant(activity.getContentResolver(), "Alpha");
        long beta = insert_mandant(activity.getContentResolver(), "beta");

        // the mandants section with its FAB
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.admin_fragment_container) instanceof MandantsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_mandants).getVisibility());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_mandants).isChecked());
        // Opening this activity stores admin as the last app mode.
        assertEquals(str(R.string.app_modus_admin), prefs().getString(str(R.string.sp_last_app_modus), null));

        // listed by name; the first becomes the current mandant
        list = activity.findViewById(R.id.mandants_list);
        wait_rows(2);
        assertEquals("Alpha", row_name(0));
        // The first row by name, "Alpha", becomes the current mandant in the preferences and in
        // the action bar subtitle.
        assertEquals(alpha, prefs().getLong(str(R.string.sp_last_admin_mandant_id), 0));
        assertEquals("Alpha", activity.getSupportActionBar().getSubtitle());

        // the drawer lists the sections in the build; each opens with its title and its FAB alone
        for (int i = drawer.size() - 1; i >= 0; i--) {
            assertTrue(drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0));
            idle();
            assertEquals(drawer.getItem(i).getTitle().toString(), activity.getTitle().toString());
            assertTrue(drawer.getItem(i).isChecked());
            int fabs = 0;
            ViewGroup content = activity.findViewById(R.id.admin_content);
            for (int c = 0; c < content.getChildCount(); c++) {
                // Counts visible floating buttons among the direct children of admin_content; each
                // section must show exactly one.
                fabs += content.getChildAt(c) instanceof FloatingActionButton && content.getChildAt(c).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(1, fabs);
        }
        // Fetched again because switching sections replaced the fragment and its RecyclerView, so
        // the earlier reference is no longer the shown list.
        list = activity.findViewById(R.id.mandants_list);
        wait_rows(2);

        // select
        row(1).performClick();
        assertEquals(beta, prefs().getLong(str(R.string.sp_last_admin_mandant_id), 0));
        assertEquals("beta", activity.getSupportActionBar().getSubtitle());
        idle();
        assertTrue(((RadioButton) row(1).findViewById(R.id.radio_button)).isChecked());

        // rename: empty and duplicate names refused
        assertEquals(str(R.string.mandantname_cant_be_empty), rename_first(" "));
        // Renaming "Alpha" to the existing "beta" is refused, and the table stays unchanged.
        assertEquals(str(R.string.mandant_with_same_name_exists_already), rename_first("beta"));
        assertEquals(List.of("Alpha", "beta"), names_in_db());
        // Accepted: "Alpha" becomes "Gamma" with the same id, and the case-insensitive order puts
        // it after "beta".
        assertNull(rename_first("Gamma"));
        assertEquals(List.of("beta", "Gamma"), names_in_db());
        // The list rebinds after the provider changes, so the test waits for the new name to
        // appear in row 1.
        idle_until(() -> "Gamma".equals(row_name(1)));
        assertEquals("Gamma", row_name(1));

        // delete the current mandant
        row(0).performLongClick();
        activity.findViewById(R.id.mandants_action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Gamma"), names_in_db());
        wait_rows(1);
        assertEquals(alpha, prefs().getLong(str(R.string.sp_last_admin_mandant_id), 0));
    }

    @Test
    public void a_turned_window_keeps_its_section_mandant_title_and_drawer_and_goes_on() {
        // The mandant exists before the activity is built, so it is listed and made current at
        // start.
        insert_mandant(app().getContentResolver(), "Home");
        ActivityController<AdminMainActivity> controller = Robolectric.buildActivity(AdminMainActivity.class).setup();
        activity = controller.get();
        idle_until(() -> "Home".equals(activity.getSupportActionBar().getSubtitle()));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_users, 0);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Each configuration change recreates the activity, so the activity is read again from the
        // controller and the section, subtitle, checked item, open drawer and button are checked
        // on the new instance.
        for (String orientation : new String[]{"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(orientation);
            activity = controller.configurationChange().visible().get();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.admin_fragment_container) instanceof UsersFragment);
            assertEquals(str(R.string.nav_users_title), activity.getTitle().toString());
            assertEquals("Home", activity.getSupportActionBar().getSubtitle());
            assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_users).isChecked());
            assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_users).getVisibility());
        }
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mandants, 0);
        // The list of the newly shown mandants section; row_name waits until its first row is
        // bound.
        list = activity.findViewById(R.id.mandants_list);
        assertEquals("Home", row_name(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_mandants).getVisibility());
    }
}
