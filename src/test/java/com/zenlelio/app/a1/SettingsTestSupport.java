/*
 * Test helpers that start PreferencesActivity with a key-mode flag, find the fragment in its
 * container, and click the root entries that open sub-screens. The usual order is start, then
 * open, after which callers work on the returned sub-screen fragment.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.TestSupport.*;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import org.robolectric.Robolectric;

/** Opens the settings screens the way the app does: PreferencesActivity, then a root entry. */
final class SettingsTestSupport {
    private SettingsTestSupport() {
    }

    static PreferencesActivity start(boolean keymode) {
        // The "keymode" extra decides which root entries the activity shows.
        Intent intent = new Intent(app(), PreferencesActivity.class).putExtra("keymode", keymode);
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    static Fragment current(PreferencesActivity activity) {
        // Whatever fragment the activity currently holds in its container: the root screen first,
        // and a sub-screen after open().
        return activity.getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_container);
    }

    /** The root screen's entry that opens the given sub-screen, or null. */
    static Preference entry(PreferencesActivity activity, Class<? extends PreferenceFragmentCompat> screen) {
        // The current fragment must be the root screen; after a sub-screen is opened this cast
        // would no longer find the root entries.
        PreferenceScreen root = ((PreferenceFragmentCompat) current(activity)).getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            // An entry matches when its fragment class name equals the requested screen's name,
            // and the first match is returned.
            if (screen.getName().equals(root.getPreference(i).getFragment())) return root.getPreference(i);
        }
        return null;
    }

    /** Clicks the root entry that opens the given sub-screen and returns that sub-screen. */
    @SuppressWarnings("unchecked")
    static <T extends PreferenceFragmentCompat> T open(PreferencesActivity activity, Class<T> screen) {
        // Throws a NullPointerException if the entry is absent, for example Mif in key mode.
        entry(activity, screen).performClick();
        // The fragment transaction runs on the main looper, so the container holds the sub-screen
        // only after idling.
        idle();
        return (T) current(activity);
    }

}
