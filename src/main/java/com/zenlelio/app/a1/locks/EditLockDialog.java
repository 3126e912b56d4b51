/*
 * Edits the name and open time of an existing lock, or creates a new lock when lock_id is below 1,
 * and reports the result to a DialogButtonListener. Three paths submit the form: the OK button, an
 * editor action in either field (which also dismisses the dialog), and the neutral
 * "Initialisieren" button. After saving, the neutral button asks the listener to initialise the
 * device when the returned id is positive. Each path reads the open time from the field text and
 * falls back to 0 when the text is empty or cannot be parsed. The current field text and the
 * listener's tag are saved so the dialog can be rebuilt, and the listener is then looked up again
 * as a fragment.
 */
package com.zenlelio.app.a1.locks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.I_DeviceInfo;
import com.zenlelio.app.a1.utils.Log;

public class EditLockDialog extends DialogFragment implements TextView.OnEditorActionListener  {

    /**
     * The editors are created in onCreateDialog. onSaveInstanceState and onEditorAction read them,
     * so both depend on onCreateDialog having run first.
     */
    private EditText name_editor, open_time_editor;
    private DialogButtonListener mListener;
    /**
     * old_name and old_open_time are never edited here. They are passed unchanged to
     * onDialogEditLockOkClick next to the new values.
     */
    private int old_open_time;
    private long lock_id;
    private String name, old_name, open_time;
    private boolean initialised;

    private static final String TAG = "EditLockDialog";
    private static final String LISTENER_TAG = "listener_tag";
    private static final String LOCK_ID = "lock_id";
    private static final String LOCK_NAME = "lock_name";
    private static final String OLD_LOCK_NAME = "old_lock_name";
    private static final String OPEN_TIME = "open_time";
    private static final String OLD_OPEN_TIME = "old_open_time";
    private static final String INITIALISED = "initialised";

    public static final int DEFAULT_OPEN_TIME = 6;

    public EditLockDialog() {
        super();
    }

