/*
 * Shows the time areas of one week profile as a list and lets the user add, open and delete them
 * through a content provider. newInstance stores mandant_id, wp_id and wp_name as arguments, and
 * onCreate reads them back. onViewCreated sets the title and calls fillData. fillData starts
 * loader 0 and installs a cursor adapter whose cursor is swapped in by onLoadFinished. The FAB
 * inserts a zeroed row, an item tap hands the decoded row to the hosting activity, and a modal
 * multi-choice mode deletes checked rows after confirmation. The host activity must implement
 * WeekprofilesInteractionListener, which onAttach enforces.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class WpTimeAreasFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "WpTimeAreasFragment";

    // the fragment initialization parameters
    private static final String ARG_MANDANT_ID = "mandant_id";
    private static final String ARG_WP_ID = "wp_id";
    private static final String ARG_WP_NAME = "wp_name";

    /**
     * Provider key of the week profile. It stays 0 when the fragment has no arguments, since
     * onCreate then skips the reads.
     */
    private long mWp_ID;
    private String mWp_name;
    /**
     * Holds the selection mode from onCreateActionMode until onDestroyActionMode, so onDetach can
     * end a mode that is still open.
     */
    private ActionMode action_mode = null;
    private long  mandant_id;

    //mListener: hosting activity
    private WeekprofilesInteractionListener mListener;

    /**
     * Assigned in onViewCreated and read later by the multi-choice callbacks and by
     * delete_selected_tas to get the checked rows.
     */
    private ListView listView;
    /**
     * Created anew on each fillData call; both loader callbacks swap cursors into it.
     */
    private WpTimeAreasCursorAdapter wp_timeareas;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * values come from the argument bundle instead.
     */
    public WpTimeAreasFragment() {
        Log.d(TAG, "constructor()");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WpTimeAreasFragment.
     */

    public static WpTimeAreasFragment newInstance(long mandant_id, long wp_id, String wp_name) {
        Log.d(TAG, "constructor(long wp_id=" + wp_id + " wp_name=\"" + wp_name + "\")");
        WpTimeAreasFragment fragment = new WpTimeAreasFragment();
        // The values go into the argument Bundle rather than fields so they survive when the
        // framework recreates the fragment; onCreate reads them under the same keys.
        Bundle args = new Bundle();
        args.putLong(ARG_MANDANT_ID, mandant_id);
        args.putLong(ARG_WP_ID, wp_id);
        args.putString(ARG_WP_NAME, wp_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mandant_id and mWp_ID keep 0 and mWp_name stays null. The title is
        // then empty and the loader queries with those zeros.
        if (getArguments() != null) {
            mandant_id = this.getArguments().getLong(ARG_MANDANT_ID);
            mWp_ID = this.getArguments().getLong(ARG_WP_ID);
            mWp_name = this.getArguments().getString(ARG_WP_NAME);

            Log.d(TAG, "onCreate() mandant_id=" + mandant_id
                    + " wp_id=" + mWp_ID + " wp_name=\"" + mWp_name + "\"");
        } else {
            Log.d(TAG, "onCreate() getArguments() == null");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    /* Inflate the layout for this fragment */
        Log.d(TAG, "onCreateView()");
        // attachToRoot is false because the framework adds the returned view itself. getListView()
        // later expects this layout to hold the ListView that ListFragment looks up.
        return inflater.inflate(R.layout.fragment_wp_time_areas, container, false);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(Context context)");
        try {
            // A host that lacks the interface fails here with a message naming the activity,
            // instead of failing later at the first tap.
            mListener = (WeekprofilesInteractionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(requireActivity().toString()
                    + " must implement WeekprofilesInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // finish() leads to onDestroyActionMode, which also clears action_mode and shows the FAB
        // again.
        if(action_mode != null) {
            action_mode.finish();
            action_mode = null;
        }
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        // The title view and the FAB are looked up in the activity, not in this fragment's view.
        // The host layout must provide wpta_title and fab_wp_time_areas, or these lookups return
        // null and the next call throws.
        final TextView textView = requireActivity().findViewById(R.id.wpta_title);
        textView.setText(mWp_name);


        // Starts the loader and sets the adapter before the click listeners below rely on
        // requireListAdapter().
        fillData();

        final FloatingActionButton fab = requireActivity().findViewById(R.id.fab_wp_time_areas);
        fab.setOnClickListener(fabView -> {
            // The limit counts rows currently shown, not rows in the provider. With 10 rows, the
            // snackbar shows the formatted message with 10 and nothing is inserted. With 9 rows,
            // one new row is inserted.
            if(getListView().getCount() >= 10) {
                Snackbar.make(fabView,
                                String.format(
                                        getText(R.string.max_amount_of_wpta_reached_message).toString(),
                                        10
                                ),
                                Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                // The new row belongs to mWp_ID and starts with start_time, end_time and weekdays
                // all at 0.
                final ContentValues values = new ContentValues();
                values.put("wp_id", mWp_ID);
                values.put("start_time", 0);
                values.put("end_time", 0);
                values.put("weekdays", 0);

                // Uses the same collection URI as the loader query, with item id 0. A null result
                // is only logged.
                Uri uri = requireContext().getContentResolver().insert(UriCon.getWPTAsUri(mandant_id, mWp_ID, 0), values);

                Log.d(TAG, "Uri=" + (uri == null ? "null" : uri.toString()));
            }
        });


        getListView().setOnItemClickListener((parent, view1, position, id) -> {
            Log.d(TAG, "onItemClick() parent="+parent+" view="+view1+" position="+position+" id="+id);
            // The cast assumes the adapter's item is a Cursor moved to the tapped row; the column
            // names read next must be in the loader's projection.
            final Cursor curs = (Cursor) requireListAdapter().getItem(position);
            final TimeAreaTime start_time = new TimeAreaTime(
                    curs.getInt(curs.getColumnIndexOrThrow("start_time")));
            final TimeAreaTime end_time = new TimeAreaTime(
                    curs.getInt(curs.getColumnIndexOrThrow("end_time")));
            // Only the low 8 bits survive the cast. For example, a stored 127 stays 127, while 128
            // becomes -128.
            final byte week_days = (byte) curs.getInt(
                    curs.getColumnIndexOrThrow("weekdays"));

            final WeekDaysByte week_days_byte = new WeekDaysByte(week_days);

            // The title number is the 1-based list position, so position 0 gives 1. Numbers follow
            // the current order rather than the row id, so they shift after deletions.
            mListener.viewTimeAreaProperties(mWp_ID, mWp_name, id,
                    String.format(getString(R.string.title_timearea), position+1), start_time, end_time, week_days_byte);
        });


        /* define multi-choice mode listener */
        listView = this.getListView();
        listView = getListView();
        // MULTIPLE_MODAL makes a long press open an action mode, which the listener below drives.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                Log.d(TAG, "MultiChoiceModeListener.onItemCheckedStateChanged()");
                // Shows the count of checked rows, for example 3 checked rows give "3 " plus the
                // selected text. With no rows checked, the subtitle is cleared.
                if(listView.getCheckedItemCount() == 0) {
                    mode.setSubtitle("");
                } else {
                    mode.setSubtitle(listView.getCheckedItemCount() + " " + getText(R.string.selected));
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked()");
                boolean retval=false;

                // Only the delete action is handled; returning false for any other item leaves it
                // unhandled here.
                if (item.getItemId() == R.id.ta_action_delete) {
                    deleteCheckedItems();
                    retval = true;
                }

                return retval;
            }

            private void deleteCheckedItems() {
                Log.d(TAG, "MultiChoiceModeListener.onActionItemClicked().delete");
                // The dialog appears only if at least one row is checked. Deletion runs only from
                // the positive button; the negative button has no listener and just closes the
                // dialog.
                if (listView.getCheckedItemCount() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
                    alertDialogBuilder.setMessage(R.string.delete_items_confirmation_message)
                            .setTitle(R.string.confirmation_title);

                    alertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);

                    alertDialogBuilder.setPositiveButton(R.string.ok_button_text,
                            (dialog, id) -> delete_selected_tas()
                    );
                    alertDialogBuilder.setNegativeButton(R.string.cancel_button_text, null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onCreateActionMode()");
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.ta_actions_menu, menu);
                // Puts the adapter into checkable mode for the life of the action mode;
                // onDestroyActionMode switches it back.
                wp_timeareas.setCheckable(true);
                // Stored so onDetach can finish the mode if the fragment detaches while rows are
                // selected.
                action_mode = mode;

                mode.setTitle(R.string.title_activity_wp_time_areas);

                //deactivate view time area properties
                mListener.setViewTimeAreaPropertiesOff();

                //hide FAB
                fab.hide();

                // Returning true lets the action mode start.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Log.d(TAG, "MultiChoiceModeListener.onDestroyActionMode()");
                // Undoes each change made in onCreateActionMode except the listener call, and
                // clears action_mode.
                wp_timeareas.setCheckable(false);
                action_mode = null;

                //unhide FAB
                fab.show();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Log.d(TAG, "MultiChoiceModeListener.onPrepareActionMode()");
                return true;
            }
        });
    }

    /**
     * Deletes row by row: each checked _id becomes the item part of the URI, so n checked rows
     * mean n provider calls. The returned counts are only logged.
     */
    private void delete_selected_tas() {

        final long[] checkedIds = listView.getCheckedItemIds();
        for (long id : checkedIds) {
            int deleted_items = requireContext().getContentResolver().delete(UriCon.getWPTAsUri(mandant_id, mWp_ID, id), null, null);
            Log.d(TAG, "deleted items=" + deleted_items);
        }
    }


    /**
     * fill ListView with data
     */
    private void fillData() {
        Log.d(TAG, "fillData()");

        String[] from = new String[] {};
        //Fields on the UI to which we map
        int[] to = new int[] { };

        // If loader 0 already exists, restartLoader makes it query again with this instance's ids;
        // initLoader would reuse it as it is. Otherwise a new loader is created.
        Loader<Cursor> loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
        // The adapter starts without a cursor; rows appear once onLoadFinished swaps one in.
        wp_timeareas = new WpTimeAreasCursorAdapter(getActivity(), R.layout.fragment_wp_time_areas_row, null, from, to, 0);
        setListAdapter(wp_timeareas);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int arg0, final Bundle arg1) {
        Log.d(TAG, "onCreateLoader()");

        // _id is needed by cursor adapters for item ids, and the other three columns are the ones
        // the item click handler reads.
        final String[] projection = {"_id", "start_time",
                "end_time", "weekdays"};

        return new CursorLoader(requireContext(), UriCon.getWPTAsUri(mandant_id, mWp_ID,0),
                projection, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> arg0, final Cursor data) {
        Log.d(TAG, "onLoadFinished()");
        // swapCursor returns the previous cursor without closing it, so it is closed here unless
        // it is already closed.
        Cursor old = wp_timeareas.swapCursor(data);
        if (old != null) {
            if (!old.isClosed()) {
                old.close();
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset()");
        // Clears the adapter's cursor when the loader resets, closing the old cursor as in
        // onLoadFinished.
        Cursor old = wp_timeareas.swapCursor(null);
        if (old != null) {
            if (!old.isClosed()) {
                old.close();
            }
        }
    }

    /**
     * Implemented by the host activity. viewTimeAreaProperties gets the profile, the row id, a
     * display title and the decoded times and weekdays; setViewTimeAreaPropertiesOff is called
     * when selection mode starts.
     */
    interface WeekprofilesInteractionListener {
        // show expandable layout for time area properties
        void viewTimeAreaProperties(long mWp_ID, String mWp_Name, long ta_ID, String ta_name, TimeAreaTime start_time, TimeAreaTime end_time, WeekDaysByte week_days);

        // hide expandable layout for time area properties
        void setViewTimeAreaPropertiesOff();

    }
}
