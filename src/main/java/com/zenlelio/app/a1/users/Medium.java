/*
 * Creates random 16-bit medium ids that are not yet in use. Four public entry points each pass a
 * medium table Uri, a transfer table Uri, column names and a type number to one shared generator.
 * The generator draws ids until neither table contains the candidate.
 */
package com.zenlelio.app.a1.users;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;

import java.security.SecureRandom;

public class Medium {
    /**
     * Returns an id in 1..0xFFFE that is not found in the medium_id_column of medium_uri or the
     * medium_id_column_random_id of transfer_uri. For type 3 it also differs from the stored admin
     * phablet id. It queries the content resolver again for each candidate.
     */
    private static int _get_new_random_id(long mandant_id, String medium_id_column_name, String medium_id_column, Uri medium_uri, String medium_id_column_name_random_id, String medium_id_column_random_id, int medium_type, Uri transfer_uri, Context context, String TAG) {
        int exclude_rnd_id = 0;

        // Only smartphones exclude an extra reserved value. For other types exclude_rnd_id stays
        // 0, which the loop already rejects.
        if (medium_type == 3) { //smartphones
            //chk if phablet random id is reserved
            String[] projection = {"_value"};
            Uri uri = UriCon.getMandantDataUri(mandant_id, "admin_phablet_random_id");
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("_value"));

                    Log.d(TAG, "admin_phablet_random_id: " + value);
                    // The stored value is text and is parsed as the excluded id.
                    exclude_rnd_id = Integer.parseInt(value);
                    Log.d(TAG, "parsed admin_phablet_random_id: " + exclude_rnd_id);
                }

                if (!cursor.isClosed())
                     cursor.close();
            }
        }

        SecureRandom random = new SecureRandom();
        int rnd_id;

        do {
            // The mask keeps the low 16 bits, giving 0..0xFFFF. For example, nextInt() =
            // 0x1234ABCD yields 0xABCD. 0 and 0xFFFF are rejected.
            rnd_id = random.nextInt() & 0xFFFF;
        } while (rnd_id == 0 || rnd_id == 0xFFFF || rnd_id == exclude_rnd_id);//repeat while random id is invalid or reserved

        String[] medium_projection = {medium_id_column_name};
        Cursor medium_cur = context.getContentResolver().query(medium_uri, medium_projection, medium_id_column + "=?", new String[] {String.valueOf(rnd_id)}, null);

        //check if random id already exists on a transfer, means this medium is already activated
        medium_projection = new String[]{medium_id_column_name_random_id};
        Log.d(TAG, "random_id=" + rnd_id);

        Cursor transfer_cur = context.getContentResolver().query(transfer_uri, medium_projection, medium_id_column_random_id + "=?", new String[] {String.valueOf(rnd_id)}, null);

        // Repeats while either table already has a row for the candidate. Both cursors are closed
        // before new ones are opened.
        while ((medium_cur != null && medium_cur.moveToFirst()) || (transfer_cur != null && transfer_cur.moveToFirst())) {
            if (medium_cur != null) {
                if (!medium_cur.isClosed())
                    medium_cur.close();
            }

            if (transfer_cur != null) {
                if (!transfer_cur.isClosed())
                    transfer_cur.close();
            }

            do  { //repeat while random id is invalid or reserved
                rnd_id = random.nextInt() & 0xFFFF;
            } while (rnd_id == 0 || rnd_id == 0xFFFF || rnd_id == exclude_rnd_id);

            medium_projection = new String[]{medium_id_column_name};
            medium_cur = context.getContentResolver().query(medium_uri, medium_projection, medium_id_column + "=?", new String[] {String.valueOf(rnd_id)}, null);

            //check if random id already exists on a transfer, means this medium is already activated
            medium_projection = new String[]{medium_id_column_name_random_id};
            transfer_cur = context.getContentResolver().query(transfer_uri, medium_projection, medium_id_column_random_id + "=?", new String[] {String.valueOf(rnd_id)}, null);
        }

        // The final cursors belong to the accepted id and are closed before it is returned.
        if (medium_cur != null) {
            if (!medium_cur.isClosed())
                medium_cur.close();
        }

        if (transfer_cur != null) {
            if (!transfer_cur.isClosed())
                transfer_cur.close();
        }

        return rnd_id;
    }

    public static int get_new_phablet_random_id(long mandant_id, Context context, String TAG) {
        // Phablets use medium type 3, so the reserved admin phablet id is also excluded.
        return _get_new_random_id(mandant_id, "_id", "medium_id", UriCon.getPhabletsUri(mandant_id), "_id", "medium_random_id", 3, UriCon.getArTransfersPhabletsUri(mandant_id, 0), context, TAG);
    }

    public static int get_new_mifare_random_id(long mandant_id, Context context, String TAG) {
        return _get_new_random_id(mandant_id, "_id", "medium_id", UriCon.getMifaresUri(mandant_id), "_id", "medium_random_id", 2, UriCon.getArTransfersMifaresUri(mandant_id, 0), context, TAG);
    }

    public static int get_new_smartcode_random_id(long mandant_id, Context context, String TAG) {
        return _get_new_random_id(mandant_id, "_id", "medium_id", UriCon.getSmartcodesUri(mandant_id), "_id", "medium_random_id", 5, UriCon.getArTransfersSmrtCdsUri(mandant_id, 0), context, TAG);
    }

    public static int get_new_code_random_id(long mandant_id, Context context, String TAG) {
        return _get_new_random_id(mandant_id, "_id", "medium_id", UriCon.getCodesUri(mandant_id), "_id", "medium_random_id", 4, UriCon.getArTransfersCodesUri(mandant_id, 0), context, TAG);
    }
}
