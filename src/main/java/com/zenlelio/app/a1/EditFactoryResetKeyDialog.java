/*
 * Shows a dialog with a message and an editable factory reset key, prefilled from frk, and passes
 * the entered text to a listener when OK is pressed or the keyboard's editor action fires. A
 * checkbox, if the layout has one, switches the field between visible and masked text. Title,
 * message and key survive recreation through onSaveInstanceState and the restore branch of
 * onCreateDialog, while the listener is found again by its fragment tag. With no listener, both OK
 * paths only log an error.
 */
package com.zenlelio.app.a1;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zenlelio.app.a1.utils.Log;

public class EditFactoryResetKeyDialog extends DialogFragment
    implements TextView.OnEditorActionListener {

    /**
     * Set by the factory or restored from the bundle; frk is the text first placed in the editor,
     * not the text the user ends up entering.
     */
    private String title, message, frk;

    public interface DialogButtonListener {
        void EfrkdOnOkClick(String frk);
    }
    private EditFactoryResetKeyDialog.DialogButtonListener listener;

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String FRK = "frk";
    private static final String LISTENER_TAG = "listener_tag";
    private static final String TAG = EditFactoryResetKeyDialog.class.getSimpleName();
    private EditText frk_editor;

    public static EditFactoryResetKeyDialog newInstansce (String title, String message, String frk,
                                                          final DialogButtonListener listener) {
        EditFactoryResetKeyDialog editFactoryResetKeyDialog = new EditFactoryResetKeyDialog();
        editFactoryResetKeyDialog.title = title;
        editFactoryResetKeyDialog.message = message;
        editFactoryResetKeyDialog.frk = frk;
        editFactoryResetKeyDialog.listener = listener;
        return editFactoryResetKeyDialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Title, message, key and listener tag are written here so that the restore branch in
        // onCreateDialog can rebuild the dialog and find the listener again.
        outState.putString(TITLE, title);
        outState.putString(MESSAGE, message);
        outState.putString(FRK, frk);
        // Only a Fragment listener has a tag to save; for other listeners no tag is written, so
        // after recreation the listener can stay null, which the later checks log.
        if (listener instanceof Fragment) {
            outState.putString(LISTENER_TAG, ((Fragment) listener).getTag());
        }
        Log.d(TAG, "onSaveInstanceState()");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Log.d(TAG, "onCreateDialog() savedInstanceState=" + savedInstanceState);
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.edit_factory_reset_key, null);

        TextView messageTextView =
                view.findViewById(R.id.edit_frk_message);
        frk_editor =
                view.findViewById(R.id.edit_frk_editor);

        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE);
            message = savedInstanceState.getString(MESSAGE);
            frk = savedInstanceState.getString(FRK);
            // These keys are put by onSaveInstanceState; the listener is looked up by its fragment tag.
            listener = (DialogButtonListener) getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(LISTENER_TAG));
        }

        // A missing listener does not stop the dialog from being built; the OK paths check it
        // again before calling.
        if (listener == null) {
            Log.e(TAG, "onCreateDialog(): listener is null.");
        }

        messageTextView.setText(message);

        frk_editor.setText(frk);
        frk_editor.setOnEditorActionListener(this);

        CheckBox cb_frk_editor =
                view.findViewById(R.id.edit_frk_view_cb);

        // The checkbox is optional; when checked the field switches to the visible-password
        // variation, and when unchecked back to the masked one.
        if (cb_frk_editor != null) {
            cb_frk_editor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        frk_editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        frk_editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setView(view)
                .setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
                    if (listener != null) {
                        // A null editor text is sent as an empty string.
                        listener.EfrkdOnOkClick(frk_editor.getText() == null ? "" : frk_editor.getText().toString());
                    } else {
                        Log.e(TAG, "listener is null.");
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, null)
                .setTitle(title);

        AlertDialog ab = builder.create();
        if (ab.getWindow() != null) {
            ab.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return ab;
    }

    /**
     * Any editor action on the key field submits its text; returning false when there is no
     * listener leaves the action to the default handling, and the dialog is not dismissed here.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (listener != null) {
            listener.EfrkdOnOkClick(frk_editor.getText() == null ? "" : frk_editor.getText().toString());
            return true;
        } else {
            Log.e(TAG, "listener is null.");
            return false;
        }
    }
}
