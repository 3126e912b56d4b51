/*
 * Shows a dialog listing the users who have a row in the permissions table for one lock within one
 * mandant. onCreateDialog first runs a synchronous query to check whether any such user exists. If
 * one does, it starts loader 0 and attaches a UsersCursorAdapter that has no cursor yet; if none
 * does, it shows a plain message. When the load finishes, the callbacks collect the ids of
 * phablets flagged need_update=1, give that list to the adapter and swap in the loaded cursor. The
 * ids and the lock name are kept in fields and carried across recreation through the saved-state
 * bundle.
 */
package com.zenlelio.app.a1.locks;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.users.UsersCursorAdapter;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.ArrayList;

public class AssignedUsersDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private long mandant_id, lock_id;
    private String lock_name;
    private UsersCursorAdapter users;

    private static final String TAG = "AssignedUsersDialog";
    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_LOCK_ID = "lock_id";
    private static final String ARG_LOCK_NAME = "lock_name";

    public AssignedUsersDialog() {
        super();
    }

    /**
     * The values are set on fields rather than in the fragment arguments, so after the system
     * recreates the fragment they come back only from the bundle written by onSaveInstanceState.
     */
    public static AssignedUsersDialog newInstance(long mandant_id, long lock_id, String lock_name) {

        AssignedUsersDialog fragment = new AssignedUsersDialog();
        fragment.mandant_id = mandant_id;
        fragment.lock_id = lock_id;
        fragment.lock_name = lock_name;

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d(TAG, "onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // The fields are restored before the title and the queries below read them.
        if (savedInstanceState != null) {
            mandant_id = savedInstanceState.getLong(ARG_MANDANT_ID);
            lock_id = savedInstanceState.getLong(ARG_LOCK_ID);
            lock_name = savedInstanceState.getString(ARG_LOCK_NAME);
        }

        builder.setPositiveButton(R.string.ok_button_text, null);
        builder.setTitle(String.format(getString(R.string.assigned_users_dialog_title), lock_name));

        final String[] FROM = {"_id"};

        Uri uri = UriCon.getUsersUri(mandant_id, 0L);
        Cursor cursor = requireActivity().getContentResolver().query(uri, FROM,
                "_id IN (SELECT user_id FROM permissions WHERE lock_id=?)",
                new String[] {String.valueOf(lock_id)}, null);

        // This query only tests for existence: it projects just _id and closes the cursor right
        // after counting. A null cursor counts as no users.
        boolean has_user = cursor != null && cursor.getCount()>0;

        if (cursor != null && !cursor.isClosed()) cursor.close();

        if (has_user) {

            final String[] TO_USERS = {"name", "forename"};
            final int[] VIEW_IDS_USERS = {R.id.fragment_users_row_user_name,
                    R.id.fragment_users_row_user_forename};

            // If loader 0 already exists, for example after recreation, restartLoader throws away
            // its old data and queries again with this fragment as the callbacks. Otherwise
            // initLoader creates the loader.
            Loader<Cursor> users_loader = LoaderManager.getInstance(this).getLoader(0);

            if (users_loader == null) {
                LoaderManager.getInstance(this).initLoader(0, null, this);
            }
            else {
                LoaderManager.getInstance(this).restartLoader(0, null, this);
            }

            // The adapter starts with a null cursor, so the list stays empty until onLoadFinished
            // swaps in the loaded rows.
            users = new UsersCursorAdapter(getActivity(), R.layout.fragment_users_row,
                    null, TO_USERS, VIEW_IDS_USERS, 0);

            builder.setAdapter(users, null);

        }
        else {
            builder.setMessage("Keine Zugewiesen.");
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");

        outState.putLong(ARG_MANDANT_ID, mandant_id);
        outState.putLong(ARG_LOCK_ID, lock_id);
        outState.putString(ARG_LOCK_NAME, lock_name);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Log.d(TAG, "onCreateLoader()");

        final String[] FROM = {"_id", "name", "forename", "medium_type", "medium_id"};

        Uri uri = UriCon.getUsersUri(mandant_id, 0L);

        // The loader uses the same permissions filter as the existence check, with a wider
        // projection, and sorts case-insensitively by name and then by forename.
        return new CursorLoader(requireContext(), uri, FROM,
                "_id IN (SELECT user_id FROM permissions WHERE lock_id=?)",
                new String[] {String.valueOf(lock_id)},
                "name COLLATE NOCASE, forename COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        Log.d(TAG, "onLoadFinished()");

        Uri uri = UriCon.getPhabletsUri(mandant_id);
        ArrayList<Long> phablets = new ArrayList<>();

        final String[] PROJ = new String[]{"_id"};
        final String WHERE = "need_update=1";
        final String ORDER = "_id";

        // Collects the _id values of phablets whose need_update column is 1, in ascending _id
        // order. A null cursor leaves the list empty.
        Cursor upd_cursor = requireContext().getContentResolver().query(uri, PROJ, WHERE, null, ORDER);

        if(upd_cursor != null) {
            if(upd_cursor.moveToFirst()) {
                do {
                    int index_id = upd_cursor.getColumnIndexOrThrow("_id");
                    long id = upd_cursor.getLong(index_id);
                    phablets.add(id);
                } while (upd_cursor.moveToNext());
            }
            if(!upd_cursor.isClosed()) upd_cursor.close();
        }

        // The list is handed over before the cursor swap, so the rows bound from the new cursor
        // already see the current phablet ids.
        users.set_phablets(phablets);

        // swapCursor returns the cursor it replaces, and that cursor is closed here if it is still
        // open.
        Cursor old_cursor = users.swapCursor(cursor);
        if (old_cursor != null && !old_cursor.isClosed()) old_cursor.close();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        Log.d(TAG, "onLoaderReset()");

        // Detaches the loader's cursor from the adapter, leaving the list empty, and closes the
        // cursor that was replaced.
        Cursor old_cursor = users.swapCursor(null);
        if (old_cursor != null && !old_cursor.isClosed()) old_cursor.close();
    }
}
