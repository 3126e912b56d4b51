package com.zenlelio.app.a1;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Root preference screen; key_mode selects the XML tree.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {
    private static final String TAG = PreferencesFragment.class.getSimpleName();

    private boolean key_mode;

    /**
     * Used when the fragment manager restores the screen after a turn; PreferencesActivity.onCreate
     * then puts one for its own mode in its place.
     */
    public PreferencesFragment() {
        this(false);
    }

    /**
     * The flag lives only in this field and is not put in the arguments, so it is not part of the
     * saved state.
     */
    public PreferencesFragment(boolean key_mode) {
        this.key_mode = key_mode;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        if (key_mode) {
            setPreferencesFromResource(R.xml.preferences_smartkey, s);
        } else {
            setPreferencesFromResource(R.xml.preferences, s);
        }
    }
}
