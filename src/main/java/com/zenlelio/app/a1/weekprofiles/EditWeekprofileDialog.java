/*
 * A dialog fragment that lets the user type a week-profile name, either for a new profile or to
 * rename an existing one, and hands the result to a DialogButtonListener. newInstance fills the
 * fields. onCreateDialog inflates the editor, reloads the fields from a saved bundle when the
 * fragment is being recreated, and builds an AlertDialog. The dialog's title and the callback it
 * fires both depend on wp_id, where values below 1 mean a new profile. After recreation the
 * listener is found again by the tag that onSaveInstanceState stored, so it has to be a fragment
 * in the parent fragment manager. Both the OK button and the keyboard editor action submit the
 * name.
 */
package com.zenlelio.app.a1.weekprofiles;

import android.annotation.SuppressLint;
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

public class EditWeekprofileDialog extends DialogFragment implements TextView.OnEditorActionListener
{
    private static final String TAG = EditWeekprofileDialog.class.getSimpleName();

    /**
     * Initial text for the editor, set by newInstance or reloaded from the bundle.
     */
    private String name;

    /**
     * Passed back unchanged in onDialogEditWpOkClick, so the listener gets both the previous name
     * and the new one.
     */
    private String old_name;

    private EditText name_editor;

    /**
     * Values below 1 select new-profile mode; for example, 0 gives the new title and
     * onDialogNewWpOkClick.
     */
    private long wp_id;

    private static final String WP_ID = "wp_id";
    private static final String WP_NAME = "wp_name";
    private static final String OLD_WP_NAME = "old_wp_name";
    private static final String LISTENER_TAG = "listener_tag";

    public interface DialogButtonListener
    {
        void onDialogNewWpOkClick(String aName);
        void onDialogEditWpOkClick(long aId, String aName, String aOldName);
        String getTag();
    }

    /**
     * Set by newInstance; on a recreated instance it stays null until onCreateDialog looks it up
     * by the saved tag.
     */
    private DialogButtonListener mListener;

    /**
     * Values arrive through newInstance fields or the saved bundle, not through fragment
     * arguments.
     */
    public EditWeekprofileDialog()
    {
        // Required empty constructor
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        outState.putLong(WP_ID, wp_id);
        // Saves the editor's current text rather than name, so a half-typed edit survives
        // recreation.
        outState.putString(WP_NAME, name_editor.getText() == null ? "" : name_editor.getText().toString());
        outState.putString(OLD_WP_NAME, old_name);
        // This tag is the only link back to the listener; onCreateDialog passes it to
        // findFragmentByTag.
        String listener_tag = mListener.getTag();
        if(listener_tag != null)
            outState.putString(LISTENER_TAG, listener_tag);
        else
            Log.e(TAG, "onSaveInstanceState(): mListener.getTag() is null.");
    }

    /**
     * Null names become "", so the editor and the edit callback start from a non-null string.
     */
    public static EditWeekprofileDialog newInstance(long aId, String aName, String aOldName, DialogButtonListener aListener)
    {
        EditWeekprofileDialog editWpDlg = new EditWeekprofileDialog();
        editWpDlg.wp_id =  aId;
        editWpDlg.name = aName == null ? "" : aName;
        editWpDlg.old_name = aOldName == null ? "" : aOldName;
        editWpDlg.mListener = aListener;
        return editWpDlg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Log.d(TAG, "onCreateDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.edit_weekprofile, null);
        name_editor = view.findViewById(R.id.edit_wp_name);

        // A recreated fragment comes from the empty constructor, so every field newInstance set
        // must be reloaded here. The cast requires the tagged fragment to implement
        // DialogButtonListener.
        if(savedInstanceState != null)
        {
            wp_id = savedInstanceState.getLong(WP_ID);
            name = savedInstanceState.getString(WP_NAME);
            old_name = savedInstanceState.getString(OLD_WP_NAME);
            mListener = (DialogButtonListener)getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(LISTENER_TAG));
        }
        if(mListener == null)
            Log.e(TAG, "onCreateDialog(): mListener is null.");
        name_editor.setText(name);
        name_editor.setOnEditorActionListener(this);

        builder.setView(view)
                .setPositiveButton(R.string.ok_button_text, (dialog, id) -> {
                    if(mListener != null)
                    {
                        // The same check as the title; below 1 creates a profile, otherwise it
                        // renames profile wp_id.
                        if(wp_id < 1)
                            mListener.onDialogNewWpOkClick(name_editor.getText() != null ? name_editor.getText().toString() : "");
                        else
                            mListener.onDialogEditWpOkClick(wp_id, name_editor.getText() != null ? name_editor.getText().toString() : "", old_name);
                    }
                    else
                        Log.e(TAG, "mListener is null.");
                })
                .setNegativeButton(R.string.cancel_button_text, (dialog, id) -> {})
                .setTitle(wp_id < 1 ? R.string.new_title : R.string.rename_title);

        AlertDialog dlg = builder.create();
        // Keeps the soft keyboard open so the user can type at once.
        if(dlg.getWindow() != null)
            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dlg;
    }

    /**
     * Any editor action (such as the keyboard's done key) submits exactly as OK does. Returning
     * true consumes the event, and dismiss() is needed because this path bypasses the dialog
     * buttons that close it.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if(mListener != null)
        {
            if(wp_id < 1)
                mListener.onDialogNewWpOkClick(name_editor.getText() != null ? name_editor.getText().toString() : "");
            else
                mListener.onDialogEditWpOkClick(wp_id, name_editor.getText() != null ? name_editor.getText().toString() : "", old_name);
        }
        else
            Log.e(TAG, "mListener is null.");
        dismiss();
        return true;
    }
}
