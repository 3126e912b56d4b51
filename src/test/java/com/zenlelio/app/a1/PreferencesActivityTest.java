/*
 * Robolectric tests that the settings item of a main activity's menu leads to PreferencesActivity,
 * and that the screen lists its preference fragments according to the intent's keymode extra.
 * settings_from builds the main activity, clicks the item, checks the intent it started and builds
 * PreferencesActivity from that same intent, so any extras the main activity set reach the
 * settings screen. The admin menu gives all three entries. The key-mode menu leaves out the Mif
 * entry, also after the screen is recreated.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.SettingsTestSupport.*;
import static com.zenlelio.app.a1.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenlelio.app.a1.smartkey.SmartkeyMainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /** Picks the settings item of the main activity's menu and starts what it asks for. */
    private static PreferencesActivity settings_from(Class<? extends Activity> main) {
        // setup() drives the activity through create, start and resume, so its options menu can be
        // clicked.
        Activity activity = Robolectric.buildActivity(main).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    @Test
    public void admin_menu_opens_all_settings() {
        PreferencesActivity activity = settings_from(AdminMainActivity.class);
        // getBooleanExtra falls back to false, so this passes whether the admin intent leaves out
        // keymode or sets it to false.
        assertFalse(activity.getIntent().getBooleanExtra("keymode", false));
        assertNotNull(entry(activity, PreferenceFragmentBt.class));
        assertNotNull(entry(activity, PreferenceFragmentMif.class));
        assertNotNull(entry(activity, PreferenceFragmentOthers.class));
    }

    @Test
    public void key_mode_menu_opens_the_key_mode_settings() {
        PreferencesActivity activity = settings_from(SmartkeyMainActivity2.class);
        assertTrue(activity.getIntent().getBooleanExtra("keymode", false));
        assertNotNull(entry(activity, PreferenceFragmentBt.class));
        assertNull(entry(activity, PreferenceFragmentMif.class));
        assertNotNull(entry(activity, PreferenceFragmentOthers.class));
        // turned: the screen is made again, still in key mode
        activity = Robolectric.buildActivity(PreferencesActivity.class, activity.getIntent()).setup().recreate().get();
        assertNotNull(entry(activity, PreferenceFragmentBt.class));
        assertNull(entry(activity, PreferenceFragmentMif.class));
    }
}
