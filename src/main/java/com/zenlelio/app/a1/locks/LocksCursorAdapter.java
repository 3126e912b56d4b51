/*
 * Adds an icon at the start of each row's lock-name text showing the lock's state, read from the
 * is_initialized and need_update columns of the row's cursor.
 */
package com.zenlelio.app.a1.locks;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlelio.app.a1.CheckableCursorAdapter;
import com.zenlelio.app.a1.R;

public class LocksCursorAdapter extends CheckableCursorAdapter {

    @SuppressWarnings("SameParameterValue")
    public LocksCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        View row = super.getView(position, convertView, parent);
        TextView lock_name_text_widget = row.findViewById(R.id.locks_row_lock_name);

        // Rows whose layout has no lock-name view are returned unchanged.
        if (lock_name_text_widget != null) {

            // The code reads the cursor's current row, assuming super.getView left it on this
            // position. Both columns must exist, or getColumnIndexOrThrow throws.
            Cursor cursor = getCursor();
            boolean initialised = cursor.getInt(cursor.getColumnIndexOrThrow("is_initialized")) == 1;

            // Only the value 1 counts as true. need_update is read only for initialised locks,
            // which get the update or the door icon; any other lock gets the about icon.
            if (initialised) {

                boolean need_update = cursor.getInt(cursor.getColumnIndexOrThrow("need_update")) == 1;

                if (need_update)
                    lock_name_text_widget.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.update_48,
                            0, 0, 0);
                else
                    lock_name_text_widget.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.door_48,
                            0, 0, 0);

            }
            else
                lock_name_text_widget.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_action_about,
                        0, 0, 0);

        }

        return row;
    }
}
