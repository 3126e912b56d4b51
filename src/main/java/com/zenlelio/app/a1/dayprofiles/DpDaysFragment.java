package com.zenlelio.app.a1.dayprofiles;

import android.content.ContentValues;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.util.Objects;

/**
 * A simple {@link ListFragment} subclass.
 */
public class DpDaysFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        EditDpDateDialog.DialogButtonListener {

    private final static String TAG = "DpDaysFragment";

    private long mDp_ID;
    private static final String ARG_DP_ID = "dp_id";
    private String mDp_name;
    private static final String ARG_DP_NAME = "dp_name";
    private long mandant_id;
    private static final String ARG_MANDANT_ID = "mandant_id";

    private DpDaysCursorAdapter dp_days;

    private ActionMode action_mode;
    private ListView listView;

    public DpDaysFragment() {
        // Required empty public constructor
    }

    /**
     * The three values travel in the arguments bundle, so they survive the fragment being
     * recreated. Reading them back happens in onCreate.
     */
    public static DpDaysFragment newInstance(long mandant_id, long dp_id, String dp_name) {
        Log.d(TAG, "constructor(long dp_id=" + dp_id + " dp_name=\"" + dp_name + "\")");
        DpDaysFragment fragment = new DpDaysFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MANDANT_ID, mandant_id);
        args.putLong(ARG_DP_ID, dp_id);
        args.putString(ARG_DP_NAME, dp_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids keep their default 0 and the name stays null. The loader URI
        // is then built from mandant 0 and day profile 0.
        if (getArguments() != null) {
            mandant_id = getArguments().getLong(ARG_MANDANT_ID);
            mDp_ID = getArguments().getLong(ARG_DP_ID);
            mDp_name = getArguments().getString(ARG_DP_NAME);
            Log.d(TAG, "onCreate() dp_id=" + mDp_ID + " dp_name=\"" + mDp_name + "\"");
        } else {
            Log.d(TAG, "onCreate() getArguments() == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dp_days, container, false);
    }

    /**
     * Ending a running action mode here stops its callbacks from touching the adapter or FAB of a
     * fragment that is no longer attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (action_mode != null) {
            action_mode.finish();
            action_mode = null;
        }
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated()");

        //show title (dp name)
        ((TextView) requireActivity().findViewById(
                R.id.dp_title)).setText(mDp_name);

        fillData();

        FloatingActionButton fab = requireActivity().findViewById(R.id.fab_dp_days);

        // A new date is always opened with id 0 and no old values. That is how
        // onDialogNewDateOkClick and onWrongInput tell a new date from an edited one.
        fab.setOnClickListener(view2 -> {

            //Forbid more then max dates per dp
            if (getListView().getCount() >= 100) {
                Snackbar.make(
                        view2,
                        String.format(getText(R.string.max_amount_of_dates_per_dp_reached_message).toString(), 100),
                        Snackbar.LENGTH_LONG)
                        .setAction("Action", null)
                        .show();
                return;
            }

            EditDpDateDialog dialog = EditDpDateDialog.newInstance(0, null, null, null, null,
                    null, null, DpDaysFragment.this);
            dialog.show(getParentFragmentManager(), "new_dp_date");
        });

        listView = getListView();
        // In modal mode a long press starts the action mode below. Checked ids come from the
        // adapter's row ids, which delete_selected_dates relies on.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                Log.d(TAG, "MultiChoiceModeListener.onItemCheckedStateChanged()");

                if (listView.getCheckedItemCount() == 0) {
                    actionMode.setSubtitle("");
                } else {
                    actionMode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked()");

                int menu_item_id = menuItem.getItemId();
                if (menu_item_id == R.id.dp_days_action_delete) {
                    deleteCheckedItems();
                    return true;
                }
                if (menu_item_id == R.id.dp_days_action_edit) {
                    editCheckedItem();
                    return true;
                }

                return false;
            }

            private void editCheckedItem() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit");
                if (listView.getCheckedItemCount() == 0) {
                    return;
                }
                int checked_item_position = -1;
                // Editing works on exactly one row. With several rows checked a message is shown
                // and nothing opens.
                if (listView.getCheckedItemCount() > 1) {
                    Snackbar.make(
                            DpDaysFragment.this.getListView(),
                            R.string.multiple_items_wrong_for_edit_short_message,
                            Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                    return;
                }
                // The single checked position is found by a scan, because only a count is known
                // here.
                for (int i = 0; i < listView.getCount(); i++) {
                    if (listView.isItemChecked(i)) {
                        checked_item_position = i;
                        break;
                    }
                }
                Cursor cursor = (Cursor) Objects.requireNonNull(getListAdapter()).getItem(checked_item_position);

                // Each old value is passed twice, as both new and old. Until the user changes a
                // field, the edit callback sees matching values and can skip the update.
                EditDpDateDialog dialog = EditDpDateDialog.newInstance(
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                        , new DayProfileDate(cursor.getInt(cursor.getColumnIndexOrThrow("dp_date_from")))
                        , new DayProfileDate(cursor.getInt(cursor.getColumnIndexOrThrow("dp_date_from")))
                        , new DayProfileDate(cursor.getInt(cursor.getColumnIndexOrThrow("dp_date_to")))
                        , new DayProfileDate(cursor.getInt(cursor.getColumnIndexOrThrow("dp_date_to")))
                        , cursor.getString(cursor.getColumnIndexOrThrow("date_comment"))
                        , cursor.getString(cursor.getColumnIndexOrThrow("date_comment"))
                        , DpDaysFragment.this
                );
                dialog.show(getParentFragmentManager(), "edit_dp_date");
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().edit end");
            }

            private void deleteCheckedItems() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().delete");
                if (listView.getCheckedItemCount() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.delete_items_confirmation_message)
                            .setTitle(R.string.confirmation_title);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    // Deletion runs only after the user confirms. The checked ids are read when OK
                    // is pressed.
                    builder.setPositiveButton(R.string.ok_button_text, (dialogInterface, i) -> delete_selected_dates());
                    builder.setNegativeButton(R.string.cancel_button_text, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            /**
             * Called when action mode is first created. The menu supplied will be used to
             * generate action buttons for the action mode.
             *
             * @param actionMode ActionMode being created
             * @param menu       Menu used to populate action buttons
             * @return true if the action mode should be created, false if entering this
             * mode should be aborted.
             */
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onCreateActionMode()");
                actionMode.getMenuInflater().inflate(R.menu.dp_days_actions_menu, menu);
                // Rows show check state only while the action mode exists. onDestroyActionMode
                // turns this off again and shows the FAB.
                dp_days.setCheckable(true);
                action_mode = actionMode;
                actionMode.setTitle(R.string.title_activity_dp_days);

                // The FAB is hidden so no new date can be added while rows are selected.
                fab.hide();
                return true;
            }

            /**
             * Called when the action mode is about to be exited and destroyed.
             *
             * @param actionMode The current ActionMode
             */
            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                Log.d(TAG, "MultiChoiceModeListener.onDestroyActionMode()");
                dp_days.setCheckable(false);
                action_mode = null;
                fab.show();
            }

