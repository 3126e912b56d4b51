package com.zenlelio.app.a1.smartkey;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.zenlelio.app.a1.AbstractMainActivity;
import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.PreferencesActivity;
import com.zenlelio.app.a1.R;

/**
 * The key-mode window: the phone as key (container smartkey_fragment_container) above the access
 * rights of other mandants (container smartkey_ar_fragment_container).
 */
public class SmartkeyMainActivity2 extends AbstractMainActivity {
    private static final String TAG = SmartkeyMainActivity2.class.getSimpleName();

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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smartkey_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_admin_mode) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.sp_last_app_modus), getString(R.string.app_modus_admin)).apply();
            startActivity(new Intent(getApplicationContext(), AdminMainActivity.class));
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
