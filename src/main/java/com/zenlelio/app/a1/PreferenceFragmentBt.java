/*
 * Sets up the Bluetooth settings screen: the power level is shown as a percentage, the
 * communication timeout gets numeric input, a range listener and a summary, and when the device
 * cannot do multiple advertisement the advertiser switch is held off both on screen and in default
 * SharedPreferences.
 */
package com.zenlelio.app.a1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

public class PreferenceFragmentBt extends PreferenceFragmentCompat {

    private static final String TAG = "PreferenceFragmentBt";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_bt, rootKey);
        requireActivity().setTitle(getString(R.string.pref_bluetooth_settings_title));

        SeekBarPreference power_level_pref = findPreference(getString(R.string.pref_bt_power_level_key));
        if (power_level_pref != null) {
            // Seek bar steps map to tenths: value 0 shows "10%", value 4 shows "50%", value 9
            // shows "100%".
            power_level_pref.setSummary((power_level_pref.getValue() + 1) * 10 + "%");
            power_level_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A non-integer value blanks the summary but is still accepted.
                    if (newValue instanceof Integer) {
                        preference.setSummary((((Integer) newValue) + 1) * 10 + "%");
                    } else {
                        preference.setSummary("");
                    }
                    return true;
                }
            });
        }

        EditTextPreference timeout_pref = findPreference(getString(R.string.pref_bt_communication_timeout_key));
        if (timeout_pref != null) {
            timeout_pref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // Brings up a numeric keyboard that also offers a decimal point.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            });
            // Minimum, maximum and default come from string resources parsed as ints, so a
            // non-numeric resource throws when the screen opens.
            PreferencesActivity.set_preference_change_listener(timeout_pref,
                    Integer.parseInt(getString(R.string.pref_bt_communication_timeout_min)),
                    Integer.parseInt(getString(R.string.pref_bt_communication_timeout_max)),
                    Integer.parseInt(getString(R.string.pref_bt_communication_timeout_default)));
            timeout_pref.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
                @Override
                public CharSequence provideSummary(EditTextPreference preference) {
                    // Exactly "0" shows the deactivated text; any other value, such as "5", is
                    // formatted into the timeout summary.
                    return String.format(getString("0".equals(preference.getText()) ?
                            R.string.is_deactivated_text : R.string.pref_bt_communication_timeout_summary), preference.getText());
                }
            });
        }

        BluetoothAdapter adapter = null;
        BluetoothManager manager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }

        // Stays false when there is no Bluetooth service or adapter, so such devices are handled
        // like ones without advertising support.
        boolean suported = false;
        if (adapter != null) {
            suported = adapter.isMultipleAdvertisementSupported();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());

        if (!suported) {
            final SwitchPreference use_advertiser_pref = findPreference(getString(R.string.pref_bluetooth_use_advertiser_key));

            if (use_advertiser_pref != null) {
                use_advertiser_pref.setChecked(false);
                use_advertiser_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Toast.makeText(requireContext(), R.string.not_suported_on_this_device_text, Toast.LENGTH_LONG).show();
                        // Returning false rejects every toggle, so the switch cannot be turned on;
                        // the toast tells the user why.
                        return false;
                    }
                });
            }

            // Written straight to the default preferences so the stored value becomes false even
            // if it was true before, also when the switch is absent from the layout.
            sp.edit().putBoolean(getString(R.string.pref_bluetooth_use_advertiser_key), false).apply();
        }
    }
}
