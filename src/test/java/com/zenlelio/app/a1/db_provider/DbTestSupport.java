package com.zenlelio.app.a1.db_provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Shared steps of the provider tests: the provider under its authority and rows made as the screens make them. */
final class DbTestSupport {
    static final String AUTHORITY = "com.zenlelio.app.a1.dbprovider";

    private DbTestSupport() {}

    static ContentResolver resolver() {
        Robolectric.buildContentProvider(MandantProvider.class).create(AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** As EditMandantNameDialog: the mandant by its name, then its data rows. */
    static long insert_mandant(ContentResolver cr, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        long mandant_id = Long.parseLong(cr.insert(UriCon.getMandantsUri(0), values).getLastPathSegment());
        values.clear();
        values.put("_id", mandant_id);
        values.put("_key", "auto_factory_reset_key");
        values.put("_value", "1");
        cr.insert(UriCon.getMandantDataUri(mandant_id, null), values);
        return mandant_id;
    }

    /** As LocksFragment. */
    static long insert_lock(ContentResolver cr, long mandant_id, String name, int random_id) {
        ContentValues v = new ContentValues();
        v.put("mandant_id", mandant_id);
        v.put("random_id", random_id);
        v.put("name", name);
        v.put("open_time", 6);
        v.put("is_initialized", 0);
        v.put("need_update", 1);
        v.put("device_type", (short) 1);
        v.put("device_usage", (byte) 3);
        return Long.parseLong(cr.insert(UriCon.getLocksUri(mandant_id, 0), v).getLastPathSegment());
    }

    /** As EditUserNameListener. */
    static long insert_user(ContentResolver cr, long mandant_id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("mandant_id", mandant_id);
        cv.put("name", name);
        cv.put("forename", "F");
        cv.put("notification_flags", 0);
        cv.put("permanent_flags", 0);
        cv.put("alarm_flags", 0);
        cv.put("medium_type", 1);
        cv.put("medium_id", 0);
        return Long.parseLong(cr.insert(UriCon.getUsersUri(mandant_id, 0), cv).getLastPathSegment());
    }

    static int count(ContentResolver cr, Uri uri) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    /** Queries a backup URI as AutoBackupUtils does; gives {return_code, return_message}. */
    static String[] backup(ContentResolver cr, Uri uri, File file, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        String[] projection = {ctx.getString(R.string.backup_pass_key), ctx.getString(R.string.backup_file_key)};
        try (Cursor c = cr.query(uri, projection, null, new String[]{password, file.toURI().toString()}, null)) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    static String first(ContentResolver cr, Uri uri, String column) {
        try (Cursor c = cr.query(uri, new String[]{column}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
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
                return new RandomAccessFile((File) ReflectionHelpers.getField(this, "origFile"), "rw").getFD();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
