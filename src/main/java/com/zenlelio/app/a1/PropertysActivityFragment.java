/*
 * Builds an older settings screen on the framework PreferenceFragment: it loads the settings XML,
 * shows the stored master key and the Bluetooth power level as text, range-checks two numeric
 * fields, and turns off the advertiser switch when the adapter cannot do multiple advertising.
 * Nested PreferenceScreens open in their own dialog, so setUpNestedScreen inserts a toolbar into
 * that dialog. The toolbar's title is saved with the instance state and matched again after
 * recreation to rebuild the toolbar. The field bar holds the toolbar of the last nested screen
 * opened.
 */
package com.zenlelio.app.a1;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.zenlelio.app.a1.utils.Log;

@Deprecated
public class PropertysActivityFragment extends PreferenceFragment {
    private final static String TAG = PropertysActivityFragment.class.getSimpleName();

    /**
     * Toolbar of the most recently opened nested screen; it is null until setUpNestedScreen runs,
     * and its title is what onSaveInstanceState saves.
     */
    private Toolbar bar;

    private static final String ARG_TOOLBAR_TITLE = "slx_toolbar_title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String sl_masterkey = sp.getString(getString(R.string.pref_mifare_zenlelio_standart_masterkey), "");
        // A non-empty stored master key becomes the checkbox summary; otherwise the summary from
        // the XML stays.
        if (sl_masterkey.length() > 0) {
            CheckBoxPreference mifare_enable = (CheckBoxPreference) findPreference(getString(R.string.pref_mifare_zenlelio_standart_masterkey_enable_key));
            mifare_enable.setSummary(sl_masterkey);
        }

