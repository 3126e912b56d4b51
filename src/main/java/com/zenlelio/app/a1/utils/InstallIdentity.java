package com.zenlelio.app.a1.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.I_DbDataTable;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * This installation's own identity: the installation id file (32 random bytes in getFilesDir()) and
 * the STP key pair in db_data (stp_key = "public;private", hex bytes separated by spaces). Nothing
 * else makes them, so the code that reads them first calls these; existing ones stay as they are.
 */
public class InstallIdentity {
    private static final String TAG = InstallIdentity.class.getSimpleName();

    public static synchronized void make_install_id_file(Context context) {
        File file = new File(context.getFilesDir(), context.getString(R.string.install_id_file_name));
        if (file.exists()) return;

        byte[] install_id = new byte[32];
        new SecureRandom().nextBytes(install_id);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(install_id);
            Log.d(TAG, "install id file created.");
        } catch (IOException e) {
            Log.e(TAG, "install id file could not be written: " + e);
        }
    }

    public static synchronized void make_stp_key(Context context) {
        Cursor c = context.getContentResolver().query(UriCon.getDbDataUri(I_DbDataTable.KEY_STP),
                new String[]{I_DbDataTable.COLUMN_VALUE}, null, null, null);
        boolean exists = c != null && c.moveToFirst();
        if (c != null) c.close();
        if (exists) return;

        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        StpCwrapper wrapper;
        try {
            wrapper = new StpCwrapper(random);
        } catch (Exception e) {
            Log.e(TAG, "stp key can't be generated: " + e);
            return;
        }
        byte[] stp_private_key = new byte[32];
        byte[] stp_public_key = new byte[32];
        wrapper.stpw_key_generate(random, 32, stp_private_key, stp_public_key);
        wrapper.free();

        ContentValues values = new ContentValues();
        values.put(I_DbDataTable.COLUMN_KEY, I_DbDataTable.KEY_STP);
        values.put(I_DbDataTable.COLUMN_VALUE, ByteUtils.byteArrayToHexString(stp_public_key, " ", false) + ";"
                + ByteUtils.byteArrayToHexString(stp_private_key, " ", false));
        context.getContentResolver().insert(UriCon.getDbDataUri(null), values);
        Log.d(TAG, "stp key created.");
    }
}
