/*
 * Shows a list of operations for an access medium and forwards the chosen item to a listener
 * fragment; the list resource depends on the key type. Deleting first asks for confirmation in a
 * second dialog. newInstance sets the listener and key type directly. After recreation,
 * onCreateDialog restores them from the saved bundle and looks the listener up by its tag in the
 * parent fragment manager. So the listener must be a fragment added there under the tag its getTag
 * returns.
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

public class SelectKeyOperationDialog extends DialogFragment {
    private static final String ARG_LISTENER_TAG = "listener_tag";
    private static final String ARG_KEY_TYPE = "key_type";

    /**
     * Implemented by the host fragment. getTag gives the dialog a lookup key to save, since the
     * listener reference itself cannot go into the bundle.
     */
    interface onKeyOperationSelectionEndListener {
        String getTag();
        void onSendAccessPermissionsDataToPhablet();
        void onEditKey();
        void onReplaceKey();
        void onDeleteKey();
    }

    private onKeyOperationSelectionEndListener listener;
    private int key_type;

    private static final String TAG = SelectKeyOperationDialog.class.getSimpleName();

    /**
     * The fields are assigned directly, not through fragment arguments, so they live only as long
     * as this instance; onSaveInstanceState writes them out so a recreated instance can get them
     * back.
     */
    public static SelectKeyOperationDialog newInstance(SelectKeyOperationDialog.onKeyOperationSelectionEndListener listener,
                                                       int key_type) {
        SelectKeyOperationDialog fragment = new SelectKeyOperationDialog();
        fragment.listener = listener;
        fragment.key_type = key_type;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        // Calls listener.getTag, so listener must be non-null whenever state is saved.
        outState.putString(ARG_LISTENER_TAG, listener.getTag());
        outState.putInt(ARG_KEY_TYPE, key_type);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores only from a non-empty bundle; on first creation the values set by newInstance
        // are used as they are.
        if( savedInstanceState!=null &&
                !savedInstanceState.isEmpty() ) {
            listener = (onKeyOperationSelectionEndListener)getParentFragmentManager().
                    findFragmentByTag(savedInstanceState.getString(ARG_LISTENER_TAG));
            key_type = savedInstanceState.getInt(ARG_KEY_TYPE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        int array_resource_id;
        // Key type 3 selects phablet_operations and 6 selects qr_code_phablet_operations. Every
        // other value, -1 included, selects access_key_operations.
        if( key_type==3 ) {
            array_resource_id = R.array.phablet_operations;
        } else if( key_type==6 ) {
            array_resource_id = R.array.qr_code_phablet_operations;
        } else {
            array_resource_id = R.array.access_key_operations;
        }
        builder.setTitle(R.string.label_access_medium_text)
                .setItems(array_resource_id, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The array choice is repeated here so that the clicked index is resolved
                        // against the same array that filled the list.
                        int array_resource_id;
                        if( key_type==3 ) {
                            array_resource_id = R.array.phablet_operations;
                        } else if( key_type==6 ) {
                            array_resource_id = R.array.qr_code_phablet_operations;
                        } else {
                            array_resource_id = R.array.access_key_operations;
                        }
                        String[] items = getResources().
                                getStringArray(array_resource_id);
                        // Dispatch compares the item text with action string resources, not the
                        // index, so the order of items in each array does not matter. Edit and
                        // view both call onEditKey, and text that matches no action is only
                        // logged.
                        if (items[which].
                                equals(SelectKeyOperationDialog.this.
                                        getString(R.string.action_send))) {    // send
                            listener.onSendAccessPermissionsDataToPhablet();
                        } else if (items[which].
                                equals(SelectKeyOperationDialog.this.
                                        getString(R.string.action_edit))) {      // edit
                            listener.onEditKey();
                        } else if( items[which].equals(SelectKeyOperationDialog.this.
                                getString(R.string.action_view)) ) {
                            listener.onEditKey();
                        } else if (items[which].
                                equals(SelectKeyOperationDialog.this.
                                        getString(R.string.action_replace))) {    // replace
                            listener.onReplaceKey();
                        } else if (items[which].
                                equals(SelectKeyOperationDialog.this.
                                        getString(R.string.action_delete))) {    // delete
                            // Delete goes through the local confirmation dialog, so the listener's
                            // onDeleteKey runs only after the user confirms.
                            onDeleteKey();
                        } else {
                            Log.d(TAG, "not supported action.");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                })
        ;
        // Create the AlertDialog object and return it
        return builder.create();

    }

    /**
     * Builds and shows a yes/no dialog on its own, apart from the list dialog. Only the positive
     * button reaches the listener; the negative button just dismisses.
     */
    private void onDeleteKey() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage("Wollen Sie den Medium wirklich löschen ?")
                .setTitle(R.string.action_delete_confirmation);

        builder.setPositiveButton(R.string.yes_button_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onDeleteKey();
                    }
                });
        builder.setNegativeButton(R.string.no_button_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
