/*
 * Hosts the admin sections in one container and switches them from the drawer. The current mandant
 * id, the visible FAB and a picked backup file survive recreation through the saved state.
 * MandantsFragment reports the chosen mandant through mandant_changed, which enables the other
 * drawer items only for a real mandant. The sections get that id when show_section creates them,
 * and the detail activities get it as an extra. A restore takes three steps: the options menu
 * launches the document picker, its callback opens the password dialog, and onDialogOkClick passes
 * the file and the password to the provider's backup-load query.
 */
package com.zenlelio.app.a1;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zenlelio.app.a1.dayprofiles.DayprofilesFragment;
import com.zenlelio.app.a1.dayprofiles.DpDaysActivity;
import com.zenlelio.app.a1.locks.LocksFragment;
import com.zenlelio.app.a1.overview.MandantsFragment;
import com.zenlelio.app.a1.smartkey.SmartkeyMainActivity2;
import com.zenlelio.app.a1.users.UsersFragment;
import com.zenlelio.app.a1.users.ViewUserActivity;
import com.zenlelio.app.a1.utils.AutoBackupUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.app.a1.weekprofiles.WeekprofilesFragment;
import com.zenlelio.app.a1.weekprofiles.WpTimeAreasActivity;
import com.zenlelio.slprovider.Contract.UriCon;

/**
 * The admin window: a navigation drawer with one item per section (menu activity_admin_main_drawer)
 * and one fragment container; each section's FAB sits in the activity layout and is shown with it.
 */
