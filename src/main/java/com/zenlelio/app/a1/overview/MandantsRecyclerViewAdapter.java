/*
 * Feeds a RecyclerView from a database Cursor of mandant rows, one item per row, reading the
 * columns _id, mandant_uid and name into a MandantItem on each bind. Callers swap the cursor with
 * setData and change the highlighted mandant or the view/select mode, and each of these three
 * calls refreshes the whole list with notifyDataSetChanged. The adapter keeps a list of selected
 * ids that every bind checks, and gives the same row-click listener to every holder. Item ids come
 * from the _id column so that the list can use stable ids.
 */
package com.zenlelio.app.a1.overview;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.Log;

import java.util.ArrayList;

public class MandantsRecyclerViewAdapter extends RecyclerView.Adapter<MandantViewHolder> {
    private static final String TAG = MandantsRecyclerViewAdapter.class.getSimpleName ();

    /**
     * Returned by getItemViewType; onCreateViewHolder ignores the type and inflates the same
     * layout for both.
     */
    static final int ITEM_VIEW_TYPE_EMPTY = 1;
    static final int ITEM_VIEW_TYPE_DATA = 2;

    /**
     * current_mode holds one of these two values; each bind passes it to the holder, and switching
     * to VIEW_MODE empties the selection.
     */
    public static final boolean VIEW_MODE = true;
    public static final boolean SELECT_MODE = false;

    private boolean current_mode;

    /**
     * Ids of the selected rows; onBindViewHolder marks a row selected when its _id is in here.
     * This adapter only ever clears the list, and get_selected_mandants returns the list itself,
     * so ids added through that reference show on the next bind.
     */
    private final ArrayList<Long> selected_mandants = new ArrayList<> ();

    private Cursor mCursor = null;
    /**
     * 0 until set_current_mandant_id is called; a row is flagged as current when its _id equals
     * this value.
     */
    private long current_mandant_id = 0;
    final private MandantViewHolder.OnRowClickedListener row_clicked_listener;

    MandantsRecyclerViewAdapter (MandantViewHolder.OnRowClickedListener row_clicked_listener) {
        Log.d (TAG, "constructor MandantsRecyclerViewAdapter(OnListFragmentInteractionListener listener)");
        this.row_clicked_listener = row_clicked_listener;
        current_mode = VIEW_MODE;
        // Stable ids rely on getItemId returning each row's _id column.
        setHasStableIds (true);
    }

    @SuppressWarnings ("unused")
    public void setData (Cursor new_cursor) {
        Log.d (TAG, "setData()");
        // Passing null makes the list empty, because getItemCount then returns 0.
        mCursor = new_cursor;
        notifyDataSetChanged ();
    }

    @SuppressWarnings ("unused")
    public void set_current_mandant_id (long mandant_id) {
        current_mandant_id = mandant_id;
        notifyDataSetChanged ();
    }

    @SuppressWarnings ("unused")
    public void set_current_mode (boolean enabled) {
        current_mode = enabled;
        // Only entering VIEW_MODE (true) drops the selection; entering SELECT_MODE keeps any ids
        // already selected.
        if (current_mode) {
            selected_mandants.clear ();
        }
        notifyDataSetChanged ();
    }

    /**
     * Scans the cursor from its first row until _id matches, then builds the item the same way
     * onBindViewHolder does. Returns null when there is no cursor, no rows or no match. The scan
     * moves the shared cursor position, and onBindViewHolder and getItemId reset it with
     * moveToPosition before they read.
     */
    public MandantItem get_mandant_bei_id (long mandant_id) {
        if (mCursor == null) {
            return null;
        }
        if (mCursor.getCount () <= 0) {
            return null;
        }
        mCursor.moveToFirst ();
        do {
            long id = mCursor.getLong (mCursor.getColumnIndexOrThrow ("_id"));
            if (id == mandant_id) {
                MandantItem item = new MandantItem (
                        mCursor.getLong (mCursor.getColumnIndexOrThrow ("_id")),
                        mCursor.getLong (mCursor.getColumnIndexOrThrow ("mandant_uid")),
                        mCursor.getString (mCursor.getColumnIndexOrThrow ("name")));
                item.setCurrent_mandant (item.get_id () == current_mandant_id);
                return item;
            }
        } while (mCursor.moveToNext ());

        return null;
    }

    @Override
    public long getItemId (int position) {
        if (mCursor != null) {
            // The count check keeps moveToPosition in range; a position past the end falls back to
            // the superclass id.
            if (mCursor.getCount () > 0 && mCursor.getCount () > position) {
                mCursor.moveToPosition (position);
                return mCursor.getLong (mCursor.getColumnIndexOrThrow ("_id"));
            }
        }
        return super.getItemId (position);
    }

    @Override
    public int getItemViewType (int position) {
        // The type depends only on whether the cursor has rows, not on the position, so every row
        // of a non-empty list gets ITEM_VIEW_TYPE_DATA.
        if ((mCursor != null) && (mCursor.getCount () != 0)) {
            return ITEM_VIEW_TYPE_DATA;
        } else {
            return ITEM_VIEW_TYPE_EMPTY;
        }
    }

    @NonNull
    @Override
    public MandantViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int view_type) {
        Log.d (TAG, "onCreateViewHolder()");
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.fragment_mandants_item, parent, false);
        return new MandantViewHolder (view);
    }

    @Override
    public void onBindViewHolder (@NonNull MandantViewHolder holder, int position) {
        Log.d (TAG, "onBindViewHolder() holder = " + holder);
        if (mCursor != null) {
            // moveToPosition returns false when the position is out of range, and the holder is
            // then left unchanged.
            if (mCursor.moveToPosition (position)) {
                MandantItem item = new MandantItem (
                        mCursor.getLong (mCursor.getColumnIndexOrThrow ("_id")),
                        mCursor.getLong (mCursor.getColumnIndexOrThrow ("mandant_uid")),
                        mCursor.getString (mCursor.getColumnIndexOrThrow ("name")));
                item.setCurrent_mandant (item.get_id () == current_mandant_id);
                holder.set_mandant_item (item);
                holder.set_current_mode (current_mode);
                // contains compares the boxed id with Long.equals, so it matches by value and not
                // by reference.
                holder.set_selected (selected_mandants.contains (item.get_id ()));
                holder.set_on_row_clicked_listener (row_clicked_listener);
            } else {
                Log.d (TAG, "cursor is empty.");
            }
        } else {
            Log.e (TAG, "onBindViewHolder: Cursor is null.");
        }
    }

    @Override
    public int getItemCount () {
        Log.d (TAG, "getItemCount()");
        if (mCursor != null) {
            return mCursor.getCount ();
        } else {
            // With no cursor the count is 0.
            return 0;
        }
    }

    @SuppressWarnings ("unused")
    public long get_current_mandant_id () {
        return current_mandant_id;
    }

    @SuppressWarnings ("unused")
    public ArrayList<Long> get_selected_mandants () {
        return selected_mandants;
    }

    @SuppressWarnings ("unused")
    public boolean get_current_mode () {
        return current_mode;
    }
}
