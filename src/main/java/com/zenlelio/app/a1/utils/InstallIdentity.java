/*
 * Writes the install id file at most once per app data directory, filling it from SecureRandom,
 * and reports the outcome only through the log.
 */
package com.zenlelio.app.a1.utils;

import android.content.Context;

import com.zenlelio.app.a1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * This installation's id: 32 random bytes in the file install_id_file_name under getFilesDir().
 * Nothing else makes it, so the code that reads it first calls this; an existing file stays.
 */
public class InstallIdentity {
    private static final String TAG = InstallIdentity.class.getSimpleName();

    /**
     * Static and synchronized, so concurrent calls in one process take the class lock in turn and
     * only the first can find the file missing and write it.
     */
    public static synchronized void make_install_id_file(Context context) {
        File file = new File(context.getFilesDir(), context.getString(R.string.install_id_file_name));
        // An existing file is returned from unchanged, whatever it holds.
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
}
