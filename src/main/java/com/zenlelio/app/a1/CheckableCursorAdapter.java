/*
 * A cursor-backed list adapter that shows or hides a checkbox on every row through one
 * adapter-wide flag. SimpleCursorAdapter binds each row as usual, and getView then sets the alpha
 * of the row_checkbox view to 1 or 0 according to the flag.
 */
package com.zenlelio.app.a1;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

public class CheckableCursorAdapter extends SimpleCursorAdapter {
    private static final String TAG = "CheckableCursorAdapter";

    /**
     * Starts false, so checkboxes stay transparent until setCheckable(true) is called.
     */
    private boolean checkable = false;

    /* Standard-Constructor:
     * @param context The context where the ListView associated with this
     *            SimpleListItemFactory is running
     * @param layout resource identifier of a layout file that defines the views
     *            for this list item. The layout file should include at least
     *            those named views defined in "to"
     * @param c The database cursor.  Can be null if the cursor is not available yet.
     * @param from A list of column names representing the data
     *            to bind to the UI.  Can be null if the cursor is not available yet.
     * @param to The views that should display column in the "from" parameter.
     *            These should all be TextViews. The first N views in this list
     *            are given the values of the first N columns in the from
     *            parameter.  Can be null if the cursor is not available yet.
     * @param flags Flags used to determine the behavior of the adapter.
     */
    public CheckableCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Alpha 0 only makes the checkbox invisible; it keeps its space in the row. Rows without a
        // row_checkbox view are returned unchanged.
        View v = super.getView(position, convertView, parent);

        View checkbox_view = v.findViewById(R.id.row_checkbox);
        if (checkbox_view != null) {
            if (checkable && checkbox_view.getAlpha() != 1)
                checkbox_view.setAlpha(1);
            else if (!checkable && checkbox_view.getAlpha() != 0)
                checkbox_view.setAlpha(0);
        }
        return v;
    }

    /**
     * Only changes the flag; rows already on screen update the next time getView runs for them,
     * for example after notifyDataSetChanged().
     */
    public void setCheckable(boolean val){
        checkable = val;
    }
}