        Preference power = findPreference(getString(R.string.pref_bt_power_level_key));
        int power_level_default = Integer.parseInt(getString(R.string.pref_bt_power_level_default));
        // The stored level is counted from 0; adding 1 and multiplying by 10 gives the percent,
        // e.g. a stored 4 shows 50%.
        int power_level = sp.getInt(getString(R.string.pref_bt_power_level_key), power_level_default) + 1;
        // Below API 27 the percent is appended to the title; from 27 on it goes in the summary.
        if (Build.VERSION.SDK_INT < 27) {
            power.setTitle(getString(R.string.pref_bt_power_level_title) + " " + (power_level * 10) + "%");
        } else {
            power.setSummary((power_level * 10) + "%");
        }
        power.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d(TAG, "onPreferenceChange() preference=" + preference + " newValue=" + newValue);
                // Same conversion for the new value: e.g. a new value of 9 shows 100%.
                int val = Integer.parseInt(newValue.toString()) + 1;
                if (Build.VERSION.SDK_INT < 27) {
                    preference.setTitle(getString(R.string.pref_bt_power_level_title) + " " + (val * 10) + "%");
                } else {
                    preference.setSummary((val * 10) + "%");
                }
                // Returning true lets the framework store newValue itself, unlike the
                // range-checked fields below.
                return true;
            }
        });

        // Bounds and defaults are parsed from string resources while the screen is created.
        set_preference_change_listener(R.string.pref_bt_communication_timeout_key, Integer.parseInt(getString(R.string.pref_bt_communication_timeout_min)), Integer.parseInt(getString(R.string.pref_bt_communication_timeout_max)), Integer.parseInt(getString(R.string.pref_bt_communication_timeout_default)));
        set_preference_change_listener(R.string.pref_app_password_timeout_key, Integer.parseInt(getString(R.string.pref_app_password_timeout_min)), Integer.parseInt(getString(R.string.pref_app_password_timeout_max)), Integer.parseInt(getString(R.string.pref_app_password_timeout_default)));

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = null;
        if (bluetoothManager != null) bluetoothAdapter = bluetoothManager.getAdapter();
        // A missing manager or a missing adapter counts the same as unsupported.
        boolean multi_adv_supported = bluetoothAdapter != null && bluetoothAdapter.isMultipleAdvertisementSupported();
        if (!multi_adv_supported) {
            SwitchPreference mutli_adv = (SwitchPreference) findPreference(getString(R.string.pref_bluetooth_use_advertiser_key));
            mutli_adv.setEnabled(false);
            // Besides disabling the switch, the stored flag is forced to false so an earlier true
            // does not stay in effect.
            sp.edit().putBoolean(getString(R.string.pref_bluetooth_use_advertiser_key), false).apply();
        }
    }

    /**
     * Like the shared validator, but unparsable input clamps to max; it stores the value itself
     * via setText and returns false, so the framework does not store the raw newValue.
     */
    private void set_preference_change_listener(int res_id, int min, int max, int initial_value) {
        EditTextPreference edit_text_pref = (EditTextPreference) findPreference(getString(res_id));
        edit_text_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int val;
                Exception ex = null;

                Log.d(TAG, "onPreferenceChange() preference=" + preference + " newValue=" + newValue);

                try {
                    // Example with min 1, max 60: "75" and "abc" both store 60, "0" stores 1, "30"
                    // stores 30.
                    val = Integer.parseInt(newValue.toString());
                } catch (Exception ex_) {
                    val = initial_value;
                    ex = ex_;
                }

                Log.d(TAG, "onPreferenceChange() preference=" + preference + " val=" + val + " ex=" + ex);

                if (ex == null && val >= min && val <= max) {
                    ((EditTextPreference) preference).setText(Integer.toString(val));
                } else {
                    // The listener is taken off around the clamping setText and reattached
                    // afterwards.
                    Preference.OnPreferenceChangeListener orig_listener = preference.getOnPreferenceChangeListener();
                    preference.setOnPreferenceChangeListener(null);
                    if (ex != null || val > max) {
                        ((EditTextPreference) preference).setText(Integer.toString(max));
                    } else {
                        ((EditTextPreference) preference).setText(Integer.toString(min));
                    }
                    preference.setOnPreferenceChangeListener(orig_listener);
                }
                return false;
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");

        // Only on recreation: the saved title names the nested screen that was open, and a
        // matching PreferenceScreen gets its toolbar added again.
        if (savedInstanceState != null) {
            String prev_activity_title = savedInstanceState.getString(ARG_TOOLBAR_TITLE);

            if (prev_activity_title == null || getPreferenceScreen() == null) return;

            PreferenceScreen preferenceScreen = getPreferenceScreen();
            Preference preference = null;
            // Only direct children of the root screen are searched, and the first title match
            // wins.
            for (int i = 0; i < preferenceScreen.getPreferenceCount(); ++i) {
                if (preferenceScreen.getPreference(i).getTitle().equals(prev_activity_title)) {
                    preference = preferenceScreen.getPreference(i);
                    break;
                }
            }
            if (preference instanceof PreferenceScreen) {
                setUpNestedScreen((PreferenceScreen) preference);
                // The key is removed once used.
                savedInstanceState.remove(ARG_TOOLBAR_TITLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (bar != null) {
            // A title is saved only if a nested screen was opened in this instance.
            outState.putString(ARG_TOOLBAR_TITLE, (String) bar.getTitle());
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The result of super is ignored and false is returned; for a nested PreferenceScreen the
        // toolbar is then added to its dialog.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference instanceof PreferenceScreen) {
            setUpNestedScreen((PreferenceScreen) preference);
        }
        Log.d(TAG, "preferenceScreen = " + preferenceScreen + " preference = " + preference);
        return false;
    }

    public void setUpNestedScreen(PreferenceScreen preferenceScreen) {
        // Each check below returns early when the dialog, the list or a LinearLayout ancestor is
        // missing, leaving that screen without a toolbar.
        final Dialog dialog = preferenceScreen.getDialog();

        if (dialog == null) return;

        View v = dialog.findViewById(android.R.id.list);
        if (v == null) return;

        LinearLayout linearLayout = null;
        ViewParent vp = v.getParent();
        Log.d(TAG, "v = " + v);
        // Walks up from the list to its nearest LinearLayout ancestor, where the toolbar is
        // inserted as child 0 so it sits above the list.
        while (vp != null) {
            Log.d(TAG, "vp = " + vp);
            if (vp instanceof LinearLayout) {
                linearLayout = (LinearLayout) vp;
                break;
            } else {
                vp = vp.getParent();
            }
        }

        if (linearLayout == null) return;

        // Inflated against the layout for its layout params but not attached, then added
        // explicitly at index 0.
        AppBarLayout toolbarContainer = (AppBarLayout) LayoutInflater.from(getActivity()).inflate(R.layout.settings_toolbar, linearLayout, false);
        bar = toolbarContainer.findViewById(R.id.settings_toolbar);
        linearLayout.addView(toolbarContainer, 0);

        bar.setTitle(preferenceScreen.getTitle());
        // The navigation button dismisses the nested screen's dialog, which returns the user to
        // the parent screen.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.d(TAG, "back from PropertysActivityFragment.");
            }
        });
    }
}
