/*
 * Shows a multi-choice list of locks for one user within one mandant, with the user's current lock
 * permissions already ticked, and on OK writes the changed permissions back to the content
 * provider. On first creation it runs two queries, the user's permitted lock ids and then all
 * locks sorted by name, and builds four parallel arrays indexed by list position. checked keeps
 * the loaded state and checked_new the edited state; only positions where they differ cause an
 * insert or a delete. For recreation, the arrays and the listener's tag go into the saved bundle,
 * and the listener is found again by that tag in the parent fragment manager.
 */
package com.zenlelio.app.a1.users;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.ArrayList;
import java.util.List;

public class EditPermissionsDialog extends DialogFragment {

    /**
     * Callback for the caller: permissions_edit_end runs only after OK has inserted or deleted at
     * least one row, and getTag is saved so the listener can be found again after recreation.
     */
    public interface PermissionsEditEndListener {
        void permissions_edit_end();
        String getTag();
    }

    private static final String TAG = "EditPermissionsDialog";

    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_LISTENER_TAG = "listener_tag";
    private static final String ARG_NAMES = "names";
    private static final String ARG_IDS = "ids";
    private static final String ARG_CHECKED = "checked";
    private static final String ARG_CHECKED_NEW = "checked_new";

    private PermissionsEditEndListener listener;
    private long mandant_id;
    private long user_id;
    private String[] names;
    private long[] ids;
    /**
     * Permission state as loaded from the provider; clicks never change it, so it is the baseline
     * that OK compares against.
     */
    private boolean[] checked;
    /**
     * Passed to setMultiChoiceItems as the initial ticks and updated by the click listener, so it
     * always mirrors what is ticked on screen.
     */
    private boolean[] checked_new;

