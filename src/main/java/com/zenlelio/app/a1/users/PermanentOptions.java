/*
 * Adds labels to OnOffOptions for permanent settings. It builds a display string and the label
 * array that matches toBooleanArray.
 */
package com.zenlelio.app.a1.users;

import android.content.Context;

import com.zenlelio.app.a1.R;

public class PermanentOptions extends OnOffOptions {
    public PermanentOptions(byte data) {
        super(data);
    }

    /**
     * Data 0 gives the "no rights" text. Otherwise the set options are joined with ", ". For
     * example, data 3 gives the on label, then the off label.
     */
    public String toString(Context context) {
        String result = "";

        if (getData() == 0)
            result = context.getString(R.string.no_rights_text);
        else {
           boolean flag = false;

            if (getOption(Option.ON)) {
                result += context.getString(R.string.permanent_on_text);
                flag = true;
            }

            if (getOption(Option.OFF)) {
                if (flag)
                    result += ", ";

                result += context.getString(R.string.permanent_off_text);
            }
        }

        return result;
    }

    public CharSequence[] toCharSequence(Context context) {
        // Order matches Option: index 0 is ON and index 1 is OFF.
        CharSequence[] result = new CharSequence[OnOffOptions.Option.values().length];

        result[0] = context.getString(R.string.permanent_on_text);
        result[1] = context.getString(R.string.permanent_off_text);

        return result;
    }
}
