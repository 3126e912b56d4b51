/*
 * Hosts the settings screens: onCreate puts the main or key-mode root fragment into the container,
 * onPreferenceStartFragment pushes sub-screens onto the back stack, and back or up navigation pops
 * them and restores the main title. The static set_preference_change_listener is the range
 * validator that fragments such as PreferenceFragmentOthers attach to their numeric text fields.
 */
package com.zenlelio.app.a1;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zenlelio.app.a1.utils.Log;

public class PreferencesActivity extends PasswordProtectedActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    private final static String TAG = PreferencesActivity.class.getSimpleName();

    /**
     * Attaches a listener that parses the entry, clamps it into [min, max] and stores it through
     * setText, returning false so the framework does not store the raw text itself. Example with
     * min 1, max 60, default 5: "75" stores 60, "0" stores 1, "abc" stores 5, and an empty entry
     * stores 1.
     */
    public static void set_preference_change_listener(EditTextPreference preference, int min, int max, int initial_value) {
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference_, Object newValue) {
                Exception ex = null;
                int val = initial_value;

                Log.d(TAG, "onPreferenceChange() preference=" + preference_ + " newValue=" + newValue);

                if (newValue instanceof String && ((String) newValue).length() > 0) {
                    try {
                        val = Integer.parseInt(newValue.toString());
                    } catch (Exception ex_) {
                        val = initial_value;
                        ex = ex_;
                    }
                } else if (!(newValue instanceof Integer)) {
                    // An empty string reaches this branch and becomes min.
                    val = min;
                }

                Log.d(TAG, "onPreferenceChange() preference=" + preference_ + " val=" + val + " ex=" + ex);

                if (val >= min && val <= max) {
                    ((EditTextPreference) preference_).setText(Integer.toString(val));
                } else {
                    // The listener is taken off around the clamping setText and put back
                    // afterwards, so later edits still go through this check.
                    Preference.OnPreferenceChangeListener orig_listener = preference_.getOnPreferenceChangeListener();
                    preference_.setOnPreferenceChangeListener(null);
                    if (val > max) {
                        ((EditTextPreference) preference_).setText(Integer.toString(max));
                    } else {
                        ((EditTextPreference) preference_).setText(Integer.toString(min));
                    }
                    preference_.setOnPreferenceChangeListener(orig_listener);
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // The "keymode" extra chooses which root XML PreferencesFragment loads; when the extra is
        // absent it counts as false.
        boolean key_mode = getIntent().getBooleanExtra("keymode", false);
        Log.d(TAG, "+++++++++++++++++++++++++++ hasExtra keymode = " + getIntent().hasExtra("keymode") + " keymode = " + key_mode);

        // Replacing on every onCreate also swaps out any root fragment the fragment manager
        // restored after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.preferences_fragment_container, new PreferencesFragment(key_mode)).commit();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Sub-screens set their own title, so the main title is restored before one of them is
            // popped.
            setTitle(getString(R.string.title_activity_propertys));
        }
        super.onBackPressed();
        Log.d(TAG, "onBackPressed()");
    }

    @Override
    public boolean onSupportNavigateUp() {
        boolean ret;
        Log.d(TAG, "onSupportNavigateUp()");
        // While a sub-screen is on the back stack, up pops it here; only at the root does the
        // superclass handle up.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            setTitle(getString(R.string.title_activity_propertys));
            ret = false;
        } else {
            ret = super.onSupportNavigateUp();
        }
        return ret;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Fragment fragment;
        Bundle args = pref.getExtras();

        // The class name comes from the preference's fragment attribute; its extras become the new
        // fragment's arguments and caller becomes its target.
        fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);

        // addToBackStack is what makes the back-stack count checks in onBackPressed and
        // onSupportNavigateUp see the sub-screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.preferences_fragment_container, fragment).addToBackStack(null).commit();

        Log.d(TAG, "onPreferenceStartFragment() caller=" + caller + " pref=" + pref);

        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