    /**
     * The values are kept only in fields, so after recreation they come from the bundle written in
     * onSaveInstanceState, not from this factory.
     */
    public static EditPermissionsDialog newInstance(long mandant_id, long user_id, PermissionsEditEndListener listener) {
        EditPermissionsDialog dialog = new EditPermissionsDialog();

        dialog.mandant_id = mandant_id;
        dialog.user_id = user_id;
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putLong(ARG_USER_ID, user_id);
        // listener must be non-null here, and it is stored by tag, so it must be a fragment that
        // the parent fragment manager can find under that tag.
        outState.putString(ARG_LISTENER_TAG, listener.getTag());
        outState.putStringArray(ARG_NAMES, names);
        outState.putLongArray(ARG_IDS, ids);
        outState.putBooleanArray(ARG_CHECKED, checked);
        outState.putBooleanArray(ARG_CHECKED_NEW, checked_new);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A null or empty bundle takes the loading path, which queries the provider with the
        // mandant_id and user_id set by newInstance.
        if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            user_id = savedInstanceState.getLong(ARG_USER_ID);
            // findFragmentByTag returns null if no fragment has the saved tag, and the cast fails
            // if that fragment does not implement the interface.
            listener = (PermissionsEditEndListener) getParentFragmentManager().findFragmentByTag(savedInstanceState.getString(ARG_LISTENER_TAG));

            names = savedInstanceState.getStringArray(ARG_NAMES);
            ids = savedInstanceState.getLongArray(ARG_IDS);
            checked = savedInstanceState.getBooleanArray(ARG_CHECKED);
            checked_new = savedInstanceState.getBooleanArray(ARG_CHECKED_NEW);
        } else {
            String[] user_locks_permissions_columns = new String[] {
                    "lock_id",
            };
            Uri user_locks_permissions_uri = UriCon.getUserLocksPermissionsUri(mandant_id, user_id);
            ContentResolver resolver = requireContext().getContentResolver();
            // Only the lock_id column is read; the list is used just for membership tests below.
            Cursor user_locks_permissions_cursor = resolver.query(user_locks_permissions_uri, user_locks_permissions_columns, null, null, "lock_id");
            List<Long> user_locks_permissions = new ArrayList<>();
            if ((user_locks_permissions_cursor != null) && user_locks_permissions_cursor.moveToFirst()) {
                do {
                    long lock_id = user_locks_permissions_cursor.getLong(user_locks_permissions_cursor.getColumnIndexOrThrow("lock_id"));
                    user_locks_permissions.add(lock_id);
                } while (user_locks_permissions_cursor.moveToNext());
            }
            if ((user_locks_permissions_cursor != null) && !user_locks_permissions_cursor.isClosed()) {
                user_locks_permissions_cursor.close();
            }

            String[] locks_columns = new String[] {
                    "_id",
                    "name",
            };
            Uri locks_uri = UriCon.getLocksUri(mandant_id, 0);
            Context context = requireActivity();
            resolver = context.getContentResolver();
            Cursor locks_cursor = resolver.query(locks_uri, locks_columns, null, null, "name");
            if ((locks_cursor != null) && locks_cursor.moveToFirst()) {
                int idx = 0;
                // Arrays are sized to the row count, so idx is also the item position in the
                // dialog and the which value passed to the click listener.
                names = new String[locks_cursor.getCount()];
                ids = new long[names.length];
                checked = new boolean[names.length];
                checked_new = new boolean[names.length];
                do {
                    names[idx] = locks_cursor.getString(locks_cursor.getColumnIndexOrThrow("name"));
                    long lock_id = locks_cursor.getLong(locks_cursor.getColumnIndexOrThrow("_id"));
                    ids[idx] = lock_id;
                    // contains compares boxed Long values by equals. Example: the user holds locks
                    // 3 and 7, and the locks query returns ids 7, 2, 3 sorted by name, giving
                    // checked = [true, false, true].
                    if (user_locks_permissions.contains(lock_id)) {
                        checked[idx] = true;
                        checked_new[idx] = true;
                    } else {
                        checked[idx] = false;
                        checked_new[idx] = false;
                    }
                    idx++;
                } while (locks_cursor.moveToNext());
            } else {
                // With no locks, or a null cursor, the arrays are empty, so the dialog lists
                // nothing and OK writes nothing.
                names = new String[0];
                ids = new long[0];
                checked = new boolean[0];
                checked_new = new boolean[0];
            }
            if ((locks_cursor != null) && !locks_cursor.isClosed()) {
                locks_cursor.close();
            }
        }
        AlertDialog.Builder locks_builder = new AlertDialog.Builder(requireContext());
        locks_builder.setTitle(R.string.locks_label_text).
                setMultiChoiceItems(names, checked_new,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checked_new[which] = isChecked;
                            }
                        }).
                setPositiveButton(R.string.ok_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                boolean modified = false;
                                // Example: checked = [true, false] and checked_new = [false, true]
                                // delete the permission for ids[0], insert one for ids[1], and set
                                // modified.
                                for (int idx = 0; idx < checked.length; idx++) {
                                    if (checked[idx] != checked_new[idx]) {
                                        if (checked_new[idx]) {        // insert new permission in db
                                            ContentValues values = new ContentValues();
                                            values.put("user_id", user_id);
                                            values.put("lock_id", ids[idx]);
                                            Uri locks_permisssions_uri = UriCon.getUserLocksPermissionsUri(mandant_id, user_id);
                                            Uri permissions_uri = requireContext().getContentResolver().insert(locks_permisssions_uri, values);
                                            Log.d(TAG, "Uri=" + (permissions_uri != null ? permissions_uri.toString() : null) + " inserted.");
                                        } else {    // delete permission in db
                                            Uri locks_permissions_uri = UriCon.getUserLocksPermissionsUri(mandant_id, user_id);
                                            // Removes only the row for this lock under the user's
                                            // permissions URI, matched by lock_id.
                                            int num_deleted = requireContext().getContentResolver().delete(locks_permissions_uri, "lock_id" + "=?", new String[]{String.valueOf(ids[idx])});
                                            Log.d(TAG, "Uri=" + locks_permissions_uri.toString() + " deleted rows=" + num_deleted);
                                        }
                                        modified = true;
                                    }
                                }
                                // When nothing changed, the listener is not called; a null
                                // listener would throw here.
                                if (modified) {
                                    listener.permissions_edit_end();
                                }
                            }
                        }).
                setNegativeButton(R.string.cancel_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

        return locks_builder.create();
    }
}
