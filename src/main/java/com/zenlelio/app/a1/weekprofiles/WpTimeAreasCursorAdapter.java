/*
 * Fills each time area row of a list from a cursor, on top of the row that the base adapter
 * builds. The title becomes a numbered label based on the list position. The second row shows
 * "start - end" from the start_time and end_time columns, then the short names of the active days
 * from the weekdays column, joined with ", " in order from Monday to Sunday.
 */
package com.zenlelio.app.a1.weekprofiles;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlelio.app.a1.CheckableCursorAdapter;
import com.zenlelio.app.a1.R;

/**
 * Create a view to show the time areas
 */
public class WpTimeAreasCursorAdapter extends CheckableCursorAdapter {
    private static final String TAG = "WpTimeAreasCursorAdapter";
    /**
     * Kept for looking up the title format string in getView.
     */
    private final Context context;

    WpTimeAreasCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cursor is read below without being moved here, so these values belong to this row
        // only if super.getView leaves the cursor at position.
        View view = super.getView(position, convertView, parent);

        TextView tv = view.findViewById(R.id.ta_name);
        if(tv != null)
            tv.setText(String.format(context.getString(R.string.title_timearea), position+1));

        Cursor cur = getCursor();
        TimeAreaTime start = new TimeAreaTime(
                cur.getInt(cur.getColumnIndexOrThrow("start_time")));
        TimeAreaTime end = new TimeAreaTime(
                cur.getInt(cur.getColumnIndexOrThrow("end_time")));

        String weekdays = start.toString() + " - " + end.toString() + "   ";

        // The column is read as an int and cast to byte, which keeps only its low 8 bits for
        // WeekDaysByte.
        byte days = (byte) cur.getInt(cur.getColumnIndexOrThrow("weekdays"));
        WeekDaysByte wdb = new WeekDaysByte(days);
        // nxt records whether a day has already been added, so ", " goes only between names. For
        // example, with Tuesday and Friday set the text becomes the two short names with one
        // separator between them. With no days set, the text ends in the three spaces after the
        // times.
        boolean nxt = false;

        if(wdb.getDay(WeekDaysByte.Day.MONDAY)) {
            weekdays += view.getContext().getText(R.string.day_short_mo);
            nxt = true;
        }
        if(wdb.getDay(WeekDaysByte.Day.TUESDAY)) {
            weekdays += nxt ? ", " : "";
            weekdays += view.getContext().getText(R.string.day_short_di);
            nxt = true;
        }
        if(wdb.getDay(WeekDaysByte.Day.WEDNESDAY)) {
            weekdays += nxt ? ", " : "";
            weekdays += view.getContext().getText(R.string.day_short_mi);
            nxt = true;
        }
        if(wdb.getDay(WeekDaysByte.Day.THURSDAY)) {
            weekdays += nxt ? ", " : "";
            weekdays += view.getContext().getText(R.string.day_short_do);
            nxt = true;
        }
        if(wdb.getDay(WeekDaysByte.Day.FRIDAY)) {
            weekdays += nxt ? ", " : "";
            weekdays += view.getContext().getText(R.string.day_short_fr);
            nxt = true;
        }
        if(wdb.getDay(WeekDaysByte.Day.SATURDAY)) {
            weekdays += nxt ? ", " : "";
            weekdays += view.getContext().getText(R.string.day_short_sa);
            nxt = true;
        }
        // Sunday is the last day checked, so nxt is not updated after it.
        if(wdb.getDay(WeekDaysByte.Day.SUNDAY)) {
            weekdays += nxt ? ", " : "";
            weekdays += view.getContext().getText(R.string.day_short_so);
        }

        tv = view.findViewById(R.id.second_row);
        if(tv != null)
            tv.setText(weekdays);

        return view;
    }
}
