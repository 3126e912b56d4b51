/*
 * A dialog for changing, setting or removing the app password, stored as an Adler32 checksum under
 * sp_app_pswd, the same key the startup password screen checks. OK or the editor action runs
 * handle_password(), which first verifies the old password. It then removes the password when both
 * new fields are empty, rejects entries that differ, or stores the checksum of the new one. Errors
 * appear in a separate alert, and nothing is reported back to the host.
 */
package com.zenlelio.app.a1;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;

/**
 * Neues App-Passwort eingeben
 */
public class EditAppPasswordDialog extends DialogFragment implements TextView.OnEditorActionListener {
    /**
     * Inflated in onCreateDialog and read by handle_password(), so handle_password() may run only
     * after the dialog is created.
     */
    private View my_view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        my_view = inflater.inflate(R.layout.edit_app_password, null);

        builder.setView(my_view)
                // Add action buttons
                .setPositiveButton(R.string.ok_button_text, (dialog, id) -> {
                    EditAppPasswordDialog.this.handle_password();
                })
                .setNegativeButton(R.string.cancel_button_text, (dialog, id) -> {
                    // Abbruch -> do nothing
                })
                .setTitle(R.string.change_app_password_title);

        AlertDialog dialog = builder.create();

        // Asks for the keyboard to show as soon as the dialog appears; getWindow() can be null,
        // hence the check.
        Window w = dialog.getWindow();
        if (w != null)
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    // handle_password() wird vom OK-Button und von onEditorAction() aufgerufen.

    private void handle_password(){
        long pswd_value;
        String first = null;
        String old_password;
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        // Alte aktuelle App-Passwort-Checksumme holen:
        pswd_value = sharedPref.getLong(this.getString(R.string.sp_app_pswd), 0);

        Editable ed = ((EditText) my_view.findViewById(R.id.app_password)).getText();
        if (ed != null)
            old_password = ed.toString();
        else
            old_password = null;

        boolean old_passord_is_ok = false;
        // When no checksum is stored, the old-password field is ignored whatever it holds.
        // Otherwise an empty entry always fails and a non-empty one must match the stored Adler32
        // value.
        if (pswd_value == 0){
            // Es war kein Altes Passwort hinterlegt, Also auch nicht abzufragen.
            old_passord_is_ok = true;
        }
        else{
            // Es war ein Altes Passwort hinterlegt, Abzufragen mit der Checksumme.
            if (old_password != null && old_password.length() > 0){
                Adler32 adl = new Adler32();
                adl.update(old_password.getBytes(StandardCharsets.UTF_8));
                if (pswd_value == adl.getValue()){
                    old_passord_is_ok = true;
                }
            }
        }
        // A wrong old password stops here, before the new fields are read, so nothing is changed.
        if (!old_passord_is_ok) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.wrong_password);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        String second = null;
        ed = ((EditText) my_view.findViewById(R.id.new_password)).getText();
        if (ed != null)
            first = ed.toString();

        ed = ((EditText) my_view.findViewById(R.id.confirm_app_password)).getText();
        if (ed != null)
            second = ed.toString();

        // Wenn beide Passwoerter leer sind, wird das bisherige Passwort entfernt.
        if ((first == null || first.length() == 0)
            && (second == null || second.length() == 0)) {
            // Removal also clears sp_hide_pswd_proposition, so the startup screen offers the
            // set-new-password form again instead of going straight to the main screen. If no
            // password was stored, two empty fields change nothing.
            if (pswd_value != 0) {
                SharedPreferences.Editor shared_pref_editor = sharedPref.edit();
                shared_pref_editor.remove(this.getString(R.string.sp_app_pswd));
                shared_pref_editor.remove(this.getString(R.string.sp_hide_pswd_proposition));
                shared_pref_editor.apply();
            }
            return;
        }

        // Example: new "abc" and confirm "abd" differ, so the mismatch alert appears and the
        // stored value stays as it was.
        if ((first != null && second == null) || (first == null && second != null)
            || (first != null && !first.equals(second))){
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(R.string.passwordentrys_not_identical_message);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.ok_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        else{
            // D.h. wenn beiden passwoerter identisch sind -> bzw. beide leer ->ok
            if (first != null && first.length() > 0) {
                // Reached only with equal, non-empty entries; the new checksum replaces the old
                // value, and sp_hide_pswd_proposition is left as it is.
                Adler32 adl = new Adler32();
                adl.update(first.getBytes(StandardCharsets.UTF_8));
                SharedPreferences.Editor shared_pref_editor = sharedPref.edit();
                shared_pref_editor.putLong(this.getString(R.string.sp_app_pswd), adl.getValue());
                shared_pref_editor.apply();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true to mark the editor action as consumed. This path does not dismiss the
        // dialog; only the OK and cancel buttons close it.
        EditAppPasswordDialog.this.handle_password();
        //Handle Enter key pressed
        return true;
    }


}
