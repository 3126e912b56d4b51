/*
 * Robolectric tests of the "others" settings screen, opened through PreferencesActivity and its
 * root entry. They cover setting, refusing and clearing the app password and the auto-backup
 * password through their dialogs, the visible-password variant of the backup dialog, and the
 * clamping of integer text fields. Every check reads the outcome back from the default shared
 * preferences or from the message of the last dialog shown. Each test builds a new activity, so
 * only the order of steps inside one test matters.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.SettingsTestSupport.*;
import static com.zenlelio.app.a1.TestSupport.*;
import static org.junit.Assert.*;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentOthersTest {

    /**
     * The app password is expected in preferences as the Adler-32 checksum of its UTF-8 bytes,
     * stored as a long, so the test computes that checksum for each comparison.
     */
    private static long adler32(String s) {
        Adler32 adl = new Adler32();
        adl.update(s.getBytes(StandardCharsets.UTF_8));
        return adl.getValue();
    }

    /**
     * Clicks the change-password entry, fills the old, new and confirmation fields of the dialog
     * tagged "edit_app_password" and presses OK. The dialog must be fetched after the click,
     * because dialog() idles the looper so the fragment can be shown.
     */
    private static void change_app_password(PreferencesActivity activity, PreferenceFragmentOthers others,
                                            String old_password, String new_password, String confirm) {
        others.findPreference(str(R.string.pref_change_app_password_button_key)).performClick();
        AlertDialog dialog = dialog(activity, "edit_app_password");
        type(dialog, R.id.app_password, old_password);
        type(dialog, R.id.new_password, new_password);
        type(dialog, R.id.confirm_app_password, confirm);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void app_password_set_refused_and_cleared() {
        PreferencesActivity activity = start(false);
        PreferenceFragmentOthers others = open(activity, PreferenceFragmentOthers.class);
        String key = str(R.string.sp_app_pswd);

        // Mismatched new and confirmation entries are refused with a message, and no password key
        // is written at all.
        change_app_password(activity, others, "", "abc", "abd");
        assertEquals(str(R.string.passwordentrys_not_identical_message), last_message());
        assertFalse(prefs().contains(key));

        // With no password stored yet, an empty old password is accepted and the checksum of the
        // new one is written.
        change_app_password(activity, others, "", "abc", "abc");
        assertEquals(adler32("abc"), prefs().getLong(key, 0));

        // The hide flag is set here so the final clearing step can show that clearing the password
        // removes this flag too.
        prefs().edit().putBoolean(str(R.string.sp_hide_pswd_proposition), true).commit();
        // A wrong old password is refused and the stored checksum stays that of "abc".
        change_app_password(activity, others, "xyz", "", "");
        assertEquals(str(R.string.wrong_password), last_message());
        assertEquals(adler32("abc"), prefs().getLong(key, 0));

        change_app_password(activity, others, "abc", "new", "new");
        assertEquals(adler32("new"), prefs().getLong(key, 0));

        // An empty new password with a correct old one clears the password key and the hide flag.
        change_app_password(activity, others, "new", "", "");
        assertFalse(prefs().contains(key));
        assertFalse(prefs().contains(str(R.string.sp_hide_pswd_proposition)));
    }

    /**
     * Same flow as change_app_password, but the backup dialog has no old-password field, and its
     * title is checked to match the change text.
     */
    private static void change_backup_password(PreferencesActivity activity, PreferenceFragmentOthers others,
                                               String password, String confirm) {
        others.findPreference(str(R.string.pref_change_autobackup_password_button_key)).performClick();
        AlertDialog dialog = dialog(activity, "edit_backup_password");
        assertEquals(str(R.string.change_autobackup_password), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        type(dialog, R.id.backup_password, password);
        type(dialog, R.id.confirm_backup_password, confirm);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void backup_password_set_refused_and_cleared() {
        // Key mode is on here, so the others screen is also checked as reached from that mode's
        // root.
        PreferencesActivity activity = start(true);
        PreferenceFragmentOthers others = open(activity, PreferenceFragmentOthers.class);
        String key = str(R.string.sp_auto_backup_password);

        // The backup password is stored as plain text under its key, unlike the app password's
        // checksum.
        change_backup_password(activity, others, "secret", "secret");
        assertEquals("secret", prefs().getString(key, null));

        change_backup_password(activity, others, "other", "secret");
        assertEquals(str(R.string.passwordentrys_not_identical_message), last_message());
        // Builds a 129-character string of 'a' by replacing the NUL chars of a new char array.
        String too_long = new String(new char[129]).replace('\0', 'a');
        change_backup_password(activity, others, too_long, too_long);
        // The refusal message is formatted with the given length 129 and the limit 128, and the
        // stored password stays "secret".
        assertEquals(String.format(str(R.string.password_is_to_long_text), 129, 128), last_message());
        assertEquals("secret", prefs().getString(key, null));

        // Next on the first field moves on to the confirmation instead of taking both as given
        others.findPreference(str(R.string.pref_change_autobackup_password_button_key)).performClick();
        EditText first = dialog(activity, "edit_backup_password").findViewById(R.id.backup_password);
        // IME_ACTION_NEXT on the first field must not submit the dialog, so the stored value is
        // unchanged.
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("secret", prefs().getString(key, null));
        // Cancel dismisses that dialog, so the next click shows a new one under the same tag.
        press(dialog(activity, "edit_backup_password"), AlertDialog.BUTTON_NEGATIVE);

        // Empty entries clear the backup password key entirely.
        change_backup_password(activity, others, "", "");
        assertFalse(prefs().contains(key));
    }

    @Test
    public void visible_backup_password_is_a_text_field() {
        PreferencesActivity activity = start(false);
        PreferenceFragmentOthers others = open(activity, PreferenceFragmentOthers.class);
        // The last argument true asks for the visible-password form, which this test expects to
        // show one plain text field.
        EditBackupPasswordDialog.new_instance("restore", 2, others, true).show(activity.getSupportFragmentManager(), "restore");
        AlertDialog dialog = dialog(activity, "restore");
        EditText password = dialog.findViewById(R.id.backup_password);
        // The field must be a text class with the visible-password variation, so the typed
        // characters are not masked.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        // The confirmation field is hidden in this form, so only one entry is asked for.
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_backup_password).getVisibility());
    }

    @Test
    public void integer_fields_clamped() {
        PreferenceFragmentOthers others = open(start(false), PreferenceFragmentOthers.class);

        EditTextPreference timeout = others.findPreference(str(R.string.pref_app_password_timeout_key));
        // The summary reads the default of 60 seconds before any change.
        assertEquals("60 seconds", timeout.getSummary().toString());
        // callChangeListener runs the preference's listener, which itself writes the clamped
        // value: 99999 becomes 3600, and the summary follows.
        timeout.callChangeListener("99999");
        assertEquals("3600", prefs().getString(str(R.string.pref_app_password_timeout_key), null));
        assertEquals("3600 seconds", timeout.getSummary().toString());

        EditTextPreference log = others.findPreference(str(R.string.pref_max_amount_entrys_in_log_key));
        // A value below the range is raised, so 1 is stored as 10, while 500 lies inside the range
        // and is kept.
        log.callChangeListener("1");
        assertEquals("10", prefs().getString(str(R.string.pref_max_amount_entrys_in_log_key), null));
        log.callChangeListener("500");
        assertEquals("500", prefs().getString(str(R.string.pref_max_amount_entrys_in_log_key), null));

        EditTextPreference dev_type_sub = others.findPreference(str(R.string.pref_dev_type_sub_key));
        // 256 is one above the top and is stored as 255.
        dev_type_sub.callChangeListener("256");
        assertEquals("255", prefs().getString(str(R.string.pref_dev_type_sub_key), null));
        // With key mode off, the debug category is expected to stay hidden.
        assertFalse(others.findPreference(str(R.string.pref_categorie_debug)).isVisible());
    }
}
