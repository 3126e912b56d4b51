package com.zenlelio.app.a1.dayprofiles;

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

/**
 * Dialog to create or rename a day profile. A dp_id below 1 means a new profile. The result goes
 * to a listener that is found again by its tag after recreation.
 */
public class EditDayprofileDialog extends DialogFragment implements TextView.OnEditorActionListener {
    private final static String TAG = "EditDayprofileDialog";

    private EditText name_editor;

    private long dp_id;
    private static final String DP_ID = "dp_id";

    private String name;
    private static final String DP_NAME = "dp_name";

    private String old_name;
    private static final String DP_OLD_NAME = "dp_old_name";

    private static final String LISTENER_TAG = "listener_tag";

    private DialogButtonListener mListener;

    /**
     * Called to ask the fragment to save its current dynamic state, so it
     * can later be reconstructed in a new instance of its process is
     * restarted.  If a new instance of the fragment later needs to be
     * created, the data you place in the Bundle here will be available
     * in the Bundle given to {@link #onCreate(Bundle)},
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, and
     * {@link #onActivityCreated(Bundle)}.
     * <p/>
     * This corresponds to {@link Activity#onSaveInstanceState(Bundle)
     * Activity.onSaveInstanceState(Bundle)} and most of the discussion there
     * applies here as well.  Note however: <em>this method may be called
     * at any time before {@link #onDestroy()}</em>.  There are many situations
     * where a fragment may be mostly torn down (such as when placed on the
     * back stack with no UI showing), but its state will not be saved until
     * its owning activity actually needs to save its state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        outState.putLong(DP_ID, dp_id);
        // The current editor text is saved instead of the initial name, so input in progress
        // survives recreation.
        outState.putString(DP_NAME, (name_editor.getText() == null)
                ? ""
                : name_editor.getText().toString());
        outState.putString(DP_OLD_NAME, old_name);

        // The listener object itself cannot be kept in the bundle. Only its tag is saved, and
        // onCreateDialog looks the listener up again with it.
        String listener_tag = mListener.getTag();
        if (listener_tag != null) {
            outState.putString(LISTENER_TAG, listener_tag);
        } else {
            Log.e(TAG, "onSaveInstanceState(): mListener.getTag() is null.");
        }
    }

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface DialogButtonListener {
        void onDialogNewDpOkClick(String name);

        void onDialogEditDpOkClick(long dp_id, String new_name, String old_name);

        String getTag();
    }

    /**
     * Values are set on fields rather than in arguments. They live only until onSaveInstanceState
     * stores them. Null names become "".
     */
    public static EditDayprofileDialog newInstance(long dp_id, String name, String old_name,
                                                   DialogButtonListener listener) {
        EditDayprofileDialog dialog = new EditDayprofileDialog();
        dialog.dp_id = dp_id;
        dialog.name = (name == null) ? "" : name;
        dialog.old_name = (old_name == null) ? "" : old_name;
        dialog.mListener = listener;

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Log.d(TAG, "onCreateDialog() savedInstanceState=" + savedInstanceState);

        // inflate (create) layout for object
        // pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.edit_dayprofile, null);

        name_editor = view.findViewById(R.id.edit_dayprofile_dp_name);

        if (savedInstanceState != null) {
            dp_id = savedInstanceState.getLong(DP_ID);
            name = savedInstanceState.getString(DP_NAME);
            old_name = savedInstanceState.getString(DP_OLD_NAME);
            // This lookup restores the listener after process or config recreation. A missing tag
            // or fragment leaves mListener null, and OK then only logs.
            mListener = (DialogButtonListener) getParentFragmentManager().findFragmentByTag(
                    savedInstanceState.getString(LISTENER_TAG));
        }
        if (mListener == null) {
            Log.e(TAG, "onCreateDialog(): mListener is null.");
        }

        name_editor.setText(name);
        name_editor.setOnEditorActionListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Use the create.Builder class for easy dialog construction
        builder.setView(view)
                .setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
                    if (mListener != null) {
                        // The same check on dp_id below 1 picks the callback, the title, and the
                        // behaviour of the editor action.
                        if (dp_id < 1) {
                            mListener.onDialogNewDpOkClick((name_editor.getText() != null)
                                    ? name_editor.getText().toString() : "");
                        } else {
                            mListener.onDialogEditDpOkClick(dp_id, ((name_editor.getText() != null)
                                    ? name_editor.getText().toString() : ""), old_name);
                        }
                    } else {
                        Log.e(TAG, "mListener is null.");
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, (dialog, id) -> {
                    // User cancelled the dialog
                    //noinspection UnnecessaryReturnStatement
                    return;
                })
                .setTitle((dp_id < 1) ? R.string.new_title : R.string.rename_title);

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();

        // show soft input after showing dialog
        if (dialog.getWindow() != null) {
            // The keyboard is forced open so the name can be typed at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (mListener != null) {
            if (dp_id < 1) {
                mListener.onDialogNewDpOkClick((name_editor.getText() != null)
                        ? name_editor.getText().toString() : "");
            } else {
                mListener.onDialogEditDpOkClick(dp_id, ((name_editor.getText() != null)
                        ? name_editor.getText().toString() : ""), old_name);
            }
        } else {
            Log.e(TAG, "mListener is null.");
        }
        dismiss();
        return true;
    }
}
