/*
 * Shows a dialog with a message and two step lines, lighting up the current step with enabled text
 * and full opacity while dimming the other to 0.2 opacity. The factory checks the starting step
 * and stores everything in plain fields. onCreateDialog then inflates the views and keeps
 * references to them, which set_current_step later uses to move the highlight to the second step.
 * Cancel and any other dismissal end in onDismiss, which tells the listener.
 */
package com.zenlelio.app.a1;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.utils.Log;

public class MultistepProgressDialog extends DialogFragment {

    /**
     * Set only by the factory and not saved, so they hold their values only while this instance
     * lives.
     */
    private String title, message, step1_text, step2_text;
    private int current_step = 0;
    private ImageView step1_image = null;
    private TextView step1_v = null;
    private ImageView step2_image = null;
    private TextView step2_v = null;

    public interface MultistepProgressDialogListener {
        void onDialogDismiss();
        String getTag();
    }
    private MultistepProgressDialogListener listener;

    private static final String TAG = MultistepProgressDialog.class.getSimpleName();

    public static MultistepProgressDialog newInstance(final String title, final String message,
                                                      final String step1_text, final String step2_text, int current_step,
                                                      final MultistepProgressDialogListener listener ){
        // Only steps 1 and 2 exist; for example a current_step of 0 or 3 throws before any dialog
        // is created.
        if ((current_step < 1) || (current_step > 2)) {
            throw  new IllegalArgumentException(new IllegalArgumentException(String.format("current_step is %d, but must be 1 or 2", current_step)));
        }
        MultistepProgressDialog multistepProgressDialog = new MultistepProgressDialog();
        multistepProgressDialog.title = title;
        multistepProgressDialog.message = message;
        multistepProgressDialog.step1_text = step1_text;
        multistepProgressDialog.step2_text = step2_text;
        multistepProgressDialog.current_step = current_step;
        multistepProgressDialog.listener = listener;
        return multistepProgressDialog;
    }

    /**
     * Must run after onCreateDialog, since it uses the views stored there; only step 2 changes
     * anything, and a value of 1 leaves the display as it is. The current_step field is not
     * updated.
     */
    public void set_current_step(int current_step) {
        if (current_step == 2) {
            step1_v.setEnabled(false);
            step1_image.setAlpha(0.2f);
            step2_v.setEnabled(true);
            step2_image.setAlpha(1f);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog()");
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.multistep_progress_dialog, null);

        TextView message_v =
            view.findViewById(R.id.mspd_message);
        step1_image =
            view.findViewById(R.id.mspd_step1_image);
        step1_v =
            view.findViewById(R.id.mspd_step1_text);
        step2_image =
            view.findViewById(R.id.mspd_step2_image);
        step2_v =
            view.findViewById(R.id.mspd_step2_text);
        message_v.setText(message);
        step1_v.setText(step1_text);
        step2_v.setText(step2_text);
        // The same rule as set_current_step, applied to the starting step: the current step is
        // enabled at alpha 1, the other disabled at 0.2.
        step1_v.setEnabled(current_step == 1);
        step1_image.setAlpha(current_step == 1 ? 1f : 0.2f);
        step2_v.setEnabled(current_step == 2);
        step2_image.setAlpha(current_step == 2 ? 1f : 0.2f);

        b.setView(view)
            .setTitle(title)
            .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button click also dismisses the dialog, so onDismiss and the listener
                    // follow.
                    onCancel(dialog);
            }
        });
        return b.create();
    }

    /**
     * The listener is called on every dismissal, whether by cancel or otherwise. A null listener
     * is skipped here, and the listener is not restored after recreation.
     */
    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss()");
        if (listener != null) {
            listener.onDialogDismiss();
        }
    }

}
