/*
 * Tests the Bluetooth settings screen reached from the settings activity: the power level and
 * timeout summaries, the clamping of typed timeouts, the way back to the main settings screen, and
 * the advertiser switch, which is forced off where the adapter reports no multiple advertisement
 * support.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.SettingsTestSupport.*;
import static com.zenlelio.app.a1.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import androidx.preference.EditTextPreference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentBtTest {

    @Test
    public void power_level_and_timeout_from_key_mode() {
        PreferencesActivity activity = start(true);
        PreferenceFragmentBt bt = open(activity, PreferenceFragmentBt.class);
        assertEquals(str(R.string.pref_bluetooth_settings_title), activity.getTitle().toString());

        SeekBarPreference power = bt.findPreference(str(R.string.pref_bt_power_level_key));
        // The default seek bar value shows as 70%, and value 3 shows as 40%.
        assertEquals("70%", power.getSummary().toString());
        assertTrue(power.callChangeListener(3));
        assertEquals("40%", power.getSummary().toString());

        EditTextPreference timeout = bt.findPreference(str(R.string.pref_bt_communication_timeout_key));
        assertEquals("30 seconds", timeout.getSummary().toString());
        String key = str(R.string.pref_bt_communication_timeout_key);
        // The listener returns false, yet "45" is stored, so it writes the preference itself.
        assertFalse(timeout.callChangeListener("45"));
        assertEquals("45", prefs().getString(key, null));
        // Values beyond the range are stored clamped: 900 becomes 300, and -5 below becomes 0.
        timeout.callChangeListener("900");
        assertEquals("300", prefs().getString(key, null));
        // text that is no whole number keeps the default rather than the minimum, which means off
        timeout.callChangeListener("4.5");
        assertEquals("30", prefs().getString(key, null));
        timeout.callChangeListener("-5");
        assertEquals("0", prefs().getString(key, null));
        // A timeout of 0 shows the deactivated text in place of a number of seconds.
        assertEquals(str(R.string.is_deactivated_text), timeout.getSummary().toString());

        // Back from the sub-screen restores the activity's title.
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof PreferencesFragment);
        assertEquals(str(R.string.title_activity_propertys), activity.getTitle().toString());
    }

    @Test
    public void advertiser_forced_off_without_multiple_advertisement() {
        String key = str(R.string.pref_bluetooth_use_advertiser_key);
        prefs().edit().putBoolean(key, true).commit();
        // Support for multiple advertisement is reported missing before the screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(false);

        PreferenceFragmentBt bt = open(start(false), PreferenceFragmentBt.class);
        SwitchPreference advertiser = bt.findPreference(key);
        assertFalse(advertiser.isChecked());
        // Opening the screen also writes false to the preference, not only to the switch.
        assertFalse(prefs().getBoolean(key, true));
        // Switching it on again is refused.
        assertFalse(advertiser.callChangeListener(true));
    }

    @Test
    public void advertiser_kept_where_supported() {
        String key = str(R.string.pref_bluetooth_use_advertiser_key);
        prefs().edit().putBoolean(key, true).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);

        SwitchPreference advertiser = open(start(false), PreferenceFragmentBt.class).findPreference(key);
        assertTrue(advertiser.isChecked());
        // Where support is reported, the stored true is kept and a change is accepted.
        assertTrue(advertiser.callChangeListener(false));
    }
}
