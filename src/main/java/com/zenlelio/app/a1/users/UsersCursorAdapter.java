/*
 * Draws rows of the users list through a checkable cursor adapter and gives each row's name view a
 * leading icon chosen from the row's medium type and id. Type 1 gets the about icon. Type 3 gets
 * the update icon when its medium id is in the list given to set_phablets. Every other row gets
 * the user icon.
 */
package com.zenlelio.app.a1.users;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlelio.app.a1.CheckableCursorAdapter;
import com.zenlelio.app.a1.R;

import java.util.ArrayList;

public class UsersCursorAdapter extends CheckableCursorAdapter {
    /**
     * Medium ids of type 3 media to mark with the update icon; null until set_phablets is called.
     */
    private ArrayList<Long> phablets;

    public UsersCursorAdapter(Context context,
                                int layout,
                                Cursor c,
                              String[] from,
                              int[] to,
                              int flags) {
        super(context,
                layout,
                c,
                from,
                to,
                flags);
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Find the name text view in the row layout
        TextView textViewUserName = (TextView) view.findViewById(R.id.fragment_users_row_user_name);
        // If a layout has no name view, the row is returned without an icon change.
        if( textViewUserName!=null ) {
            // Set the drawable icon depending on the medium type
            Cursor cursor = getCursor();
            // The cursor is read right after super.getView, on the assumption that it now points
            // at this row.
            int medium_type = cursor.getInt(cursor.getColumnIndexOrThrow("medium_type"));
            if (medium_type == 1) {
                // Set the drawable icon for medium type 1
                textViewUserName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_action_about,
                        0,
                        0,
                        0);
            } else {
                long medium_id = cursor.getLong(cursor.getColumnIndexOrThrow("medium_id"));
                // phablets is read only for type 3 rows, so set_phablets must have been given a
                // non-null list before any such row is drawn. medium_id is boxed to Long, so
                // contains compares by value. For example, type 3 with id 42 shows update_48 only
                // if 42 is in the list, and user_48 otherwise.
                if ((medium_type == 3) &&
                        phablets.contains(medium_id)) {
                    // Set the drawable icon for updatable phablet medium type
                    textViewUserName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.update_48,
                            0,
                            0,
                            0);
                } else {
                    // Set the drawable icon for other medium types
                    textViewUserName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.user_48,
                            0,
                            0,
                            0);
                }
            }
        }
        return view;
    }

    /**
     * Keeps the given list by reference, so later changes to it show in rows drawn afterwards.
     */
    public void set_phablets(ArrayList<Long> phablets) {
        this.phablets = phablets;
    }
}