public class AdminMainActivity extends AbstractMainActivity
        implements OnFragmentInteractionListener, MandantsFragment.MandantChangedListener,
        NavigationView.OnNavigationItemSelectedListener, EditBackupPasswordDialog.DialogButtonListener {
    private static final String TAG = AdminMainActivity.class.getSimpleName();
    /**
     * Keys of the saved state. The mandant name is saved as the toolbar subtitle itself, so it
     * comes back without a new query.
     */
    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_FAB_ID = "fab_id";
    private static final String ARG_BACKUP_URI = "backup_uri";
    private static final String ARG_MANDANT_NAME = "mandant_name";

    private DrawerLayout drawer;
    private NavigationView navigation_view;
    /**
     * 0 means no mandant has been chosen yet; sections created then get 0.
     */
    private long mandant_id = 0;
    /**
     * The FAB of the shown section; View.NO_ID hides every FAB.
     */
    private int fab_id = View.NO_ID;

    /**
     * Restore: the picked backup file, then its password (empty: the default backup password).
     * The file is kept in the saved state, so the password dialog still loads it after a turn.
     */
    private Uri backup_uri;
    private final ActivityResultLauncher<String[]> pick_backup = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> {
                // A cancelled picker returns null and the restore ends there, keeping any earlier
                // backup_uri.
                if (uri == null) return;
                backup_uri = uri;
                // BACKUP_LOAD goes to the dialog as its request code; onDialogOkClick does not
                // check it, so every OK from this listener loads backup_uri.
                EditBackupPasswordDialog.new_instance(getString(R.string.load_backup_password_title), UriCon.BACKUP_LOAD,
                        this, true).show(getSupportFragmentManager(), "load_backup_password");
            });

    @Override
    public void onDialogOkClick(String password, String password_confirm, int request_code) {
        load_backup(backup_uri, password);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigation_view = findViewById(R.id.nav_view);
        navigation_view.setNavigationItemSelectedListener(this);

        // Records admin as the last mode; the key-mode item in onOptionsItemSelected overwrites
        // it.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.sp_last_app_modus), getString(R.string.app_modus_admin)).apply();
        // Sets up the auto-backup timer through AutoBackupUtils on every creation.
        AutoBackupUtils.set_autobackup_timer(this);

        // Only a fresh start picks a section. On recreation the fragment manager restores the
        // shown fragment itself, so only the fields, the subtitle and the FAB are restored here.
        if (savedInstanceState == null) {
            // A phone's answer to the access permission opens the users section of the current
            // mandant; UsersFragment then opens the user named by the same extra.
            if (getIntent().hasExtra(getString(R.string.sp_mar_sms_response_recived))) {
                // The mandant comes from preferences because this branch creates no
                // MandantsFragment that would report it through mandant_changed.
                mandant_id = PreferenceManager.getDefaultSharedPreferences(this)
                        .getLong(getString(R.string.sp_last_admin_mandant_id), 0);
                show_section(R.id.nav_users);
            } else {
                show_section(R.id.nav_mandants);
            }
        } else {
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            fab_id = savedInstanceState.getInt(ARG_FAB_ID);
            backup_uri = savedInstanceState.getParcelable(ARG_BACKUP_URI);
            getSupportActionBar().setSubtitle(savedInstanceState.getCharSequence(ARG_MANDANT_NAME));
            // FAB visibility comes back from the freshly inflated layout, so it is applied again
            // from the restored fab_id.
            show_fab();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putInt(ARG_FAB_ID, fab_id);
        outState.putParcelable(ARG_BACKUP_URI, backup_uri);
        // Saves the subtitle text itself, so onCreate can show the mandant name without asking
        // MandantsFragment again.
        outState.putCharSequence(ARG_MANDANT_NAME, getSupportActionBar().getSubtitle());
    }

    /**
     * Shows the section of a drawer item. A section joins with its drawer item, its FAB in
     * activity_admin_main and one case here; the fragment's tag is the item's id name.
     */
    private void show_section(int nav_item_id) {
        Fragment fragment;
        if (nav_item_id == R.id.nav_mandants) {
            fragment = MandantsFragment.newInstance(1);
            fab_id = R.id.fab_mandants;
        } else if (nav_item_id == R.id.nav_locks) {
            // These sections are built for the current mandant_id; mandant_changed disables their
            // drawer items while it is 0.
            fragment = LocksFragment.newInstance(mandant_id);
            fab_id = R.id.fab_locks;
        } else if (nav_item_id == R.id.nav_weekprofiles) {
            fragment = WeekprofilesFragment.newInstance(mandant_id);
            fab_id = R.id.fab_weekprofiles;
        } else if (nav_item_id == R.id.nav_dayprofiles) {
            fragment = DayprofilesFragment.newInstance(mandant_id);
            fab_id = R.id.fab_dayprofiles;
        } else if (nav_item_id == R.id.nav_users) {
            fragment = UsersFragment.newInstance(mandant_id);
            fab_id = R.id.fab_users;
        } else {
            // An unknown item leaves the shown section and fab_id unchanged.
            Log.e(TAG, "show_section(): no section for item " + nav_item_id);
            return;
        }
        // The tag is the id's resource entry name, e.g. nav_users for R.id.nav_users. commitNow
        // runs the transaction synchronously, so the fragment is in the container before show_fab
        // runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.admin_fragment_container, fragment, getResources().getResourceEntryName(nav_item_id))
                .commitNow();
        show_fab();
    }

    /**
     * Shows the FAB of the shown section and hides the others.
     */
    private void show_fab() {
        // Only direct children of admin_content are looked at; a FAB nested deeper keeps its
        // visibility.
        ViewGroup content = findViewById(R.id.admin_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof FloatingActionButton) {
                child.setVisibility(child.getId() == fab_id ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        show_section(item.getItemId());
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the item as selected in the drawer.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does back leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the title of the section that attached and checks its drawer item. A section restored
     * on recreation attaches in super.onCreate, before the drawer exists; the drawer then restores
     * its checked item itself.
     */
    @Override
    public void onFragmentInteraction(int title_id) {
        super.onFragmentInteraction(title_id);
        if (navigation_view == null) return;
        Menu menu = navigation_view.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by title text, so a section whose title string differs from its
            // drawer item's text checks nothing, and every item with that title is checked.
            if (getString(title_id).contentEquals(menu.getItem(i).getTitle())) {
                menu.getItem(i).setChecked(true);
            }
        }
    }

    /**
     * Opens the time areas of a week profile of the current mandant.
     */
    @Override
    public void viewWeekProfile(long wp_id, String wp_name) {
        Intent intent = new Intent(this, WpTimeAreasActivity.class);
        intent.putExtra(WpTimeAreasActivity.ARG_MANDANT_ID, mandant_id);
        intent.putExtra(WpTimeAreasActivity.ARG_WP_ID, wp_id);
        intent.putExtra(WpTimeAreasActivity.ARG_WP_NAME, wp_name);
        startActivity(intent);
    }

    /**
     * Opens the dates of a day profile of the current mandant.
     */
    @Override
    public void viewDayProfile(long dp_id, String dp_name) {
        Intent intent = new Intent(this, DpDaysActivity.class);
        intent.putExtra(DpDaysActivity.ARG_MANDANT_ID, mandant_id);
        intent.putExtra(DpDaysActivity.ARG_DP_ID, dp_id);
        intent.putExtra(DpDaysActivity.ARG_DP_NAME, dp_name);
        startActivity(intent);
    }

    /**
     * The current mandant: its name as subtitle; without one the other sections are disabled.
     */
    @Override
    public void mandant_changed(long id, String title) {
        Log.d(TAG, "mandant_changed(" + id + ", " + title + ")");
        mandant_id = id;
        // The subtitle step is skipped without an action bar; the menu loop below still runs.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(title);
        }
        Menu menu = navigation_view.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The mandants item always stays enabled so a mandant can be chosen; id 0 disables all
            // the others and any other id enables them.
            if (menu.getItem(i).getItemId() != R.id.nav_mandants) {
                menu.getItem(i).setEnabled(id != 0);
            }
        }
    }

    /**
     * Opens the user of the current mandant; a just created user (second argument true) opens as new.
     */
    @Override
    public void editUser(long user_id, boolean is_new) {
        // The base call only logs.
        super.editUser(user_id, is_new);
        Intent intent = new Intent(this, ViewUserActivity.class);
        intent.putExtra(ViewUserActivity.ARG_MANDANT_ID, mandant_id);
        intent.putExtra(ViewUserActivity.ARG_USER_ID, user_id);
        intent.putExtra(ViewUserActivity.ARG_IS_NEW, is_new);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_key_mode) {
            // Saves key mode as the last mode. finish() then removes the admin window, so back
            // from SmartkeyMainActivity2 does not return to it.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.sp_last_app_modus), getString(R.string.app_modus_key)).apply();
            startActivity(new Intent(getApplicationContext(), SmartkeyMainActivity2.class));
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_load_backup) {
            pick_backup.launch(new String[]{"*/*"});
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the backup through the provider and shows its result message; the mandants section is
     * shown again with the restored data.
     */
    private void load_backup(Uri backup_uri, String password) {
        // The file's uri and the password are passed as selectionArgs, in the same order as the
        // two key strings in the projection.
        String[] projection = {getString(R.string.backup_file_key), getString(R.string.backup_pass_key)};
        // This message stays when the provider returns no cursor or no row.
        String message = getString(R.string.error_on_load_backup_text);
        // try-with-resources closes the cursor and skips the close when the query returned null.
        try (Cursor cursor = getContentResolver().query(UriCon.getBackupLoadUri(), projection, null,
                new String[]{backup_uri.toString(), password}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                message = cursor.getString(cursor.getColumnIndexOrThrow("return_message"));
                // Only return code 0 shows the mandants section again with the restored data; the
                // message dialog appears in every case.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("return_code")) == 0) {
                    show_section(R.id.nav_mandants);
                }
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.info_title).setMessage(message)
                .setPositiveButton(R.string.ok_button_text, null).show();
    }
}
