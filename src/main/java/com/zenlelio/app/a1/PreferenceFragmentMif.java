/*
 * Builds the Mifare settings screen for the last administered mandant. Without a mandant id a
 * separate layout is shown and nothing else happens. Otherwise every preference found is routed
 * through one MfrConfigDataStore for that id, its value is loaded from that store, and inputs get
 * validators. The custom master key must be 16 and the application number 3 space-separated hex
 * bytes, and the personal fields are short ASCII text. Each validator shows an alert dialog and
 * rejects the change when the input fails.
 */
package com.zenlelio.app.a1;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.zenlelio.app.a1.service.sap.MifMadContent;
import com.zenlelio.app.a1.utils.Log;

import java.util.StringTokenizer;

public class PreferenceFragmentMif extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d("PreferenceFragmentMif", "onCreatePreferences()");

        requireActivity().setTitle(getString(R.string.pref_mifare_settings_title));

        long mandant_id;
        {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // 0, also the result when nothing is stored, means no mandant; the data store below is
            // then never created.
            mandant_id = sp.getLong(getString(R.string.sp_last_admin_mandant_id), 0);
        }
        Log.d("PreferenceFragmentMif", "mandant_id=" + mandant_id);

        if (mandant_id == 0) {
            setPreferencesFromResource(R.xml.preferences_mif_no_mandant, rootKey);
            return;
        }

        setPreferencesFromResource(R.xml.preferences_mif, rootKey);

        // One store serves all preferences on this screen, so these keys are read and written
        // there rather than in the default SharedPreferences.
        MfrConfigDataStore ds = new MfrConfigDataStore(requireContext(), mandant_id);

        EditTextPreference standart_masterkey_pref = findPreference(getString(R.string.pref_mifare_zenlelio_standart_masterkey));
        Log.d("PreferenceFragmentMif", "standart_masterkey=" + standart_masterkey_pref);
        // Every block checks for null because a key may be absent from the inflated layout; absent
        // entries are just skipped.
        if (standart_masterkey_pref != null) {
            standart_masterkey_pref.setPreferenceDataStore(ds);
            // The standard master key is display-only: its summary is set once to the stored value
            // in upper case and no change listener is attached.
            String standart_masterkey = ds.getString(standart_masterkey_pref.getKey(), "");

            if (standart_masterkey != null) {
                standart_masterkey = standart_masterkey.toUpperCase();
            }
            standart_masterkey_pref.setSummary((standart_masterkey == null) ? "" : standart_masterkey);
        }

        CheckBoxPreference custom_masterkey_enable_pref = findPreference(getString(R.string.pref_mifare_custom_masterkey_enable_key));
        if (custom_masterkey_enable_pref != null) {
            custom_masterkey_enable_pref.setPreferenceDataStore(ds);
            custom_masterkey_enable_pref.setChecked(ds.getBoolean(custom_masterkey_enable_pref.getKey(), false));
        }

        EditTextPreference custom_masterkey_pref = findPreference(getString(R.string.pref_mifare_custom_masterkey_key));
        if (custom_masterkey_pref != null) {
            custom_masterkey_pref.setPreferenceDataStore(ds);

            // Loaded with a resource default, then trimmed and upper-cased, so a stored "aa bb"
            // shows as "AA BB".
            String custom_masterkey = ds.getString(custom_masterkey_pref.getKey(), getString(R.string.pref_mifare_custom_masterkey_default_value));

            if (custom_masterkey != null) {
                custom_masterkey = custom_masterkey.trim().toUpperCase();
            }
            custom_masterkey_pref.setText((custom_masterkey == null) ? "" : custom_masterkey);
            // The summary is rebuilt from the current text in the same trimmed upper-case form
            // that the validator compares new input against.
            custom_masterkey_pref.setSummaryProvider(new Preference.SummaryProvider() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    return ((EditTextPreference) preference).getText().trim().toUpperCase();
                }
            });

            // Sixteen hex bytes separated by single spaces.
            custom_masterkey_pref.setOnPreferenceChangeListener(get_bayte_array_listener(16));
        }

        CheckBoxPreference custom_applications_number_enable_pref = findPreference(getString(R.string.pref_mifare_custom_applications_number_enable_key));
        if (custom_applications_number_enable_pref != null) {
            custom_applications_number_enable_pref.setPreferenceDataStore(ds);
            custom_applications_number_enable_pref.setChecked(ds.getBoolean(custom_applications_number_enable_pref.getKey(), false));
        }

        EditTextPreference custom_applications_number_pref = findPreference(getString(R.string.pref_mifare_custom_applications_number_key));
        if (custom_applications_number_pref != null) {
            custom_applications_number_pref.setPreferenceDataStore(ds);

            String application_no = ds.getString(custom_applications_number_pref.getKey(), getString(R.string.pref_mifare_custom_applications_number_default_value));


            if (application_no != null) {
                application_no = application_no.trim().toUpperCase();
            }
            custom_applications_number_pref.setText((application_no == null) ? "" : application_no);
            custom_applications_number_pref.setSummaryProvider(new Preference.SummaryProvider() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    return ((EditTextPreference) preference).getText().trim().toUpperCase();
                }
            });

            // Three hex bytes, for example "01 0A FF".
            custom_applications_number_pref.setOnPreferenceChangeListener(get_bayte_array_listener(3));
        }

        CheckBoxPreference dynamic_applications_number_enable_pref = findPreference(getString(R.string.pref_mifare_dynamic_applications_number_enable_key));
        if (dynamic_applications_number_enable_pref != null) {
            dynamic_applications_number_enable_pref.setPreferenceDataStore(ds);
            dynamic_applications_number_enable_pref.setChecked(ds.getBoolean(dynamic_applications_number_enable_pref.getKey(), false));
        }


        CheckBoxPreference mad_enable_pref = findPreference(getString(R.string.pref_mifare_mad_enable_key));
        if (mad_enable_pref != null) {
            mad_enable_pref.setPreferenceDataStore(ds);
            mad_enable_pref.setChecked(ds.getBoolean(mad_enable_pref.getKey(), false));
        }

        EditTextPreferenceWithSummary mad_vorname_pref = findPreference(getString(R.string.pref_mifare_mad_vorename_key));
        if (mad_vorname_pref != null) {
            mad_vorname_pref.setPreferenceDataStore(ds);
            mad_vorname_pref.setText(ds.getString(mad_vorname_pref.getKey(), ""));
            // Each free-text field is capped at 20 characters.
            mad_vorname_pref.setOnPreferenceChangeListener(get_mad_string_listener(20));
        }

        EditTextPreferenceWithSummary mad_name_pref = findPreference(getString(R.string.pref_mifare_mad_name_key));
        if (mad_name_pref != null) {
            mad_name_pref.setPreferenceDataStore(ds);
            mad_name_pref.setText(ds.getString(mad_name_pref.getKey(), ""));
            mad_name_pref.setOnPreferenceChangeListener(get_mad_string_listener(20));
        }

        ListPreference mifare_mad_gender_list_pref = findPreference(getString(R.string.pref_mifare_mad_gender_key));
        if (mifare_mad_gender_list_pref != null) {
            mifare_mad_gender_list_pref.setPreferenceDataStore(ds);

            String selected = ds.getString(mifare_mad_gender_list_pref.getKey(), null);

            // A missing or empty stored gender falls back to the "other" value so the list always
            // shows a selection.
            if ((selected == null) || (selected.length() == 0)) {
                selected = getString(R.string.mifare_mad_gender_value_other);
            }

            mifare_mad_gender_list_pref.setValue(selected);
        }


        EditTextPreferenceWithSummary mad_miscellaneous_pref = findPreference(getString(R.string.pref_mifare_mad_miscellaneous_key));
        if (mad_miscellaneous_pref != null) {
            mad_miscellaneous_pref.setPreferenceDataStore(ds);
            mad_miscellaneous_pref.setText(ds.getString(mad_miscellaneous_pref.getKey(), ""));
            mad_miscellaneous_pref.setOnPreferenceChangeListener(get_mad_string_listener(20));
        }
    }

    /**
     * Builds a validator for correct_length hex bytes. The input must split on spaces into exactly
     * n tokens and have total length 3n−1, which allows single spaces only and no space at either
     * end. For n = 3, "01 0a ff" has 3 tokens and length 8 and passes, while "01  0a ff" also has
     * 3 tokens but length 9 and fails. Every token must be two characters that parse in base 16.
     * Any failure shows the wrong-format dialog with n filled in and returns false, so nothing is
     * stored.
     */
    private Preference.OnPreferenceChangeListener get_bayte_array_listener(int correct_length) {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof String) {
                    String new_value_str = (String) newValue;
                    StringTokenizer nv_st = new StringTokenizer(new_value_str, " ");
                    if ((nv_st.countTokens() == correct_length) && new_value_str.length() == (correct_length * 2 + correct_length - 1)) {

                        try {
                            for (int i = 0; i < correct_length; i++) {
                                String number = nv_st.nextToken();
                                if (number.length() != 2) {
                                    throw new Exception("length != 2");
                                }
                                // Parsing serves only as a check and the values are not kept;
                                // non-hex characters throw NumberFormatException, which the catch
                                // turns into the dialog.
                                byte b = (byte) Short.parseShort(number, 16);
                                if (b == 123) {
                                    Log.i(Preference.OnPreferenceChangeListener.class.getSimpleName(), "~");
                                }
                            }
                        } catch (Exception e) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setMessage(String.format(getString(R.string.custom_key_have_wrong_format_text), correct_length));
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setPositiveButton(R.string.ok_button_text, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                            return false;
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage(String.format(getString(R.string.custom_key_have_wrong_format_text), correct_length));
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setPositiveButton(R.string.ok_button_text, null);
                        AlertDialog alert = builder.create();
                        alert.show();
                        return false;
                    }

                    // A well-formed value is accepted only if its trimmed upper-case form differs
                    // from the current summary, so entering the same key again, even in lower
                    // case, is rejected silently and nothing is saved.
                    return (!new_value_str.trim().toUpperCase().contentEquals(preference.getSummary()));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(String.format(getString(R.string.custom_key_have_wrong_format_text), correct_length));
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
            }
        };
    }

    /**
     * Builds a validator for free text: a value of at most correct_length characters passes when
     * MifMadContent.isPureAscii returns true, so with 20 a 20-character name passes and a
     * 21-character one gets the length dialog.
     */
    private Preference.OnPreferenceChangeListener get_mad_string_listener(int correct_length) {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Non-string input gets the length dialog too, and every failure returns false so
                // the stored value stays as it was.
                if (newValue instanceof String) {
                    String new_value_str = (String) newValue;
                    if (new_value_str.length() <= correct_length) {
                        if (!MifMadContent.isPureAscii(new_value_str)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            builder.setMessage(R.string.mad_value_contains_non_ascii_text);
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setPositiveButton(R.string.ok_button_text, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                            return false;
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage(String.format(getString(R.string.mad_value_have_wrong_format_text), correct_length));
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setPositiveButton(R.string.ok_button_text, null);
                        AlertDialog alert = builder.create();
                        alert.show();
                        return false;
                    }

                    return true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(String.format(getString(R.string.mad_value_have_wrong_format_text), correct_length));
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setPositiveButton(R.string.ok_button_text, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
            }
        };
    }
}
