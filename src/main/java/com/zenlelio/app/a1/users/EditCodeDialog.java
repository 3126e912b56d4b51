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

// Eine Dialog Klasse die sich darum kümmert, den Benutzercode zu bearbeiten.
public class EditCodeDialog extends DialogFragment implements TextView.OnEditorActionListener {

    // Klassen auf die diese Dialog Klasse zugreift müssen dieses Interface implementieren
    public interface DialogButtonListener {
        // Fragment-Tag bereitstellen
        String getTag();

        // Button wurde geklickt bei Option New Code
        void onDialogNewCodeOkClick(String code);

        // Button wurde geklickt in Option Edit Code
        void onDialogEditCodeOkClick(long code_id, String code, String old_code);
    }

    private static final String ARG_CODE_ID = "code_id";

    private static final String ARG_CODE = "code";

    private static final String ARG_OLD_CODE = "old_code";

    private static final String ARG_LISTENER_TAG = "listener_tag";

    private static final String TAG = EditCodeDialog.class.getSimpleName();

    /**
     * 0 marks the new-code mode; any other value selects the edit path and the edit title.
     */
    private long code_id = 0;           // Code Id bei Edit Code Option

    private String code;                // zu bearbeitender Code

    private String old_code;           // alter Code, wenn Benutzer den aktuellen Code nochmal eingibt ohne ihn zu ändern

    private EditText code_editor;

    // Listener, der Auswahlen des Benutzers erhält
    private DialogButtonListener listener;

    // benötigter Standardkonstruktor
    public EditCodeDialog() {
        super();
    }

    // neues Objekt kreieren inklusive Übergabe von notwendigen Parametern
    public static EditCodeDialog newInstance(long code_id, String code, String old_code, DialogButtonListener listener) {
        EditCodeDialog frag = new EditCodeDialog();
        frag.code_id = code_id;
        frag.code = code;
        frag.old_code = old_code;
        frag.listener = listener;
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        outState.putLong(ARG_CODE_ID, code_id);
        // Saves the current editor text rather than code, so unsaved typing survives rotation and
        // is put back into the field.
        outState.putString(ARG_CODE, code_editor.getText().toString());
        outState.putString(ARG_OLD_CODE, old_code);
        // The listener object cannot go into the bundle; only its tag is saved, and it must be a
        // fragment findable by that tag after recreation.
        outState.putString(ARG_LISTENER_TAG, listener.getTag());    // Tag des Listeners in Fragment Dialog
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // Layout inflaten
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.edit_code, null);

        // Object Referenzen an Layoutelemente erhalten
        code_editor = v.findViewById(R.id.code_editor);

        // bei Rotation oder Task ist der Frangment-Dialog mit Inhalt verschwunden, wieder initialisieren
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            code_id = savedInstanceState.getLong(ARG_CODE_ID);
            code = savedInstanceState.getString(ARG_CODE);
            old_code = savedInstanceState.getString(ARG_OLD_CODE);
            String listener_tag = savedInstanceState.getString(ARG_LISTENER_TAG);
            // The cast fails if the fragment found by the tag does not implement
            // DialogButtonListener; if none is found listener becomes null.
            listener = (DialogButtonListener) getParentFragmentManager().findFragmentByTag(listener_tag);
        }

        // Code editieren
        code_editor.setText(code);

        // Listener setzen
        code_editor.setOnEditorActionListener(this);

        builder.setView(v)
                // Einstellen der Buttons
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The same branch as in onEditorAction, so OK and the keyboard action
                        // report identically.
                        if (code_id == 0)
                            listener.onDialogNewCodeOkClick(code_editor.getText().toString());
                        else
                            listener.onDialogEditCodeOkClick(code_id, code_editor.getText().toString(), old_code);
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                // Titel setzen
                .setTitle(code_id == 0 ? R.string.new_title : R.string.edit_title );

        // Dialog zurückgeben
        Dialog dialog = builder.create();
        // getWindow can be null before the dialog is shown; the check avoids a crash when setting
        // the keyboard mode.
        if (dialog.getWindow() != null)
            // Bildschirmtastatur bei Öffnen des Dialogs gleich anzeigen
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, whatever actionId, submits the text; returning true consumes the
        // event.
        if (code_id == 0)
            listener.onDialogNewCodeOkClick(code_editor.getText().toString());
        else
            listener.onDialogEditCodeOkClick(code_id, code_editor.getText().toString(), old_code);
        // Needed because the editor action does not close an AlertDialog the way its buttons do.
        dismiss();  // schliesst Dialog
        return true;
    }
}
