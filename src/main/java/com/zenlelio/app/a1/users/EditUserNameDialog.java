/*
 * Shows a dialog with name and forename fields that creates a new user or renames an existing one,
 * depending on whether the user id is below 1. newInstance fills the fields. onCreateDialog builds
 * the view, restores saved values if present, and wires the OK button. The OK button and the
 * forename keyboard action both hand the trimmed-free editor text to the DialogButtonListener.
 * onSaveInstanceState stores the current editor text, the original values and the listener's tag,
 * so the dialog can be rebuilt and find its listener again.
 */
package com.zenlelio.app.a1.users;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

public class EditUserNameDialog extends DialogFragment implements TextView.OnEditorActionListener {
    private static final String TAG = "EditUserNameDialog";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_NAME = "name";
    private static final String ARG_OLD_NAME = "old_name";
    private static final String ARG_FORENAME = "forename";
    private static final String ARG_OLD_FORENAME = "old_forename";
    private static final String ARG_LISTENER_TAG = "listener_tag";

    /**
     * Values below 1 select the "new user" path in the title, the OK handler and onEditorAction; 0
     * is the default for a new user.
     */
    private long user_id = 0;
    private String name;
    private String old_name;
    private String forename;
    private String old_forename;
    private EditText name_editor;
    private EditText forename_editor;
    private DialogButtonListener mListener = null;

    public EditUserNameDialog() {
        super();
    }

    public interface DialogButtonListener {
        String getTag();
        void onDialogNewUserOkClick(String new_name, String new_forename);
        void onDialogEditUserNameOkClick(long user_id, String name, String old_name, String forename, String old_forename);
    }

    /**
     * A null text becomes "", so the editors and the later equals checks never see null. The
     * listener is kept only in a field, so after recreation it must be found again through the
     * saved tag.
     */
    public static EditUserNameDialog newInstance(long user_id, String name, String old_name, String forename, String old_forename, DialogButtonListener mListener) {
        EditUserNameDialog result = new EditUserNameDialog();

        result.user_id = user_id;
        result.name = name == null ? "" : name;
        result.old_name = old_name == null ? "" : old_name;
        result.forename = forename == null ? "" : forename;
        result.old_forename = old_forename == null ? "" : old_forename;
        result.mListener = mListener;

        return result;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);

        Log.d(TAG, "onSaveInstanceState()");
        state.putLong(ARG_USER_ID, user_id);
        state.putString(ARG_NAME, name_editor.getText() == null ? "" : name_editor.getText().toString());
        state.putString(ARG_OLD_NAME, old_name);
        state.putString(ARG_FORENAME, forename_editor.getText() == null ? "" : forename_editor.getText().toString());
        state.putString(ARG_OLD_FORENAME, old_forename);

        // mListener must be non-null here. EditUserNameListener.getTag returns null, so with that
        // listener only the error is logged and no tag is saved.
        String listener_tag = mListener.getTag();

        if (listener_tag != null)
            state.putString(ARG_LISTENER_TAG, listener_tag);
        else
            Log.e(TAG, "onSaveInstanceState(): mListener.getTag() is null.");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.edit_user_name, null);

        name_editor = v.findViewById(R.id.edit_user_name);
        forename_editor = v.findViewById(R.id.edit_user_forename);

        // An empty bundle is treated like no saved state, so the values passed to newInstance are
        // kept.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            user_id = savedInstanceState.getLong(ARG_USER_ID);
            name = savedInstanceState.getString(ARG_NAME);
            old_name = savedInstanceState.getString(ARG_OLD_NAME);
            forename = savedInstanceState.getString(ARG_FORENAME);
            old_forename = savedInstanceState.getString(ARG_OLD_FORENAME);
            // The listener is looked up as a fragment in the parent fragment manager under the
            // saved tag, and cast to DialogButtonListener.
            mListener = (DialogButtonListener) getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(ARG_LISTENER_TAG));
        }

        if (mListener == null)
            Log.e(TAG, "onCreateDialog(): mListener is null.");


        name_editor.setText(name);
        forename_editor.setText(forename);
        // Only the forename field submits on the keyboard action, because it is the last field.
        forename_editor.setOnEditorActionListener(this);

        builder.setView(v)
                .setPositiveButton(R.string.ok_button_text, (dialog, id) -> {
                    if (mListener != null) {
                        // Same branching as onEditorAction: a new user gets only the texts, an
                        // edit also gets the id and the original values so the receiver can detect
                        // changes.
                        if (user_id < 1)
                            mListener.onDialogNewUserOkClick(name_editor.getText() == null ? "" : name_editor.getText().toString(), forename_editor.getText() == null ? "" : forename_editor.getText().toString());
                        else
                            mListener.onDialogEditUserNameOkClick(user_id, name_editor.getText() == null ? "" : name_editor.getText().toString(), old_name, forename_editor.getText() == null ? "" : forename_editor.getText().toString(), old_forename);
                    }
                    else
                        Log.e(TAG, "mListener is null.");

                })
                .setNegativeButton(R.string.cancel_button_text, (dialog, id) -> {
                })
                .setTitle(user_id < 1 ? R.string.new_title : R.string.edit_title);

        AlertDialog result = builder.create();

        if (result.getWindow() != null) {
            // Keeps the soft keyboard open while the dialog is shown, so the user can type at
            // once.
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return result;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mListener != null) {
            if (user_id < 1)
                mListener.onDialogNewUserOkClick(name_editor.getText() == null ? "" : name_editor.getText().toString(), forename_editor.getText() == null ? "" : forename_editor.getText().toString());
            else
                mListener.onDialogEditUserNameOkClick(user_id, name_editor.getText() == null ? "" : name_editor.getText().toString(), old_name, forename_editor.getText() == null ? "" : forename_editor.getText().toString(), old_forename);
        }
        else
            Log.e(TAG, "mListener is null.");

        dismiss();
        return true;
    }
}
