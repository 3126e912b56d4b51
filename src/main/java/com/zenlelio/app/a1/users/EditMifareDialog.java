package com.zenlelio.app.a1.users;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

// Eine Dialog Klasse die sich darum kümmert, die Mifarebezeichnung zu bearbeiten.
public class EditMifareDialog extends DialogFragment implements TextView.OnEditorActionListener {

    // Klassen auf die diese Dialog Klasse zugreift müssen dieses Interface implementieren
    public interface DialogButtonListener {
        // Fragment-Tag bereitstellen
        String getTag();

        // Button wurde geklickt
        void onDialogNewMifareOkClick(String medium_name);

        // Button wurde geklickt
        void onDialogEditMifareOkClick(long mifare_id, String medium_name, String old_name);
    }

    private static final String ARG_MIFARE_ID = "mifare_id";

    private static final String ARG_NAME = "name";

    private static final String ARG_OLD_NAME = "old_name";

    private static final String ARG_LISTENER_TAG = "listener_tag";

    private static final String TAG = EditMifareDialog.class.getSimpleName();

    /**
     * 0 marks a new medium; other values take the edit path and edit title.
     */
    private long mifare_id = 0;                 // mifare_id

    private String name;                        // zu bearbeitender Mediumname

    private String old_name;                    // alter Mediumname, wenn Benutzer den aktuellen Mediumnamen nochmal eingibt ohne ihn zu ändern

    private EditText name_editor;

    // Listener, der Auswahlen des Benutzers erhält
    private DialogButtonListener listener;

    // benötigter Standardkonstruktor
    public EditMifareDialog() {
        super();
    }

    // neues Objekt kreieren inklusive Übergabe von notwendigen Parametern
    public static EditMifareDialog newInstance(long mifare_id, String name, String old_name, DialogButtonListener listener) {
        EditMifareDialog frag = new EditMifareDialog();
        frag.mifare_id = mifare_id;
        frag.name = name;
        frag.old_name = old_name;
        frag.listener = listener;
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        outState.putLong(ARG_MIFARE_ID, mifare_id);
        // Stores the editor text, not name, so pending input is restored after recreation.
        outState.putString(ARG_NAME, name_editor.getText().toString());
        outState.putString(ARG_OLD_NAME, old_name);
        // Only the listener tag is saved; the listener must be a fragment found again by that tag.
        outState.putString(ARG_LISTENER_TAG, listener.getTag());    // Tag des Listeners in Fragment Dialog
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // Layout inflaten
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.edit_mifare, null);

        // Object Referenzen an Layoutelemente erhalten
        name_editor = v.findViewById(R.id.medium_name);

        // bei Rotation oder Task ist der Frangment-Dialog mit Inhalt verschwunden, wieder initialisieren
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            mifare_id = savedInstanceState.getLong(ARG_MIFARE_ID);
            name = savedInstanceState.getString(ARG_NAME);
            old_name = savedInstanceState.getString(ARG_OLD_NAME);
            // The listener is only looked up when the fragment is attached; otherwise it stays
            // unset and later callbacks cannot reach it.
            if (isAdded()) {
                String listener_tag = savedInstanceState.getString(ARG_LISTENER_TAG);
                listener = (EditMifareDialog.DialogButtonListener) getParentFragmentManager().findFragmentByTag(listener_tag);
            } else Log.d(TAG, "ERROR: onCreateDialog() getFragmentManager() == nul");
        }

        // Medienbezeichnung bearbeiten
        name_editor.setText(name);

        // Listener setzen
        name_editor.setOnEditorActionListener(this);

        builder.setView(v)
                // Einstellen der Buttons
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK and onEditorAction share this branch so both routes report the same
                        // result.
                        if (mifare_id == 0)
                            listener.onDialogNewMifareOkClick(name_editor.getText().toString());
                        else
                            listener.onDialogEditMifareOkClick(mifare_id, name_editor.getText().toString(), old_name);
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                // Titel setzen
                .setTitle(mifare_id == 0 ? R.string.new_title : R.string.edit_title );

        // Dialog zurückgeben
        Dialog dialog = builder.create();
        // The window may be null, so the keyboard mode is only set when it exists.
        if (dialog.getWindow() != null)
            // Bildschirmtastatur bei Öffnen des Dialogs gleich anzeigen
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action submits, independent of actionId or event.
        if (mifare_id == 0)
            listener.onDialogNewMifareOkClick(name_editor.getText().toString());
        else
            listener.onDialogEditMifareOkClick(mifare_id, name_editor.getText().toString(), old_name);
        // Closes the dialog by hand, as the editor action bypasses the dialog buttons.
        dismiss();
        return true;
    }
}
