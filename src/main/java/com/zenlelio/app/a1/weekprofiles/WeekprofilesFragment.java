/*
 * Shows the week profiles of one mandant in a list, loaded from a content provider through a
 * CursorLoader and sorted by name without regard to case. A floating button opens
 * EditWeekprofileDialog for a new profile, allowing at most 10 rows. A long press starts a
 * multi-choice action mode that can edit one selected profile or delete all selected ones after
 * confirmation. The dialog reports back through onDialogNewWpOkClick and onDialogEditWpOkClick,
 * which trim and check the name with name_ok and then insert or update through the
 * ContentResolver. A rejected name shows an alert whose OK button reopens the dialog with the
 * rejected text, so the user can correct it.
 */
package com.zenlelio.app.a1.weekprofiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zenlelio.app.a1.CheckableCursorAdapter;
import com.zenlelio.app.a1.OnFragmentInteractionListener;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.Objects;

public class WeekprofilesFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, EditWeekprofileDialog.DialogButtonListener {

    private static final String TAG = "WeekprofilesFragment";
    private static final String ARG_MANDANT_ID = "mandant_id";
    /**
     * Read from the arguments in onCreate and stays 0 when there are none. Every provider URI in
     * this class is built from it, so it selects whose profiles are listed, inserted, updated and
     * deleted.
     */
    private long mandant_id;
    /**
     * The host activity, set in onAttach and cleared in onDetach. Item clicks go through it to
     * open a profile.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in fillData with no cursor. Its cursor is set by onLoadFinished and removed by
     * onLoaderReset, and the action mode switches it between checkable and plain rows.
     */
    private CheckableCursorAdapter weekprofiles;
    private ListView listView;
    /**
     * Set while the selection mode is open, so that onDetach can close it.
     */
    private ActionMode action_mode;

    public WeekprofilesFragment() {
        Log.d(TAG, "constructor()");
    }