            /**
             * Called to refresh an action mode's action menu whenever it is invalidated.
             *
             * @param actionMode ActionMode being prepared
             * @param menu       Menu used to populate action buttons
             * @return true if the menu or action mode was updated, false otherwise.
             */
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onPrepareActionMode()");
                dp_days.setCheckable(true);
                action_mode = actionMode;
                // This title replaces the one set in onCreateActionMode each time the menu is
                // prepared.
                actionMode.setTitle(R.string.nav_dayprofiles_title);
                return true;
            }
        });
    }

    /**
     * Loads the dp date entries
     */
    private void fillData() {
        Log.d(TAG, "fillData()");

        // Fields from the database
        String[] from = new String[]{"date_comment"};
        // Fields on the UI to which we map
        int[] to = new int[]{R.id.date_comment};

        // On a second view creation loader 0 already exists, so it is restarted. The new adapter
        // then gets a fresh cursor through onLoadFinished.
        if (LoaderManager.getInstance(this).getLoader(0) == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }

        // The adapter starts with no cursor. Rows appear only after onLoadFinished swaps one in.
        dp_days = new DpDaysCursorAdapter(getActivity()
                , R.layout.fragment_dp_days_row, null, from, to, 0);
        setListAdapter(dp_days);
    }

    /**
     * Creates the loader for the dates of this day profile, sorted by date from.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return A new Loader instance that is ready to start loading.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader()");
        String[] projection = {
                "_id"
                , "dp_date_from"
                , "dp_date_to"
                , "date_comment"
        };

        // Row id 0 in the URI addresses the whole list of this day profile. The rows are sorted by
        // dp_date_from.
        return new CursorLoader(requireContext()
                , UriCon.getDpDaysUri(mandant_id, mDp_ID, 0)
                , projection
                /*selection*/
                , null
                /* selection args */
                , null
                , "dp_date_from");
    }

    /**
     * Called when a previously created loader has finished its load.  Note
     * that normally an application is <em>not</em> allowed to commit fragment
     * transactions while in this call, since it can happen after an
     * activity's state is saved.
     *
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished()");
        // swapCursor returns the cursor it replaced, and that cursor is closed here.
        Cursor close_cursor = dp_days.swapCursor(data);
        if (close_cursor != null) {
            if (!close_cursor.isClosed()) {
                close_cursor.close();
            }
        }
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.  The application should at this point
     * remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset()");
        Cursor close_cursor = dp_days.swapCursor(null);
        if (close_cursor != null) {
            if (!close_cursor.isClosed()) {
                close_cursor.close();
            }
        }
    }

    /**
     * Called from {@link com.zenlelio.app.a1.dayprofiles.EditDpDateDialog} when OK button was clicked
     *
     * @param date_from date from
     * @param date_to   date to
     * @param comment   comment
     */
    @Override
    public void onDialogNewDateOkClick(DayProfileDate date_from, DayProfileDate date_to, String comment) {
        Log.d(TAG, "onDialogNewDateOkClick() date_from="
                + ((date_from == null) ? "null" : date_from.toString())
                + " date_to="
                + ((date_to == null) ? "null" : date_to.toString())
                + " comment="
                + comment
                + " DP_ID="
                + mDp_ID
        );
        // A null date means the dialog could not read the input, so nothing is stored.
        if (date_from == null || date_to == null) {
            return;
        }
        // The comment is trimmed before validation and storage. A null comment would throw here.
        String comment2 = comment.trim();
        if (!input_ok(0, date_from, null, date_to, null, comment2, "")) {
            return;
        }

        // When from is later than to, the user chooses: swap and insert, go back to editing, or
        // cancel. The insert happens only after the swap is accepted.
        if (date_from.getDate() > date_to.getDate()) {
            String text = String.format(getString(R.string.from_date_is_later_as_to_date_message),
                    date_to.toString(), date_from.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(text).setTitle(R.string.wrong_input_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.swop_button_text, (dialogInterface, i) -> {
                ContentValues values = new ContentValues();

                values.put("dp_id", mDp_ID);
                // The dates are stored swapped. For example, from 20 and to 10 are saved as from
                // 10 and to 20.
                values.put("dp_date_from", date_to.getDate());
                values.put("dp_date_to", date_from.getDate());
                values.put("date_comment", comment2);

                Uri uri = requireContext().getContentResolver().insert(UriCon.getDpDaysUri(mandant_id, mDp_ID, 0), values);

                Log.d(TAG, "Uri=" + ((uri == null) ? "null" : uri.toString()));
            });
            builder.setNegativeButton(R.string.edit_button_text, (dialogInterface, i) -> {
                // The dialog reopens with the trimmed comment and no old values, so it stays a new
                // date.
                EditDpDateDialog dialog = EditDpDateDialog.newInstance(0, date_from, null, date_to, null, comment2
                        , null, DpDaysFragment.this);
                dialog.show(getParentFragmentManager(), "new_dp_date");
            });
            builder.setNeutralButton(R.string.cancel_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        ContentValues values = new ContentValues();

        values.put("dp_id", mDp_ID);
        values.put("dp_date_from", date_from.getDate());
        values.put("dp_date_to", date_to.getDate());
        values.put("date_comment", comment2);

        Uri uri = requireContext().getContentResolver().insert(UriCon.getDpDaysUri(mandant_id, mDp_ID, 0), values);
        Log.d(TAG, "Uri=" + ((uri == null) ? "null" : uri.toString()));
    }

    /**
     * This method is called when OK button was clicked in {@link com.zenlelio.app.a1.dayprofiles.EditDpDateDialog}.
     * The user has edited one of the following:
     * Comment from date or/and date from or/and date to.
     * Editor didn't necessarily edit all
     * fields, only changed fields were edited.
     *
     * @param date_id                edited date id
     * @param date_from_new_value    date from new name; equal to date_from_old_value when date_from was not edited.
     *                               Be careful: can be null if input was not possible
     * @param date_from_old_value    date from old name or null
     * @param date_to_new_value      date to new name; equal to date_to_old_value when date_to was not edited
     * @param date_to_old_value      date to old name date to old name or null
     * @param comment_new   new comment date
     * @param comment_old   old comment date
     */
    @Override
    public void onDialogEditDateOkClick(long date_id, DayProfileDate date_from_new_value, DayProfileDate date_from_old_value, DayProfileDate date_to_new_value
            , DayProfileDate date_to_old_value, String comment_new, String comment_old) {
        Log.d(TAG, "onDialogEditDateOkClick() date_id=" + date_id
                + " date_from="
                + ((date_from_new_value == null) ? "null" : date_from_new_value.toString())
                + " old_date_from="
                + ((date_from_old_value == null) ? "null" : date_from_old_value.toString())
                + " date_to="
                + ((date_to_new_value == null) ? "null" : date_to_new_value.toString())
                + " old_date_to="
                + ((date_to_old_value == null) ? "null" : date_to_old_value.toString())
                + " comment="
                + comment_new
                + " old_comment="
                + comment_old
        );

        // A failed check has already shown a message, and that message reopens the dialog.
        if (!input_ok(date_id, date_from_new_value, date_from_old_value,
                date_to_new_value, date_to_old_value, comment_new, comment_old))
            return;

        // If one new value is null there was a wrong input.
        // Do nothing. The error message has already be shown
        if (date_from_new_value == null || date_to_new_value == null) {
            return;
        }
        // no changes. Return.
        if (date_from_old_value != null && date_to_old_value != null) {
            if (comment_old.equals(comment_new)
                    && date_from_old_value.getDate() == date_from_new_value.getDate()
                    && date_to_old_value.getDate() == date_to_new_value.getDate()) {
                return;
            }
        }

        // check and correct order
        if (date_from_new_value.getDate() > date_to_new_value.getDate()) {
            String text = String.format(getString(R.string.from_date_is_later_as_to_date_message),
                    date_to_new_value.toString(), date_from_new_value.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(text).setTitle(R.string.wrong_input_title);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setPositiveButton(R.string.swop_button_text, (dialogInterface, i) -> {
                ContentValues values = new ContentValues();

                // After a swap, the new from is date_to_new_value. A column is written only when
                // it differs from its old value.
                if (date_from_old_value == null || date_from_old_value.getDate() != date_to_new_value.getDate()) {
                    values.put("dp_date_from", date_to_new_value.getDate());
                }
                if (date_to_old_value == null || date_to_old_value.getDate() != date_from_new_value.getDate()) {
                    values.put("dp_date_to", date_from_new_value.getDate());
                }
                // The comment is compared untrimmed, unlike new dates.
                if (!comment_old.equals(comment_new)) {
                    values.put("date_comment", comment_new);
                }

                Uri uri = UriCon.getDpDaysUri(mandant_id, mDp_ID, date_id);
                int count = requireContext().getContentResolver().update(uri, values, null, null);
                Log.d(TAG, "Uri=" + uri.toString() + " updated rows=" + count);
            });
            builder.setNegativeButton(R.string.edit_button_text, (dialogInterface, i) -> {
                // The old values are passed on again so the next OK can still detect what changed.
                EditDpDateDialog dialog = EditDpDateDialog.newInstance(date_id, date_from_new_value, date_from_old_value, date_to_new_value, date_to_old_value, comment_new
                        , comment_old, DpDaysFragment.this);
                dialog.show(getParentFragmentManager(), "edit_dp_date");
            });
            builder.setNeutralButton(R.string.cancel_button_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        } // end check and correct order

        // save new values
        ContentValues values = new ContentValues();

        // put updated values only
        if (date_from_old_value == null || date_from_old_value.getDate() != date_from_new_value.getDate()) {
            values.put("dp_date_from", date_from_new_value.getDate());
        }
        if (date_to_old_value == null || date_to_old_value.getDate() != date_to_new_value.getDate()) {
            values.put("dp_date_to", date_to_new_value.getDate());
        }
        if (!comment_old.equals(comment_new)) {
            values.put("date_comment", comment_new);
        }

        // Here date_id addresses a single row. If nothing changed, values may be empty while the
        // dates still differ from each other.
        Uri uri = UriCon.getDpDaysUri(mandant_id, mDp_ID, date_id);
        int count = requireContext().getContentResolver().update(uri, values, null, null);
        Log.d(TAG, "Uri=" + uri.toString() + " updated rows=" + count);
    }

    /**
     * Validate input and inform user about wrong input by his action.
     *
     * @param date_id                date id
     * @param date_from_new_value    date_from new value or null by wrong input
     * @param date_from_old_value    date_from old value or null by new date
     * @param date_to_new_value      date_to new value or null by wrong input
     * @param date_to_old_value      date_to old value or null by new date
     * @param comment_new new comment or null by wrong input
     * @param comment_old old comment or null by new date
     * @return true input ok
     */
    private boolean input_ok(long date_id, DayProfileDate date_from_new_value, DayProfileDate date_from_old_value, DayProfileDate date_to_new_value
            , DayProfileDate date_to_old_value, String comment_new, String comment_old) {
        // Comments are limited to 120 characters. A null comment throws.
        if (comment_new.length() > 120) {
            String text = String.format(getText(R.string.comment_is_to_long_message).toString(),
                    120);
            onWrongInput(text, date_id, date_from_new_value, date_from_old_value, date_to_new_value
                    , date_to_old_value, comment_new, comment_old);
            return false;
        }
        // The export separator is not allowed in comments, so exported comments keep their fields
        // apart.
        if (comment_new.contains(getString(R.string.export_separator))) {
            String text = String.format(getText(R.string.comment_contains_forbidden_sign).toString()
                    , getText(R.string.export_separator));
            onWrongInput(text, date_id, date_from_new_value, date_from_old_value, date_to_new_value
                    , date_to_old_value, comment_new, comment_old);
            return false;
        }
        return true;
    }

    private void onWrongInput(String text, long date_id, DayProfileDate date_from_new_value, DayProfileDate date_from_old_value, DayProfileDate date_to_new_value
            , DayProfileDate date_to_old_value, String comment_new, String comment_old) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(text).setTitle(R.string.wrong_input_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        // OK reopens the editor with the rejected input. A date_id greater than 0 chooses the edit
        // tag instead of the new-date tag.
        builder.setPositiveButton(R.string.ok_button_text, (dialogInterface, i) -> {
            EditDpDateDialog dialog = EditDpDateDialog.newInstance(date_id, date_from_new_value, date_from_old_value, date_to_new_value, date_to_old_value, comment_new
                    , comment_old, DpDaysFragment.this);
            // show the dialog again
            if (date_id > 0) {
                dialog.show(getParentFragmentManager(), "edit_dp_date");
            } else {
                dialog.show(getParentFragmentManager(), "new_dp_date");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void delete_selected_dates() {
        // The row ids come from the adapter. Each one is deleted with its own URI, which gives one
        // delete per id.
        long[] ids = listView.getCheckedItemIds();
        for (long date_id : ids) {
            Uri uri = UriCon.getDpDaysUri(mandant_id, mDp_ID, date_id);
            int count = requireContext().getContentResolver().delete(uri, null, null);
            Log.d(TAG, "deleted items=" + count);
        }
    }
}
