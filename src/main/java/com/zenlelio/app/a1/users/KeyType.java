/*
 * Maps a medium type number to its localized display string.
 */
package com.zenlelio.app.a1.users;

import android.content.Context;

import com.zenlelio.app.a1.R;

class KeyType {
    static String to_String(Context context, int medium_type) {
        String result;

        // Types 1 to 6 each have their own string. For example, 2 gives the mifare string and 4
        // the code string.
        switch (medium_type) {
            case 1:
                result = context.getString(R.string.not_assigned);
                break;

            case 2:
                result = context.getString(R.string.mifare);
                break;

            case 3:
                result = context.getString(R.string.smartphone_tablet);
                break;

            case 4:
                result = context.getString(R.string.code);
                break;

            case 5:
                result = context.getString(R.string.smartcode);
                break;

            case 6:
                result = context.getString(R.string.qr_cd_phone);
                break;

            // Any other value, including 0 or a negative value, is shown as unknown.
            default :
                result = context.getString(R.string.type_unknown);
                break;
        }

        return result;
    }
}
