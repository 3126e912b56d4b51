/*
 * Lists the day profiles of one mandant_id, sorted by name without regard to case, and lets the
 * user add, rename, delete or open them. Loader 0 queries the content provider and swaps each
 * cursor into a CheckableCursorAdapter. The floating button opens EditDayprofileDialog for a new
 * profile, but only while there are fewer than five rows. A modal multi-choice action mode offers
 * edit and delete, and a tap on a row passes its id and name to the hosting activity. The dialog's
 * OK callbacks trim the name, check it with name_ok and write through the ContentResolver. When a
 * name is rejected, an alert reopens the dialog with the text the user entered.
 */
package com.zenlelio.app.a1.dayprofiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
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

public class DayprofilesFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, EditDayprofileDialog.DialogButtonListener{

    private static final String TAG = DayprofilesFragment.class.getSimpleName();
    /**
     * This is the host activity cast in onAttach; it is cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * It is set in onPrepareActionMode and cleared in onDestroyActionMode, and onDetach finishes
     * it if it is still open.
     */
    private ActionMode action_mode;
    private ListView listView;
    /**
     * It is created in fillData with no cursor; onLoadFinished and onLoaderReset swap cursors into
     * it.
     */
    private CheckableCursorAdapter dayprofiles;
    /**
     * This scopes every provider URI and is written into inserted and updated rows; it stays 0
     * when the fragment has no arguments.
     */
    private long mandant_id;

    private static final String ARG_MANDANT_ID = "mandant_id";

    public DayprofilesFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it again.
     */
    public static DayprofilesFragment newInstance(long mandant_id) {
        Log.d(TAG, "constructor(long mandant_id=" + mandant_id + ")");
        DayprofilesFragment fragment = new DayprofilesFragment();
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
        } else {
            Log.d(TAG, "onCreate() getArguments() == null");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dayprofiles, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(Context context)");

        try {
            // The activity must implement OnFragmentInteractionListener. It is also told to show
            // the day-profiles title, and a failed cast is rethrown with a clearer message.
            mListener = (OnFragmentInteractionListener) requireActivity();
            mListener.onFragmentInteraction(R.string.nav_dayprofiles_title);
        } catch (ClassCastException e) {
            throw new ClassCastException(requireActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Finishing an open action mode keeps the contextual bar from staying up after the
        // fragment leaves its activity.
        if (action_mode != null) {
            action_mode.finish();
            action_mode = null;
        }
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // fillData creates the adapter that the action-mode callbacks below use through
        // dayprofiles, so it has to run before any of them can fire.
        fillData();
        // The button is looked up in the activity's layout, not in this fragment's view.
        FloatingActionButton fab = requireActivity().findViewById(R.id.fab_dayprofiles);
        fab.setOnClickListener(view1 -> {
            // The limit of five profiles is checked against the rows currently shown, and the same
            // 5 is formatted into the message.
            if (getListView().getCount() >= 5) {
                Snackbar.make(view1,
                        String.format(getText(R.string.max_amount_of_dp_reached_message).toString(),
                                5),
                        Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
            else {
                // An id of 0 with null names opens the dialog for a new profile; its OK then comes
                // back through onDialogNewDpOkClick.
                DialogFragment dialog = EditDayprofileDialog.newInstance(0, null,
                        null, this);
                dialog.show(getParentFragmentManager(), "new_dayprofile");
            }
        });

        getListView().setOnItemClickListener((adapterView, view12, position, id) -> {
            Log.d(TAG, "onItemClick() parent=" + adapterView + " view=" + view12 + " " +
                    "position=" + position + " id=" + id);
            // For a cursor adapter, getItem moves the cursor to the tapped position, so the name
            // read here belongs to the same row as id.
            Cursor c = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(position);
            mListener.viewDayProfile(id, c.getString(
                    c.getColumnIndexOrThrow("name")));
        });

        listView = getListView();
        // In this mode a long press starts the action mode below, which handles the checked rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            public void onItemCheckedStateChanged(@NonNull ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Update the subtitle in the CAB when items are selected/de-selected
                Log.d(TAG, "MultiChoiceModeListener.onItemCheckedStateChanged()");
                // The subtitle shows how many items are checked and is empty when none are.
                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                }
                else {
                    mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }

            }

            public boolean onActionItemClicked(@NonNull ActionMode mode, @NonNull MenuItem item) {
                // Respond to clicks on the actions in the CAB
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked()");

                int item_id = item.getItemId();
                if (item_id == R.id.dp_action_delete) {
                    deleteCheckedItems();
                    return true;
                }
                else if (item_id == R.id.dp_action_edit) {
                    editCheckedItem();
                    return true;
                }
                else
                    return false;
            }

            private void editCheckedItem() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit");
                // Editing needs exactly one checked row; with more than one only a hint is shown.
                if (listView.getCheckedItemCount() == 0)
                    return;

                if (listView.getCheckedItemCount() > 1) {
                    Snackbar.make(getListView(),
                            R.string.multiple_items_wrong_for_edit_short_message,
                            Snackbar.LENGTH_LONG).setAction("Action",null).show();
                }
                else {
                    int position = -1;
                    // The single checked row's position is found by scanning from the top until
                    // the first checked item.
                    for (int i = 0; i < listView.getCount(); i++) {
                        if (listView.isItemChecked(i)) {
                            position = i;
                            break;
                        }
                    }

                    Cursor c = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(position);
                    long dp_id = c.getLong(c.getColumnIndexOrThrow("_id"));

                    // The current name is passed both as the text to edit and as the old name, so
                    // onDialogEditDpOkClick can tell whether anything changed.
                    EditDayprofileDialog dialog = EditDayprofileDialog.newInstance(dp_id,
                            c.getString(c.getColumnIndexOrThrow("name")),
                            c.getString(c.getColumnIndexOrThrow("name")),
                            DayprofilesFragment.this);
                    dialog.show(getParentFragmentManager(), "edit_dayprofile");
                    Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit end");
                }
            }

            private void deleteCheckedItems() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().delete");

                // Nothing is deleted until the user confirms; Cancel just closes the alert.
                if (listView.getCheckedItemCount() > 0) {
                    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(requireContext());
                    dialog_builder
                            .setMessage(R.string.delete_items_confirmation_message)
                            .setTitle(R.string.confirmation_title);
                    dialog_builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    dialog_builder.setPositiveButton(R.string.ok_button_text,
                            (dialog, which) -> delete_selected_dps());
                    dialog_builder.setNegativeButton(R.string.cancel_button_text, null);
                    AlertDialog dialog = dialog_builder.create();
                    dialog.show();
                }
            }

            public boolean onCreateActionMode(ActionMode mode, @NonNull Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onCreateActionMode()");
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.dp_actions_menu, menu);
                // The add button is hidden while the contextual bar is open and shown again in
                // onDestroyActionMode.
                fab.hide();
                return true;
            }

