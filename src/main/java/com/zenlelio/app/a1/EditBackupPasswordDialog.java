/*
 * Builds an alert dialog that asks for a backup password, either as a masked field plus a
 * confirmation field or, when pswd_visible is set, as one plainly shown field with the
 * confirmation hidden. The factory stores title, request code, listener and mode in plain fields.
 * onSaveInstanceState copies them, with the listener reduced to its tag, and onCreateDialog reads
 * them back on recreation before building the views. OK, or an editor action, hands both field
 * texts and the request code to the listener, so one listener can tell several dialogs apart.
 */
package com.zenlelio.app.a1;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.utils.Log;

public class EditBackupPasswordDialog extends DialogFragment
    implements TextView.OnEditorActionListener {

    private boolean pswd_visible;
    private EditText e_password, e_password_confirm;

    private String title;
    private int request_code;

    public interface DialogButtonListener {
        public void onDialogOkClick(String password, String password_confirm, int request_code);
        public String getTag();
    }
    private DialogButtonListener listener;

    private static final String TITLE = "title";
    private static final String REQUEST_CODE = "request_code";
    private static final String LISTENER_TAG = "listener_tag";
    private static final String PSWD_VISIBLE = "pswd_visible";
    private static final String TAG = EditBackupPasswordDialog.class.getSimpleName();
    /**
     * Fields are set directly rather than through fragment arguments, so after recreation they
     * come back only from the state saved in onSaveInstanceState.
     */
    public static EditBackupPasswordDialog new_instance(String title, int request_code,
                                                        DialogButtonListener listener,
                                                        boolean pwd_visible) {
        EditBackupPasswordDialog dialog = new EditBackupPasswordDialog();
        dialog.title = title;
        dialog.request_code = request_code;
        dialog.listener = listener;
        dialog.pswd_visible = pwd_visible;
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState()");
        outState.putString(TITLE, title);
        outState.putInt(REQUEST_CODE, request_code);
        // The listener object cannot be put in a Bundle, so only its tag is kept and used to look
        // it up again.
        outState.putString(LISTENER_TAG, listener.getTag());
        outState.putBoolean(PSWD_VISIBLE, pswd_visible);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.edit_backup_password, null);
        e_password = view.findViewById(R.id.backup_password);
        e_password_confirm = view.findViewById(R.id.confirm_backup_password);

        // Non-null only when the fragment is recreated; the new instance has lost the factory's
        // field values and must take them from the bundle before the views use them.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE);
            request_code = savedInstanceState.getInt(REQUEST_CODE);
            // The listener is a fragment with this tag in the parent fragment manager, else the
            // activity if it is one. Otherwise it is null, or the cast fails.
            listener = (DialogButtonListener) getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(LISTENER_TAG));
            if (listener == null && requireActivity() instanceof DialogButtonListener) {
                listener = (DialogButtonListener) requireActivity();
            }
            pswd_visible = savedInstanceState.getBoolean(PSWD_VISIBLE);
        }

        e_password.setOnEditorActionListener(this);
        e_password_confirm.setOnEditorActionListener(this);
        // In visible mode only the first field is used; the confirmation field keeps whatever text
        // it holds, since nothing here writes to it.
        if (pswd_visible) {
            e_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            e_password_confirm.setVisibility(View.GONE);
        }

        builder.setView(view)
                .setPositiveButton(R.string.ok_button_text, (dialog, which) -> listener.onDialogOkClick(e_password.getText().toString(), e_password_confirm.getText().toString(), request_code))
                .setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
                })
                .setTitle(title);

        // The window may be null, hence the check; asking for an always-visible soft keyboard lets
        // typing start as soon as the dialog shows.
        AlertDialog ab = builder.create();
        if (ab.getWindow() != null) {
            ab.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return ab;
    }

    /**
     * An editor action counts as OK, except on the first field while the confirmation field is
     * shown, where it moves on. The dialog itself stays open; closing it is up to the listener.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (textView == e_password && !pswd_visible) {
            return false;
        }
        // Both texts and request_code go to the listener just as from the OK button; returning
        // true marks the action as handled.
        listener.onDialogOkClick(e_password.getText().toString(), e_password_confirm.getText().toString(), request_code);
        return true;
    }
}
