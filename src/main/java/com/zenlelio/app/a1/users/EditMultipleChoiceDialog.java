package com.zenlelio.app.a1.users;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

// Eine Dialog Klasse die sich darum kümmert, Einstellungen zu bearbeiten, die nicht über Profile gehen.
// Dies sind die Optionen die der Benutzer zu der ein oder anderen Aktion hat.
public abstract class EditMultipleChoiceDialog extends DialogFragment {

    // Klassen auf die diese Dialog Klasse zugreift müssen dieses Interface implementieren
    public interface OptionsEditEndListener {
        // Fragment-Tag bereitstellen
        String getTag();

        // Optionen wurden geändert
        void options_edit_end(EditMultipleChoiceDialog dialog, byte options);
    }

    private static final String ARG_MANDANT_ID = "mandant_id";

    private static final String ARG_USER_ID = "user_id";

    private static final String ARG_OPTIONS = "options";

    private static final String ARG_NEW_OPTIONS = "new_options";

    private static final String ARG_LISTENER_TAG = "listener_tag";

    private static final String TAG = EditMultipleChoiceDialog.class.getSimpleName();

    private long mandant_id;                            // mandant_id

    private long user_id;                               // user_id

    protected byte options;                             // Alte Optionen

    protected byte new_options;                         // Neue Optionen

    // Listener, der Auswahlen des Benutzers erhält
    private OptionsEditEndListener listener;

    // Speichert die notwendigen Daten
    protected void init(long mandant_id, long user_id, byte options, OptionsEditEndListener listener) {
        this.mandant_id = mandant_id;
        this.user_id = user_id;
        this.options = options;
        // new_options starts equal to options, so OK without changes writes nothing.
        this.new_options = options;
        this.listener = listener;
    }

    // Titelresource Id bereitstellen
    protected abstract int getTitleResId();

    // In dieser Klasse dürfen Sie davon ausgehen, dass options und new_options gesetzt sind
    // Liste bestimmt die Optionen die zur Auswahl stehen
    protected abstract CharSequence[] getItems();

    // Liste bestimmt die Optionen die bereits gesetzt sind
    protected abstract boolean[] getInitialChecked();

    // Setzt eine neue Option
    protected abstract void setChecked(int which, boolean isChecked);

    // Columnname für Tabelle Users bereitstellen
    protected abstract String getOptionsColumnId();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putLong(ARG_USER_ID, user_id);
        outState.putByte(ARG_OPTIONS, options);
        outState.putByte(ARG_NEW_OPTIONS, new_options);
        // The listener must be a fragment with a tag, since only that tag survives recreation.
        outState.putString(ARG_LISTENER_TAG, listener.getTag());    // Tag des Listeners in Fragment Dialog
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // bei Rotation oder Task ist der Frangment-Dialog mit Inhalt verschwunden, wieder initialisieren
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // Restores both the stored and the pending options, so a change made before rotation
            // is still detected on OK.
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            user_id = savedInstanceState.getLong(ARG_USER_ID);
            options = savedInstanceState.getByte(ARG_OPTIONS);
            new_options = savedInstanceState.getByte(ARG_NEW_OPTIONS);
            String listener_tag = savedInstanceState.getString(ARG_LISTENER_TAG);
            // Subclasses rely on options and new_options being set before getItems and
            // getInitialChecked run below.
            listener = (OptionsEditEndListener) getParentFragmentManager().findFragmentByTag(listener_tag);
        }

        // Liste erzeugen
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // getItems and getInitialChecked must return arrays of equal length; setChecked receives
        // the same indexes.
        builder.setTitle(getTitleResId())
                .setMultiChoiceItems(getItems(), getInitialChecked(),
                        (dialog, which, isChecked) -> setChecked(which, isChecked))
                // Einstellen der Buttons
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Unchanged options skip both the database write and the listener
                        // callback.
                        if (new_options == options) // Optionen wurden nicht geändert
                            return;
                        // Neue Optionen haben
                        ContentValues cv = new ContentValues();                         // zu schreibende Werte
                        cv.put(getOptionsColumnId(), new_options);                      // neue Optionen
                        Uri uri = UriCon.getUsersUri(mandant_id, user_id);              // korrekter Uri
                        // The row is selected by _ID equal to user_id, in addition to the user
                        // URI.
                        int updated_rows = requireContext().getContentResolver().update(
                                uri, cv, BaseColumns._ID + "=?", new String[]{String.valueOf(user_id)});
                        Log.d(TAG, "Uri=" + uri.toString() + " updated rows=" + updated_rows);
                        // nun werden die neuen Optionen durchgereicht
                        listener.options_edit_end(EditMultipleChoiceDialog.this, new_options);
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Dialog zurückgeben
        return builder.create();
    }
}