            // Called when the user exits the action mode
            public void onDestroyActionMode(ActionMode mode) {
                Log.d(TAG, "MultiChoiceModeListener.onDestroyActionMode()");
                // Leaving the action mode switches the adapter back out of its checkable display
                // and forgets the stored mode.
                dayprofiles.setCheckable(false);
                action_mode = null;
                fab.show();
            }

            @Override
            public boolean onPrepareActionMode(@NonNull ActionMode mode, @NonNull Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onPrepareActionMode()");
                // The adapter is switched to checkable display and the mode is kept, so onDetach
                // can finish it.
                dayprofiles.setCheckable(true);
                action_mode = mode;
                mode.setTitle(R.string.nav_dayprofiles_title);

                if (listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                }
                else {
                    mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }
                return true;
            }
        });
    }


    private void fillData() {
        Log.d(TAG, "fillData()");

        String[] from = new String[]{"name"};
        int[] to = new int[]{R.id.dp_row_dp_name};

        // On the first view, loader 0 is created; when the view is created again with the loader
        // still there, it is restarted so a fresh query runs.
        if (LoaderManager.getInstance(this).getLoader(0) == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
        else {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }

        // The adapter starts with a null cursor and shows rows only once onLoadFinished swaps the
        // data in.
        dayprofiles = new CheckableCursorAdapter(getActivity(),
                R.layout.fragment_dayprofiles_row,
                null,
                from, to, 0);
        setListAdapter(dayprofiles);
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader()");

        String[] projection = { "_id",
                                "name" };
        // Profile id 0 in the URI addresses the whole list for this mandant, with no selection and
        // sorted by name ignoring case.
        CursorLoader cursorLoader = new CursorLoader(requireContext(),
                UriCon.getDaysProfilesUri(mandant_id, 0), projection, null,
                null, "name" + " COLLATE NOCASE");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished()");
        // swapCursor hands back the previous cursor instead of closing it, so it is closed here.
        Cursor old_cursor = dayprofiles.swapCursor(data);
        if(old_cursor != null && !old_cursor.isClosed())
            old_cursor.close();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset()");
        // Dropping the cursor on reset keeps the adapter from holding data the loader is about to
        // release.
        Cursor old_cursor = dayprofiles.swapCursor(null);
        if(old_cursor != null && !old_cursor.isClosed())
            old_cursor.close();
    }

    @Override
    public void onDialogNewDpOkClick(String dp_name) {
        Log.d(TAG, "onDialogNewDpOkClick(String dp_name) dp_name=" + dp_name);

        // Surrounding spaces are removed before both checking and storing, so " Work " is saved as
        // "Work".
        String name = dp_name.trim();
        // A new profile is checked with id 0 and an empty old name, so a rejection reopens the
        // dialog in new mode.
        if (!name_ok(0, name, "")) return;


        ContentValues values = new ContentValues();
        // The row is inserted through the list URI of this mandant and carries the mandant_id as
        // well.
        values.put("mandant_id", mandant_id);
        values.put("name", name);

        Uri uri = requireContext().getContentResolver()
                .insert(UriCon.getDaysProfilesUri(mandant_id, 0), values);
        Log.d(TAG, "Uri=" + (uri == null ? "null" :uri.toString()));
    }

    @Override
    public void onDialogEditDpOkClick(long dp_id, String dp_name, String old_dp_name) {
        Log.d(TAG, "onDialogEditDpOkClick(long dp_id, String dp_name, String old_dp_name) " +
                "dp_id=" + dp_id + " dp_name=" + dp_name + " old_dp_name=" + old_dp_name);

        String name = dp_name.trim();
        // An unchanged name ends here. Without this return, the duplicate check in name_ok would
        // find the profile's own row and reject it.
        if (old_dp_name.equals(name))
            return;

        if (!name_ok(dp_id, name, old_dp_name))
            return;

        ContentValues values = new ContentValues();
        values.put("mandant_id", mandant_id);
        values.put("_id", dp_id);
        values.put("name", name);

        // The update targets the URI for this one profile id.
        Uri uri = UriCon.getDaysProfilesUri(mandant_id, dp_id);
        int rows = requireContext().getContentResolver().update(uri, values, null, null);
        Log.d(TAG, "Uri=" + uri.toString() + " updated rows=" + rows);
    }

    private void delete_selected_dps() {
        // getCheckedItemIds returns the adapter's row ids, that is, the _id column, and each id is
        // deleted through its own URI.
        for (long dp_id : listView.getCheckedItemIds()) {
            int deleted_items = requireContext().getContentResolver()
                    .delete(UriCon.getDaysProfilesUri(mandant_id, dp_id),
                            null, null);
            Log.d(TAG, "deleted items=" + deleted_items);
        }
    }


    private boolean name_ok(long dp_id, String dp_name, String old_dp_name) {
        // The checks run in a fixed order; the first one that fails shows its alert and returns
        // false.
        if (dp_name.isEmpty()) {
            onWrongNameInput(getString(R.string.name_is_empty_message),
                    dp_id, dp_name, old_dp_name);
            return false;
        }

        // The 120-character limit is also formatted into the error message.
        if (dp_name.length() > 120) {
            onWrongNameInput(String.format(getText(R.string.name_is_to_long_message).toString(),
                    120),
                    dp_id, dp_name, old_dp_name);
            return false;
        }

        // Names containing the export_separator resource string are rejected.
        if (dp_name.contains(getString(R.string.export_separator))) {
            onWrongNameInput(String.format(
                    getString(R.string.name_contains_vorbidden_sign),
                    getString(R.string.export_separator)),
                    dp_id, dp_name, old_dp_name);
            return false;
        }

        String[] projection = { "_id" };

        Uri uri = UriCon.getDaysProfilesUri(mandant_id, 0);
        // Any row of this mandant whose name equals the new one exactly counts as a duplicate, the
        // profile's own row included.
        Cursor c = requireContext().getContentResolver().query(uri, projection,
                "name" + "=?", new String[]{dp_name}, null);

        // A null cursor skips the duplicate check, so the name is accepted.
        if (c != null) {
            if (c.getCount() > 0) {
                onWrongNameInput(getString(R.string.name_already_exists_message),
                        dp_id, dp_name, old_dp_name);
                c.close();
                return false;
            }
            if (!c.isClosed())
                c.close();
        }

        return true;
    }


    /**
     * OK reopens EditDayprofileDialog with the rejected text and the same id and old name. A
     * positive id reopens it as an edit and 0 as a new profile.
     */
    private void onWrongNameInput(String error_message,
                                  long dp_id, String dp_name, String old_dp_name) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(requireContext());
        dialog_builder
                .setMessage(error_message)
                .setTitle(R.string.wrong_input_title);

        dialog_builder.setIconAttribute(android.R.attr.alertDialogIcon);
        dialog_builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
            EditDayprofileDialog new_dialog = EditDayprofileDialog.newInstance(dp_id,
                    dp_name, old_dp_name, this);
            if (dp_id > 0)
                new_dialog.show(getParentFragmentManager(), "edit_dayprofile");
            else
                new_dialog.show(getParentFragmentManager(), "new_dayprofile");
        });

        AlertDialog dialog = dialog_builder.create();
        dialog.show();
    }
}
