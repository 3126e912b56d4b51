/*
 * Adapts a checkable cursor adapter so each request row gets a status icon beside the mandant
 * name. The icon is chosen from the row's viewed flag and its sent, delivered and last-received
 * timestamps, which getView reads from getCursor() after calling the base getView.
 */
package com.zenlelio.app.a1.smartkey;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlelio.app.a1.CheckableCursorAdapter;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SmartkeyArCursorAdapter extends CheckableCursorAdapter
{
    /**
     * Kept to load the date pattern string in getView.
     */
    private final Context context;

    SmartkeyArCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);

        this.context = context;
    }

    /*
        This is a customized getView method.
        It adds the viewed, recived, delivered and sended icon.
    */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base view is built first, and the icon is added only when the layout contains the
        // mandant name view.
        View view = super.getView(position, convertView, parent);
        TextView mandantName = view.findViewById(R.id.frgmnt_sk_ar_row_mandant_name);
        if (mandantName != null)
        {
            // If the TextView that displays the name has been found, then
            // add the icon next to it. Get the appropriate icon based on the
            // AR metadata.

            final Cursor cursor = getCursor();
            final boolean viewed = (cursor.getInt(
                cursor.getColumnIndexOrThrow("mar_viewed")
            ) != 0);
            // A new formatter is built for each row, using the localized millisecond pattern.
            SimpleDateFormat dtfmt = new SimpleDateFormat(context.getString(R.string.pattern_data_time_ms), Locale.getDefault());
            String sended = null;
            if (!cursor.isNull(
                    cursor.getColumnIndexOrThrow("mar_response_sended_on")))
            {
                long utms = cursor.getLong(
                        cursor.getColumnIndexOrThrow("mar_response_sended_on")
                );
                // A zero or negative timestamp is treated like NULL and leaves the string null.
                // The same rule applies to the two timestamps below.
                if (utms > 0)
                    sended = dtfmt.format(ByteUtils.utc_ms_to_local_date(utms));
            }
            String delivered = null;
            if (!cursor.isNull(
                    cursor.getColumnIndexOrThrow("mar_response_delivered_on")))
            {
                long utms = cursor.getLong(
                        cursor.getColumnIndexOrThrow("mar_response_delivered_on")
                );
                if (utms > 0)
                    delivered = dtfmt.format(ByteUtils.utc_ms_to_local_date(utms));
            }
            String r_on = null;
            if (!cursor.isNull(
                    cursor.getColumnIndexOrThrow("lar_last_recived")))
            {
                long utms = cursor.getLong(
                    cursor.getColumnIndexOrThrow("lar_last_recived")
                );
                if (utms > 0)
                    r_on = dtfmt.format(ByteUtils.utc_ms_to_local_date(utms));
            }
            Log.d("SmartkeyArCursorAdapter", "getView() viewed = " + viewed + " response_sended = \"" + sended + "\" respose_delivered = \"" + delivered + "\" ar_recived = \"" + r_on + "\".");
            int icon;
            // Priority order: a received answer wins over a sent or delivered response, which wins
            // over viewed, and otherwise the help icon is used. For example, viewed true with
            // sended set and lar_last_recived NULL gives the time icon.
            if (r_on != null) icon = R.drawable.ic_action_accept;
            else if (delivered != null || sended != null) icon = R.drawable.ic_action_time;
            else if (viewed) icon = R.drawable.ic_action_reply;
            else icon = R.drawable.ic_action_help;
            // Places the icon at the start edge (left in left-to-right layouts, right in
            // right-to-left ones). The zeros clear the top, end and bottom drawables.
            mandantName.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0,0);
        }
        return view;
    }


}
