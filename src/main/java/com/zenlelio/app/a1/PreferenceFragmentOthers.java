/*
 * Builds the "others" settings screen from its XML resource, wires two buttons that open the
 * app-password and backup-password dialogs, gives three numeric text fields a number keyboard and
 * a range check, and hides the debug category. The backup-password dialog gets this fragment as
 * its listener together with REQUEST_CHANGE_AUTOBACKUP_PASSWORD, so its OK press comes back to
 * onDialogOkClick. That method checks the two entries and writes the result into the default
 * shared preferences. The range checks themselves are done by
 * PreferencesActivity.set_preference_change_listener, which other settings screens use as well.
 */
package com.zenlelio.app.a1;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.zenlelio.app.a1.utils.Log;

public class PreferenceFragmentOthers extends PreferenceFragmentCompat implements EditBackupPasswordDialog.DialogButtonListener {
    /**
     * Request code handed to the backup-password dialog and passed back into onDialogOkClick; it
     * is the only id there that leads to a write.
     */
    static public final int REQUEST_CHANGE_AUTOBACKUP_PASSWORD = 1;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_others, rootKey);
        // Sets the activity title to this screen's name; PreferencesActivity puts the main title
        // back when this screen is popped from the back stack.
        requireActivity().setTitle(getString(R.string.pref_others_setting_title));

        Preference change_app_password = findPreference(getString(R.string.pref_change_app_password_button_key));
        // Each lookup is null-checked, so a key absent from the XML leaves that item unwired
        // instead of crashing screen creation.
        if (change_app_password != null) {
            change_app_password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    Log.d(PreferenceFragmentOthers.class.getSimpleName(), "change_app_password.onPreferenceClick()");

                    EditAppPasswordDialog epd = new EditAppPasswordDialog();
                    // Shown on the activity's fragment manager under the tag edit_app_password;
                    // unlike the backup dialog, nothing here receives a result from it.
                    epd.show(requireActivity().getSupportFragmentManager(), "edit_app_password");

                    return true;
                }
            });
        }

        Preference change_autobackup_password = findPreference(getString(R.string.pref_change_autobackup_password_button_key));
        if (change_autobackup_password != null) {
            change_autobackup_password.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference pref) {
                            // Passing PreferenceFragmentOthers.this as the listener is what routes
                            // the dialog's OK press to onDialogOkClick with request id 1.
                            EditBackupPasswordDialog.new_instance(getString(R.string.change_autobackup_password), REQUEST_CHANGE_AUTOBACKUP_PASSWORD, PreferenceFragmentOthers.this, false).show(requireActivity().getSupportFragmentManager(), "edit_backup_password");
                            return true;
                        }
                    }
            );
        }

        EditTextPreferenceWithSummary app_password_timeout = (EditTextPreferenceWithSummary) findPreference(getString(R.string.pref_app_password_timeout_key));
        if (app_password_timeout != null) {
            app_password_timeout.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // The keyboard allows a decimal point, but the shared validator parses with
                    // Integer.parseInt, so an entry such as "1.5" fails to parse and the default
                    // value is stored.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            });
            // Min, max and default are read from string resources and parsed with Integer.parseInt
            // here, during screen creation.
            PreferencesActivity.set_preference_change_listener(app_password_timeout, Integer.parseInt(getString(R.string.pref_app_password_timeout_min)), Integer.parseInt(getString(R.string.pref_app_password_timeout_max)), Integer.parseInt(getString(R.string.pref_app_password_timeout_default)));
        }

        EditTextPreferenceWithSummary max_amount_entrys_in_log = (EditTextPreferenceWithSummary) findPreference(getString(R.string.pref_max_amount_entrys_in_log_key));
        if (max_amount_entrys_in_log != null) {
            max_amount_entrys_in_log.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            });
            // Same wiring as the timeout field, with the log-size min, max and default resources.
            PreferencesActivity.set_preference_change_listener(max_amount_entrys_in_log, Integer.parseInt(getString(R.string.pref_max_amount_entrys_in_log_min)), Integer.parseInt(getString(R.string.pref_max_amount_entrys_in_log_max)), Integer.parseInt(getString(R.string.pref_max_amount_entrys_in_log_default)));
        }

        EditTextPreferenceWithSummary dev_type_sub = (EditTextPreferenceWithSummary) findPreference(getString(R.string.pref_dev_type_sub_key));
        if (dev_type_sub != null) {
            dev_type_sub.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            });
            // Same wiring again, with the dev_type_sub resources.
            PreferencesActivity.set_preference_change_listener(dev_type_sub, Integer.parseInt(getString(R.string.pref_dev_type_sub_min)), Integer.parseInt(getString(R.string.pref_dev_type_sub_max)), Integer.parseInt(getString(R.string.pref_dev_type_sub_default)));
        }

        PreferenceCategory debug_cat = (PreferenceCategory) findPreference(getString(R.string.pref_categorie_debug));
        if (debug_cat != null) {
            // The debug category is always hidden on this screen; its entries stay in the
            // hierarchy but are not shown.
            debug_cat.setVisible(false);
        }
    }

    @Override
    public void onDialogOkClick(String password_1, String password_2, int request_id) {
        // Null entries count as empty, so two nulls match and, for the backup request, lead to the
        // stored password being removed.
        if (password_1 == null) password_1 = "";
        if (password_2 == null) password_2 = "";

        // A mismatch shows an alert with only an OK button and returns before any length check or
        // write.
        if (!password_1.equals(password_2)) {
            final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.passwordentrys_not_identical_message)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton(R.string.ok_button_text, null)
                    .create();
            dialog.show();
            return;
        }

        // Upper limit of 128 characters; the message is formatted with the actual length and the
        // limit, e.g. a 130-character entry gives 130 and 128.
        if (password_1.length() > 128) {
            final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setMessage(String.format(getString(R.string.password_is_to_long_text), password_1.length(), 128))
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton(R.string.ok_button_text, null)
                    .create();
            dialog.show();
            return;
        }

        // Any other request id passes both checks but writes nothing.
        if (request_id == REQUEST_CHANGE_AUTOBACKUP_PASSWORD) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
            String prev_password = sp.getString(getString(R.string.sp_auto_backup_password), "");
            if (prev_password == null) prev_password = "";

            // Only a changed value is written. Example: stored "abc", new "" removes the key;
            // stored "abc", new "abc" makes no editor call at all.
            if (!prev_password.equals(password_1)) {
                // An empty new password deletes the key instead of storing an empty string.
                if (password_1.length() == 0) {
                    SharedPreferences.Editor sp_editor = sp.edit();
                    sp_editor.remove(getString(R.string.sp_auto_backup_password));
                    // apply commits to disk asynchronously; the in-memory preferences already hold
                    // the change when it returns.
                    sp_editor.apply();
                } else {
                    SharedPreferences.Editor sp_editor = sp.edit();
                    sp_editor.putString(getString(R.string.sp_auto_backup_password), password_1);
                    sp_editor.apply();
                }
            }
        }
    }
}
