/*
 * Shows rows of day-profile date ranges on top of CheckableCursorAdapter. Each row's packed int
 * columns dp_date_from and dp_date_to are turned into DayProfileDate text, and the to-date is
 * shown only when it differs from the from-date.
 */
package com.zenlelio.app.a1.dayprofiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlelio.app.a1.CheckableCursorAdapter;
import com.zenlelio.app.a1.R;

public class DpDaysCursorAdapter extends CheckableCursorAdapter {

    DpDaysCursorAdapter(Context context, int layout, Cursor cursor, String[] from,
                        int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View getView(int position, View convert_view, @NonNull ViewGroup parent) {
        //use the default CheckableCursorAdapter.getView() behaviour
        View v = super.getView(position, convert_view, parent);

        // It stays null when the row layout has no from-date view, and that later hides the
        // to-date.
        DayProfileDate dp_from = null;
        //set up date from
        @SuppressLint("CutPasteId")
        TextView tv = v.findViewById(R.id.dp_days_row_dp_date_from);
        if (tv != null ) {
            // Using getCursor here is correct only because the cursor already stands at this row's
            // position when the superclass getView returns.
            Cursor cursor = getCursor();
            dp_from = new DayProfileDate(
                    cursor.getInt(cursor.getColumnIndexOrThrow("dp_date_from")));
            tv.setText(dp_from.toString());
        }

        //if dp_from and dp_to are not the same: set up date to
        DayProfileDate dp_to = null;
        tv = v.findViewById(R.id.dp_days_row_dp_date_to);
        if (tv != null ) {
            Cursor cursor = getCursor();
            dp_to = new DayProfileDate(
                    cursor.getInt(cursor.getColumnIndexOrThrow("dp_date_to")));
            // Equal packed values mean a range of a single day, so only the from-date is shown.
            if ((dp_from != null) && (dp_from.getDate() != dp_to.getDate())) {
                // Visibility is set in both branches because a recycled convert_view may still
                // carry the state of an earlier row.
                tv.setVisibility(View.VISIBLE);
                tv.setText(dp_to.toString());
            }
            else
                tv.setVisibility(View.GONE);
        }

        return v;
    }
}
