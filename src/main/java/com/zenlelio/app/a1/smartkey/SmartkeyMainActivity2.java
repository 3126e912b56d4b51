/*
 * Runs key mode. onCreate first stores key mode as the last app mode in the default shared
 * preferences. It adds the two fragments only on first creation, then passes the launching intent
 * to import_slxx_file. The import check uses the same preferences to remember the last processed
 * intent id, so a re-created activity does not import the same file twice. From the menu the user
 * can open the actions screen or open settings with keymode set. Switching to admin mode stores
 * that mode, starts the admin activity and finishes this one.
 */
package com.zenlelio.app.a1.smartkey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.zenlelio.app.a1.AbstractMainActivity;
import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.PreferencesActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

/**
 * The key-mode window: the phone as key (container smartkey_fragment_container) above the access
 * rights of other mandants (container smartkey_ar_fragment_container).
 */
public class SmartkeyMainActivity2 extends AbstractMainActivity {
    private static final String TAG = SmartkeyMainActivity2.class.getSimpleName();
    // SendMarResponseDialog finds its listener again by this tag.
    private static final String AR_FRAGMENT_TAG = "smartkey_access_rights_fragment";

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartkey_main2);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.sp_last_app_modus), getString(R.string.app_modus_key)).apply();
        // On re-creation the fragment manager restores both fragments itself, and adding them
        // again would put a second copy into each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.smartkey_fragment_container, SmartkeyFragment.newInstance())
                    .add(R.id.smartkey_ar_fragment_container, SmartkeyAccessRightsFragment.newInstance(), AR_FRAGMENT_TAG)
                    .commit();
        }
        // Runs on every onCreate, including after a configuration change, when getIntent still
        // returns the same intent; the stored intent id stops a second import.
        import_slxx_file(getIntent());
    }

    /**
     * A .slxxa or .slxxd file that AppPasswordActivity hands on (VIEW) is imported by
     * SmartkeyActionsActivity as a picked file would be; each file once, by its slxx_file_intent_id.
     */
    private void import_slxx_file(Intent intent) {
        // 0 is the default for a missing extra and means no import, so an ACTION_VIEW intent that
        // lacks the id is ignored like any other intent.
        long intent_id = intent.getLongExtra(getString(R.string.slxx_file_intent_id_key), 0);
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null || intent_id == 0) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getLong(getString(R.string.last_processed_slxx_file_intent_id_key), 0) == intent_id) {
            Log.d(TAG, "slxx file intent " + intent_id + " was processed already.");
            return;
        }
        // The id is stored before the import activity is started, so the intent counts as
        // processed even if that start fails.
        sp.edit().putLong(getString(R.string.last_processed_slxx_file_intent_id_key), intent_id).apply();

        Intent import_intent = new Intent(getApplicationContext(), SmartkeyActionsActivity.class);
        import_intent.setDataAndType(intent.getData(), intent.getType());
        // Passes the read grant for the received URI on to SmartkeyActionsActivity, which opens
        // the file under its own context.
        import_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(import_intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smartkey_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_smartkey_actions) {
            startActivity(new Intent(getApplicationContext(), SmartkeyActionsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_admin_mode) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.sp_last_app_modus), getString(R.string.app_modus_admin)).apply();
            startActivity(new Intent(getApplicationContext(), AdminMainActivity.class));
            // Finished so this key-mode window is removed from the back stack once admin mode is
            // shown.
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(getApplicationContext(), PreferencesActivity.class).putExtra("keymode", true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
