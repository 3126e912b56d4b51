/*
 * Tests the Mif settings screen, whose values belong to the current mandant and live in
 * MfrConfigDataStore rather than in the default preferences. Without a current mandant only a
 * placeholder is shown; with one, the standard master key is shown, and the custom key and MAD
 * name are stored only after their format checks.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.SettingsTestSupport.*;
import static com.zenlelio.app.a1.TestSupport.*;
import static org.junit.Assert.*;


import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentMifTest {

    /** Types the text into the preference's own edit dialog and presses OK. */
    private static void edit(PreferenceFragmentMif mif, EditTextPreference pref, String text) {
        // Goes through the preference's real dialog so its change listener checks the text just as
        // it would for a user.
        pref.performClick();
        idle();
        AlertDialog dialog = dialog(mif.requireActivity(), "androidx.preference.PreferenceFragment.DIALOG");
        type(dialog, android.R.id.edit, text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void no_mandant_shows_the_placeholder() {
        PreferenceFragmentMif mif = open(start(false), PreferenceFragmentMif.class);
        // Without a mandant, none of the mandant's settings exist on the screen.
        assertNull(mif.findPreference(str(R.string.pref_mifare_custom_masterkey_key)));
        assertEquals(str(R.string.pref_mifare_no_mandant_title), mif.getPreferenceScreen().getPreference(0).getTitle().toString());
    }

    @Test
    public void settings_of_the_current_mandant_in_the_provider() {
        long other = insert_mandant("Other");
        long mandant_id = insert_mandant("Current");
        // Of two mandants, only the one stored as the last admin mandant is shown and edited.
        prefs().edit().putLong(str(R.string.sp_last_admin_mandant_id), mandant_id).commit();
        MfrConfigDataStore store = new MfrConfigDataStore(app(), mandant_id);
        String standart_key = store.getString(str(R.string.pref_mifare_zenlelio_standart_masterkey), null);
        // 47 is 16 two-character groups joined by single spaces: 32 + 15.
        assertEquals(47, standart_key.length());

        PreferenceFragmentMif mif = open(start(false), PreferenceFragmentMif.class);
        // The summary shows the key in capitals.
        assertEquals(standart_key.toUpperCase(), mif.findPreference(str(R.string.pref_mifare_zenlelio_standart_masterkey)).getSummary().toString());

        String enable_key = str(R.string.pref_mifare_custom_masterkey_enable_key);
        CheckBoxPreference enable = mif.findPreference(enable_key);
        assertFalse(enable.isChecked());
        enable.performClick();
        // The checkbox is stored in the mandant's store as the string "1".
        assertEquals("1", store.getString(enable_key, null));

        String key = str(R.string.pref_mifare_custom_masterkey_key);
        EditTextPreference custom_key = mif.findPreference(key);
        assertEquals(str(R.string.pref_mifare_custom_masterkey_default_value), custom_key.getSummary().toString());
        String new_key = "0a 1b 2c 3d 4e 5f 60 71 82 93 a4 b5 c6 d7 e8 f9";
        edit(mif, custom_key, new_key);
        assertEquals(new_key, store.getString(key, null));
        assertEquals(new_key.toUpperCase(), custom_key.getSummary().toString());

        String wrong_message = String.format(str(R.string.custom_key_have_wrong_format_text), 16);
        // The first text has too few groups, the third ends in a group that is not hex, and the
        // second is 47 characters long like a valid key but has a double space and a one-character
        // last group; each gets the message for 16 groups and leaves the previous key stored.
        for (String wrong : new String[]{"0A 1B 2C", "0A  1B 2C 3D 4E 5F 60 71 82 93 A4 B5 C6 D7 E8 F", "0A 1B 2C 3D 4E 5F 60 71 82 93 A4 B5 C6 D7 E8 GG"}) {
            edit(mif, custom_key, wrong);
            assertEquals(wrong, wrong_message, last_message());
            assertEquals(new_key, store.getString(key, null));
        }

        String app_number_key = str(R.string.pref_mifare_custom_applications_number_key);
        // The number of custom applications starts disabled.
        assertFalse(mif.findPreference(app_number_key).isEnabled());

        mif.findPreference(str(R.string.pref_mifare_mad_enable_key)).performClick();
        String name_key = str(R.string.pref_mifare_mad_name_key);
        EditTextPreference mad_name = mif.findPreference(name_key);
        // A non-ASCII letter is refused, and so is a 25-character name above the limit of 20;
        // nothing is stored until "Miller".
        edit(mif, mad_name, "M\u00fcller");
        assertEquals(str(R.string.mad_value_contains_non_ascii_text), last_message());
        edit(mif, mad_name, "A name longer than twenty");
        assertEquals(String.format(str(R.string.mad_value_have_wrong_format_text), 20), last_message());
        assertNull(store.getString(name_key, null));
        edit(mif, mad_name, "Miller");
        assertEquals("Miller", store.getString(name_key, null));
        assertEquals("Miller", mad_name.getSummary().toString());

        ListPreference gender = mif.findPreference(str(R.string.pref_mifare_mad_gender_key));
        // The gender list starts on the value for other.
        assertEquals(str(R.string.mifare_mad_gender_value_other), gender.getValue());

        // Nothing went to the default preferences or to the other mandant.
        assertFalse(prefs().contains(key));
        // The other mandant's store has no custom key.
        assertNull(new MfrConfigDataStore(app(), other).getString(key, null));
    }
}