    /**
     * A null name or old name becomes an empty string. The open time is stored as its decimal
     * text, so 6 becomes "6", which is the string placed in the field. The listener object is held
     * only in a field; after recreation it is found again by its tag.
     */
    public static EditLockDialog newInstance(long lock_id, String name, String old_name, int open_time,
                                             int old_open_time, boolean initialised, DialogButtonListener mListener) {
        EditLockDialog fragment = new EditLockDialog();
        fragment.lock_id = lock_id;
        fragment.name = (name == null) ? "" : name;
        fragment.old_name = (old_name == null) ? "" : old_name;
        fragment.open_time = Integer.toString(open_time);
        fragment.old_open_time = old_open_time;
        fragment.initialised = initialised;
        fragment.mListener = mListener;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        outState.putLong(LOCK_ID, lock_id);
        // The text currently in the editors is saved rather than the name and open_time fields, so
        // unsubmitted edits survive recreation and onCreateDialog puts them back.
        outState.putString(LOCK_NAME, name_editor.getText() == null ? "" : name_editor.getText().toString());
        outState.putString(OLD_LOCK_NAME, old_name);

        outState.putString(OPEN_TIME, open_time_editor.getText() == null ? "" : open_time_editor.getText().toString());
        outState.putInt(OLD_OPEN_TIME, old_open_time);

        outState.putBoolean(INITIALISED, initialised);

        // This tag is the key onCreateDialog uses to find the listener in the parent fragment
        // manager. When it is null, nothing is stored under LISTENER_TAG.
        String tag = mListener.getTag();

        if(tag!= null)
            outState.putString(LISTENER_TAG, tag);
        else
            Log.e(TAG, "onSaveInstanceState(): mListener.getTag() is null.");

    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d(TAG, "onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The view is inflated with a null parent because the AlertDialog attaches it through
        // setView; the SuppressLint annotation covers this.
        View ll = inflater.inflate(R.layout.edit_lock, null);
        name_editor = ll.findViewById(R.id.edit_lock_name);
        open_time_editor = ll.findViewById(R.id.open_time);

        if (savedInstanceState != null) {

            lock_id = savedInstanceState.getLong(LOCK_ID);
            name = savedInstanceState.getString(LOCK_NAME);
            old_name = savedInstanceState.getString(OLD_LOCK_NAME);

            open_time = savedInstanceState.getString(OPEN_TIME);
            old_open_time = savedInstanceState.getInt(OLD_OPEN_TIME);

            initialised = savedInstanceState.getBoolean(INITIALISED);

            // The fragment registered under the saved tag is cast to DialogButtonListener. A
            // fragment found under that tag that does not implement the interface makes this cast
            // throw a ClassCastException.
            mListener = (DialogButtonListener) getParentFragmentManager().findFragmentByTag
                    (savedInstanceState.getString(LISTENER_TAG));

        }

        if(mListener == null)
            Log.e(TAG, "onCreateDialog(): mListener is null.");

        name_editor.setText(name);
        open_time_editor.setText(open_time);
        name_editor.setOnEditorActionListener(this);
        open_time_editor.setOnEditorActionListener(this);

        builder.setView(ll).setPositiveButton(R.string.ok_button_text, (dialog, which) -> {

            // Worked values: "12" gives 12, empty text gives 0, and "abc" or a value beyond int
            // range throws NumberFormatException and gives 0.
            int open_time = 0;

            try {
                if(open_time_editor.getText()!=null && open_time_editor.getText().toString().length() != 0)
                    open_time = Integer.parseInt(open_time_editor.getText().toString());
            }
            catch (Exception e) {
                open_time = 0;
                Log.d(TAG, e.toString());
            }

            if(mListener != null) {

                // An id of 0 or below means no lock exists yet, so a new one is requested.
                // Otherwise the edit is reported together with the old values and the initialised
                // flag.
                if(lock_id < 1) {

                    mListener.onDialogNewLockOkClick((name_editor.getText() == null) ? "" :
                            name_editor.getText().toString(), open_time);
                }
                else {
                    mListener.onDialogEditLockOkClick(lock_id, (name_editor.getText() == null) ? "" :
                            name_editor.getText().toString(), old_name, open_time, old_open_time, initialised);
                }

            }
            else
                Log.e(TAG, "mListener is null.");

        }).setNegativeButton(R.string.cancel_button_text,
                (dialog, which) -> {
                    /*Empty by design*/
                }).setNeutralButton("Initialisieren",
                        (dialog, which) -> {

            // The neutral button saves first, using the same parsing and the same new-versus-edit
            // rule as OK, and then initialises the device.
            int open_time1 = 0;

            if (lock_id < 1) {
                try {
                    if(open_time_editor.getText()!=null && open_time_editor.getText().toString().length() != 0)
                        open_time1 = Integer.parseInt(open_time_editor.getText().toString());
                }
                catch (Exception e) {
                    open_time1 = 0;
                    Log.d(TAG, e.toString());
                }

                if(mListener != null) {

                    long new_lock_id = mListener.onDialogNewLockOkClick((name_editor.getText() == null) ? "" :
                            name_editor.getText().toString(), open_time1);

                    // A returned id above 0 is taken to mean the lock was created. A new lock is
                    // always initialised with initialised set to false.
                    if(new_lock_id > 0)
                        mListener.onDialogInitDevice(new_lock_id, (name_editor.getText() == null) ? "" :
                                name_editor.getText().toString(), false);

                }
                else
                    Log.e(TAG, "mListener is null.");

            }
            else {

                try {
                    if(open_time_editor.getText() != null && open_time_editor.getText().toString().length() != 0)
                        open_time1 = Integer.parseInt(open_time_editor.getText().toString());
                }
                catch (Exception e) {
                    open_time1 = 0;
                    Log.d(TAG, e.toString());
                }

                if(mListener != null) {

                    // This local lock_id shadows the field. this.lock_id in the lambda still
                    // refers to the dialog's field, because lambdas do not rebind this. The
                    // existing initialised flag is passed on to onDialogInitDevice.
                    long lock_id = mListener.onDialogEditLockOkClick(this.lock_id, (name_editor.getText() == null) ? "" :
                            name_editor.getText().toString(), old_name, open_time1, old_open_time, initialised);

                    if(lock_id > 0)
                        mListener.onDialogInitDevice(lock_id, (name_editor.getText() == null) ? "" :
                                name_editor.getText().toString(), initialised);

                }
                else
                    Log.e(TAG, "mListener is null.");

            }

        }).setTitle((lock_id < 1) ? R.string.new_title : R.string.edit_title);

        AlertDialog dialog = builder.create();

        // The window can be null, hence the check. Forcing the soft keyboard visible means it is
        // shown as soon as the dialog opens.
        Window window = dialog.getWindow();

        if(window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    /**
     * Any editor action from either field commits the form the same way OK does, whatever the
     * actionId or key event. It then dismisses the dialog and returns true so the action is
     * consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        int open_time = 0;

        try {
            if(open_time_editor.getText() != null && open_time_editor.getText().toString().length() != 0)
                open_time = Integer.parseInt(open_time_editor.getText().toString());
        }
        catch (Exception e) {
            open_time = 0;
            Log.d(TAG, e.toString());
        }

        if(mListener != null) {

            if(lock_id < 1) {

                mListener.onDialogNewLockOkClick((name_editor.getText() == null) ? "" :
                        name_editor.getText().toString(), open_time);
            }
            else {
                mListener.onDialogEditLockOkClick(lock_id, (name_editor.getText() == null) ? "" :
                        name_editor.getText().toString(), old_name, open_time, old_open_time, initialised);
            }

        }
        else
            Log.e(TAG, "onEditorAction(): mListener is null.");

        dismiss();

        return true;
    }

    /**
     * Both save methods return a lock id. The neutral button treats a value above 0 as a lock it
     * can initialise. getTag supplies the key under which the implementing fragment is looked up
     * again after recreation.
     */
    public interface DialogButtonListener {
        void onDialogResetDevice(I_DeviceInfo device);
        long onDialogEditLockOkClick(long lock_id, String name, String old_name, int open_time, int old_open_time,
                                     boolean initialised);
        long onDialogNewLockOkClick(String name, int open_time);
        void onDialogInitDevice(long lock_id, String name, boolean initialised);
        String getTag();
    }
}
