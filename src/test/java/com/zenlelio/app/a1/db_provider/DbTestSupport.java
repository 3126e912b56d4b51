/*
 * Helpers the provider tests share, each sending what an app screen or utility sends to the
 * content provider. insert_mandant creates the mandant through TestSupport and then writes its
 * auto_factory_reset_key data row through the resolver. backup runs a backup query and returns the
 * first row's two columns. DeviceFdShadow is a Robolectric shadow of ParcelFileDescriptor; it only
 * takes effect in tests that list it in their shadows config.
 */
package com.zenlelio.app.a1.db_provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.TestSupport;
import com.zenlelio.slprovider.Contract.UriCon;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Steps of the provider tests: a mandant with its data rows as the screens make it, a backup query, descriptors as on a device. */
final class DbTestSupport {
    /**
     * No instances; every member is static.
     */
    private DbTestSupport() {}

    /** As EditMandantNameDialog: the mandant by its name, then its data rows. */
    static long insert_mandant(ContentResolver cr, String name) {
        long mandant_id = TestSupport.insert_mandant(name);
        ContentValues values = new ContentValues();
        // The data row's _id carries the mandant id, and the URI is built from the same id with a
        // null key.
        values.put("_id", mandant_id);
        values.put("_key", "auto_factory_reset_key");
        values.put("_value", "1");
        // The insert's result is ignored; the id returned is the mandant's from TestSupport, not
        // the data row's.
        cr.insert(UriCon.getMandantDataUri(mandant_id, null), values);
        return mandant_id;
    }

    /** Queries a backup URI as AutoBackupUtils does; gives {return_code, return_message}. */
    static String[] backup(ContentResolver cr, Uri uri, File file, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        String[] projection = {ctx.getString(R.string.backup_pass_key), ctx.getString(R.string.backup_file_key)};
        // The password and the file's file: URI go in as selection arguments, in the same order as
        // the projection's keys; the selection itself is null.
        try (Cursor c = cr.query(uri, projection, null, new String[]{password, file.toURI().toString()}, null)) {
            // moveToFirst's result is not checked, so an empty cursor makes the getString calls
            // throw and fails the test there.
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    /**
     * On a device a FileOutputStream made from a ParcelFileDescriptor's FileDescriptor does not own
     * it; on the JVM closing the stream closes the descriptor. create_backup writes its digest
     * through a second stream after closing the first, so each call gets its own descriptor here.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class DeviceFdShadow extends ShadowParcelFileDescriptor {
        @Implementation
        protected FileDescriptor getFileDescriptor() {
            try {
                // Reads origFile, a field of ShadowParcelFileDescriptor, by reflection and opens
                // it afresh for reading and writing on every call, so closing one stream leaves
                // the next call's descriptor open; the RandomAccessFile is not closed here.
                return new RandomAccessFile((File) ReflectionHelpers.getField(this, "origFile"), "rw").getFD();
            } catch (IOException e) {
                // getFileDescriptor declares no checked exception, so a file that can't be opened
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
