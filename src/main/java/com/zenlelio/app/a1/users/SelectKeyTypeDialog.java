/*
 * Lets the user pick the type of a new or replacement access medium and reports it, as a number
 * together with the is_new flag, to a listener fragment. newInstance sets the fields directly.
 * onSaveInstanceState stores is_new and the listener's tag, so onCreateDialog can restore them and
 * find the listener again in the parent fragment manager.
 */
package com.zenlelio.app.a1.users;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

public class SelectKeyTypeDialog extends DialogFragment {
    private static final String ARG_LISTENER_TAG = "listener_tag";
    private static final String ARG_IS_NEW = "is_new";

    /**
     * getTag supplies the key saved for finding the listener again. onKeyTypeSelectionEnd receives
     * the numeric type and whether a medium is being created or replaced.
     */
    interface onKeyTypeSelectionEndListener {
        String getTag();
        void onKeyTypeSelectionEnd(int key_type, boolean is_new);
    }

    private onKeyTypeSelectionEndListener listener;
    private boolean is_new;

    private static final String TAG = SelectKeyTypeDialog.class.getSimpleName();

    public static SelectKeyTypeDialog newInstance(boolean is_new,
                                                  SelectKeyTypeDialog.onKeyTypeSelectionEndListener listener) {
        SelectKeyTypeDialog fragment = new SelectKeyTypeDialog();
        fragment.is_new = is_new;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        outState.putBoolean(ARG_IS_NEW, is_new);
        // Needs a non-null listener at save time.
        outState.putString(ARG_LISTENER_TAG, listener.getTag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null or empty bundle means first creation, and the values from newInstance stay in
        // place.
        if( savedInstanceState!=null &&
                !savedInstanceState.isEmpty() ) {
            is_new = savedInstanceState.getBoolean(ARG_IS_NEW);
            listener = (onKeyTypeSelectionEndListener)getParentFragmentManager().
                    findFragmentByTag(savedInstanceState.getString(ARG_LISTENER_TAG));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // With is_new true the title is new_access_medium, with false it is replace_access_medium;
        // the flag is passed back unchanged on selection.
        builder.setTitle( (is_new)?(R.string.new_access_medium):(R.string.replace_access_medium) )
                .setItems(R.array.access_key_types, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        final String[] items = getResources().
                                getStringArray(R.array.access_key_types);
                        // Items are matched by text against string resources: code gives 4,
                        // smartcode 5, mifare 2, smartphone_tablet 3 and qr_cd_phone 6. Any other
                        // entry gives -1. The values 3 and 6 are the ones SelectKeyOperationDialog
                        // tests to choose its operation list.
                        if (items[which].equals(SelectKeyTypeDialog.this.getString(R.string.code))) {
                            listener.onKeyTypeSelectionEnd(4, is_new);
                        } else if (items[which].equals(SelectKeyTypeDialog.this.getString(R.string.smartcode))) {
                            listener.onKeyTypeSelectionEnd(5, is_new);
                        } else if (items[which].equals(SelectKeyTypeDialog.this.getString(R.string.mifare))) {
                            listener.onKeyTypeSelectionEnd(2, is_new);
                        } else if (items[which].equals(SelectKeyTypeDialog.this.getString(R.string.smartphone_tablet))) {
                            listener.onKeyTypeSelectionEnd(3, is_new);
                        } else if (items[which].equals(SelectKeyTypeDialog.this.
                                getString(R.string.qr_cd_phone))) {
                            listener.onKeyTypeSelectionEnd(6, is_new);
                        } else {
                            listener.onKeyTypeSelectionEnd(-1, is_new);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // User cancelled the dialog
                    }
                })
        ;
        // Create the AlertDialog object and return it
        return builder.create();

    }
}
