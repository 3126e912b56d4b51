package com.zenlelio.app.a1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opens the settings screens the way the app does: PreferencesActivity, then a root entry. */
final class SettingsTestSupport {
    private SettingsTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static String str(int id) {
        return context().getString(id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferencesActivity start(boolean keymode) {
        Intent intent = new Intent(context(), PreferencesActivity.class).putExtra("keymode", keymode);
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    static Fragment current(PreferencesActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.preferences_fragment_container);
    }

    /** The root screen's entry that opens the given sub-screen, or null. */
    static Preference entry(PreferencesActivity activity, Class<? extends PreferenceFragmentCompat> screen) {
        PreferenceScreen root = ((PreferenceFragmentCompat) current(activity)).getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            if (screen.getName().equals(root.getPreference(i).getFragment())) return root.getPreference(i);
        }
        return null;
    }

    /** Clicks the root entry that opens the given sub-screen and returns that sub-screen. */
    @SuppressWarnings("unchecked")
    static <T extends PreferenceFragmentCompat> T open(PreferencesActivity activity, Class<T> screen) {
        entry(activity, screen).performClick();
        idle();
        return (T) current(activity);
    }

    static AlertDialog dialog(PreferencesActivity activity, String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The message of the last dialog shown (an error or a confirmation). */
    static String latest_message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
