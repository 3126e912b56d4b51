/*
 * Shows a progress popup with a message, a progress bar and one Cancel button, and lets the caller
 * change the text, button label and progress while it is open. newInstance keeps title, message
 * and listener in plain fields, and the view references are filled only in onCreateDialog, so
 * before then the setters leave the screen unchanged. Every dismissal, including the Cancel
 * button, ends in onDismiss, which notifies the listener.
 */
package com.zenlelio.app.a1;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.utils.Log;

public class ProgressDialog extends DialogFragment {
    private final static String TAG = ProgressDialog.class.getSimpleName();

    /**
     * Owner callback; onDialogDismiss runs on every dismissal, not only on Cancel.
     */
    public interface ProgressDialogListener {
        public void onDialogDismiss();

        public String getTag();
    }

    private TextView message_v = null;
    private ProgressBar progress_bar = null;

    private AlertDialog dialog = null;

    private ProgressDialogListener listener;

    private String title;
    private String message;

    /**
     * The values go into fields rather than fragment arguments, so after the system recreates the
     * fragment, title, message and listener are all null.
     */
    public static ProgressDialog newInstance(String title, String message, ProgressDialogListener listener) {
        ProgressDialog frag = new ProgressDialog();
        frag.title = title;
        frag.message = message;
        frag.listener = listener;
        return frag;
    }

    /**
     * Before onCreateDialog only the field changes; onCreateDialog then shows the latest stored
     * message.
     */
    public void set_message(String msg) {
        message = msg;
        if (message_v != null) message_v.setText(message);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstantState) {
        Log.d(TAG, "onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.progress_dialog, null);

        message_v = view.findViewById(R.id.progress_dialog_message);
        progress_bar = view.findViewById(R.id.progress_dialog_progress_bar);

        message_v.setText(message);

        builder.setView(view).setTitle(title).setNegativeButton(R.string.cancel_button_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Routes the button press to onCancel; the AlertDialog closes after the
                        // click, which leads to onDismiss.
                        ProgressDialog.this.onCancel(dialog);
                    }
                });
        dialog = builder.create();
        return dialog;
    }

    public void set_button_text(String text) {
        // Does nothing before onCreateDialog, and getButton can still return null before the
        // dialog is shown.
        if (dialog != null) {
            Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) button.setText(text);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss()");
        // Called on every dismissal, including Cancel; listener is null after system recreation.
        if (listener != null) listener.onDialogDismiss();
    }

    public void set_progress_in_percent(int percent) {
        if (progress_bar != null) {
            set_indeterminate(false);
            // Clamps the value: a negative value shows 0 and anything above the bar's max shows
            // max, e.g. with max 100, 130 shows 100. Every call also switches off indeterminate
            // mode.
            if (percent < 0) {
                progress_bar.setProgress(0);
            } else {
                progress_bar.setProgress(Math.min(percent, progress_bar.getMax()));
            }
        }
    }

    public void set_indeterminate(boolean indeterminate) {
        if (progress_bar != null) {
            progress_bar.setIndeterminate(indeterminate);
        }
    }

    public boolean is_indeterminate() {
        return progress_bar != null && progress_bar.isIndeterminate();
    }
}