    @SuppressWarnings("unused")
    public static WeekprofilesFragment newInstance(long mandant_id) {
        Log.d(TAG, "constructor(long mandant_id=" + mandant_id + ")");
        WeekprofilesFragment fragment = new WeekprofilesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MANDANT_ID, mandant_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mandant_id = getArguments().getLong(ARG_MANDANT_ID);
            Log.d(TAG, "onCreate() mandant_id=" + mandant_id);
        }
        else {
            Log.d(TAG, "onCreate() getArguments() == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.fragment_weekprofiles, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(Context context)");
        try {
            mListener = (OnFragmentInteractionListener) requireActivity();
            // Tells the activity which title to show for this screen.
            mListener.onFragmentInteraction(R.string.nav_weekprofiles_title);
        } catch (ClassCastException e) {
            // Rethrown with the activity's name, so a host without the interface fails with a
            // clear message on attach.
            throw new ClassCastException(requireActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Closes an open selection mode so it does not outlive the host it was started in.
        if (action_mode != null) {
            action_mode.finish();
            action_mode = null;
        }
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // Must run before the listeners below, because the action mode callbacks use the adapter
        // that fillData creates.
        fillData();
        // The button belongs to the activity layout, not to this fragment's view.
        FloatingActionButton fab = (FloatingActionButton) requireActivity().findViewById(R.id.fab_weekprofiles);
        fab.setOnClickListener((clicked_view)
                -> {
            // The list count is the number of loaded rows. With 10 or more, only a message is
            // shown and no dialog opens.
            if (getListView().getCount() >= 10) {
                Snackbar.make(clicked_view, String.format(getText(R.string.max_amount_of_wp_reached_message).toString(), 10), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
            else {
                // Id 0 with no names marks a new profile. onWrongNameInput uses the same rule,
                // treating only an id above 0 as an edit.
                EditWeekprofileDialog.newInstance(0, null, null, this)
                        .show(getParentFragmentManager(), "new_weekprofile");
            }
        });

        listView = getListView();
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            Log.d(TAG, "onItemClick() parent=" + parent + " view=" + view1 + " position=" + position + " id=" + id);
            // For a cursor-backed adapter the item is the cursor moved to the clicked row. Its
            // name is read so the activity gets both the row id and the display name.
            Cursor weekprofile_cursor = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(position);
            mListener.viewWeekProfile(id, weekprofile_cursor.getString(weekprofile_cursor.getColumnIndexOrThrow("name")));
        });
        // Modal multiple choice starts the action mode below on a long press, and the list tracks
        // the checked rows itself.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    Log.d(TAG, "MultiChoiceModeListener.onItemCheckedStateChanged()");
                    if (listView.getCheckedItemCount() == 0) {
                        mode.setSubtitle("");
                    }
                    else {
                        mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    Log.d(TAG, "MultiChoiceModeListener.onCreateActionMode()");
                    mode.getMenuInflater().inflate(R.menu.wp_actions_menu, menu);
                    // Hidden so no new profile can be added during a selection.
                    // onDestroyActionMode shows it again.
                    fab.hide();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    Log.d(TAG, "MultiChoiceModeListener.onDestroyActionMode()");
                    // Returns the rows to their normal look and forgets the mode, which onDetach
                    // would otherwise try to finish.
                    weekprofiles.setCheckable(false);
                    action_mode = null;
                    fab.show();
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    Log.d(TAG, "MultiChoiceModeListener.onPrepareActionMode()");
                    // Row checkboxes appear only while a mode exists. Keeping the mode lets
                    // onDetach close it.
                    weekprofiles.setCheckable(true);
                    action_mode = mode;
                    mode.setTitle(R.string.nav_weekprofiles_title);
                    if (listView.getCheckedItemCount() == 0) {
                        mode.setSubtitle("");
                    }
                    else {
                        mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                    }
                    return true;
                }
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked()");
                        int itemId = item.getItemId();
                         if (itemId == R.id.weekprofiles_action_delete) {
                            delete();
                            return true;
                        }
                        else if (itemId == R.id.weekprofiles_action_edit) {
                            edit();
                            return true;
                        }
                        else {
                            return false;
                        }
                }


                // Works only with exactly one checked row. None does nothing, and more than one
                // shows a message instead of opening a dialog.
                private void edit() {
                    Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit");
                    if (listView.getCheckedItemCount() == 0) {
                        return;
                    }
                    if (listView.getCheckedItemCount() > 1) {
                        Snackbar.make(getListView(), R.string.multiple_items_wrong_for_edit_short_message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;
                    }
                    // Finds the first checked position. Because exactly one row is checked here,
                    // the loop always sets it, and -1 cannot reach getItem.
                    int position = -1;
                    for (int i = 0; i < listView.getCount(); i++) {
                        if (listView.isItemChecked(i)) {
                            position = i;
                            break;
                        }
                    }
                    Cursor weekprofile_cursor = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(position);
                    // The current name is passed as both the new and the old name.
                    // onDialogEditWpOkClick can then see an unchanged name and skip the update.
                    EditWeekprofileDialog.newInstance(
                            weekprofile_cursor.getLong(weekprofile_cursor.getColumnIndexOrThrow("_id")),
                            weekprofile_cursor.getString(weekprofile_cursor.getColumnIndexOrThrow("name")),
                            weekprofile_cursor.getString(weekprofile_cursor.getColumnIndexOrThrow("name")),
                            WeekprofilesFragment.this).show(getParentFragmentManager(), "edit_weekprofile");
                    Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit end");
                }

                private void delete() {
                    Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().delete");
                    // Nothing is deleted until the user confirms. Cancel just closes the dialog
                    // and keeps the selection.
                    if (listView.getCheckedItemCount() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage(R.string.delete_items_confirmation_message).setTitle(R.string.confirmation_title);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
                            delete_selected_wps();
                        });
                        builder.setNegativeButton(R.string.cancel_button_text, null);
                        builder.create().show();
                    }
                }
            }
        );
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick()");
        super.onListItemClick(l, v, position, id);
    }

    private void fillData() {
        Log.d(TAG, "fillData()");
        String[] from_columns = new String[]{"name"};
        int[] to_views = new int[]{R.id.wprow_wp_name};

        // Loader id 0 is reused when the view is rebuilt while the loader still exists. Restarting
        // it forces a fresh query for the new adapter, while a first call starts one.
        Loader loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
        else {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
        // Starts with no cursor and flag 0. Rows appear only when onLoadFinished swaps in the
        // loaded cursor.
        weekprofiles = new CheckableCursorAdapter(getActivity(), R.layout.fragment_weekprofiles_row, null, from_columns, to_views, 0);
        setListAdapter(weekprofiles);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader()");
        String[] projection = {"_id", "name"};
        // Id 0 in the URI addresses all profiles of the mandant rather than one row. Only _id and
        // name are fetched, and the adapter needs _id for the checked item ids.
        return new CursorLoader(requireContext(), UriCon.getWeekProfilesUri(mandant_id, 0), projection, null, null,
                "name COLLATE NOCASE");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished()");
        // The previous cursor handed back by the swap is closed here unless it is already closed.
        // Otherwise each reload would leave the old cursor open.
        Cursor oldCursor = weekprofiles.swapCursor(cursor);
        if (oldCursor != null) {
            if (!oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset()");
        // Drops the loader's cursor from the adapter when the loader's data becomes invalid,
        // closing the one it held.
        Cursor oldCursor = weekprofiles.swapCursor(null);
        if (oldCursor != null) {
            if (!oldCursor.isClosed()) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onDialogNewWpOkClick(String wp_name) {
        Log.d(TAG, "onDialogNewWpOkClick(String wp_name) wp_name=" + wp_name);
        // Trimmed before the checks and before storing, so input such as "  Work " is checked and
        // saved as "Work".
        wp_name = wp_name.trim();
        // do not allow same name once more
        if (!name_ok(0, wp_name, "")) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mandant_id", mandant_id);
        values.put("name", wp_name);
        // Inserts into the collection URI of this mandant. The returned URI is only logged, and a
        // null result is not handled further.
        Uri uri = requireContext().getContentResolver().insert(UriCon.getWeekProfilesUri(mandant_id, 0), values);
        Log.d(TAG, "Uri=" + (uri == null ? "null" : uri.toString()));
    }

    @Override
    public void onDialogEditWpOkClick(long wp_id, String wp_name, String old_wp_name) {
        Log.d(TAG, "onDialogEditWpOkClick(int position, String wp_name) wp_id=" + wp_id + " old_wp_name=" + old_wp_name + " wp_name=" + wp_name);
        wp_name = wp_name.trim();
        // Compared after trimming, so changing "Work" to "Work " stops here with no update.
        // Without this check, the duplicate query in name_ok would find the profile itself and
        // reject an unchanged name.
        if (old_wp_name.equals(wp_name)) {
            return;
        }
        // do not allow same name once more
        if (!name_ok(wp_id, wp_name, old_wp_name)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", wp_name);
        // A nonzero id in the URI limits the update to that one profile.
        Uri uri = UriCon.getWeekProfilesUri(mandant_id, wp_id);
        int rows_updated = requireContext().getContentResolver().update(uri, values, null, null);
        Log.d(TAG, "Uri=" + uri.toString() + " updated rows=" + rows_updated);
    }

    private void delete_selected_wps() {
        // The checked ids come from the adapter's _id column. Each profile is deleted with its own
        // URI, and the row counts are only logged.
        for (long id : listView.getCheckedItemIds()) {
                Uri uri = UriCon.getWeekProfilesUri(mandant_id, id);
                int rows_deleted = requireContext().getContentResolver().delete(uri, null, null);
                Log.d(TAG, "deleted items=" + rows_deleted);
        }
    }

    /**
     * Runs its checks in order: empty, longer than 120 characters, containing the export
     * separator, and already used by a profile of this mandant. At the first failure it shows
     * onWrongNameInput and returns false.
     */
    private boolean name_ok(long wp_id, String wp_name, String old_wp_name) {
        if (wp_name.isEmpty()) {
            onWrongNameInput(getString(R.string.name_is_empty_message), wp_id, wp_name, old_wp_name);
            return false;
        }
        if (wp_name.length() > 120) {
            // String length counts UTF-16 units, so a 121-character name is rejected and a
            // 120-character one passes.
            onWrongNameInput(String.format(getString(R.string.name_is_to_long_message), 120), wp_id, wp_name, old_wp_name);
            return false;
        }
        // The separator text comes from resources and is also shown in the message, so the user
        // sees which sign is not allowed.
        if (wp_name.contains(getString(R.string.export_separator))) {
            onWrongNameInput(String.format(getString(R.string.name_contains_vorbidden_sign), getString(R.string.export_separator)), wp_id, wp_name, old_wp_name);
            return false;
        }
        String[] projection = {"_id"};
        String where_clause = "name=?";
        String[] where_params = new String[]{wp_name};
        Uri uri = UriCon.getWeekProfilesUri(mandant_id, 0);
        // Checks the name against every profile of this mandant, including the one being edited.
        // That is why the unchanged-name case returns before this call.
        Cursor cursor = requireContext().getContentResolver().query(uri, projection, where_clause, where_params, null);
        // A null cursor counts as no match, so the name is accepted.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                onWrongNameInput(getString(R.string.name_already_exists_message), wp_id, wp_name, old_wp_name);
                cursor.close();
                return false;
            }
        }
        // Closes the cursor on the accepting path. The rejecting path closes it before returning.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * The OK button builds a new dialog with the rejected name and the old name, so the user edits
     * the text instead of starting again. The fragment tag depends on whether wp_id marks an
     * existing profile.
     */
    private void onWrongNameInput(String message, long wp_id, String wp_name, String old_wp_name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(message).setTitle(R.string.wrong_input_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
            EditWeekprofileDialog edit_wp_dialog = EditWeekprofileDialog.newInstance(wp_id, wp_name, old_wp_name, WeekprofilesFragment.this);
            if (wp_id > 0) {
                edit_wp_dialog.show(getParentFragmentManager(), "edit_weekprofile");
            }
            else {
                edit_wp_dialog.show(getParentFragmentManager(), "new_weekprofile");
            }
        });
        builder.create().show();
    }

}
