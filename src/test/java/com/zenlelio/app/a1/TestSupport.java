/*
 * Shared test helpers: access to the application, its strings and default preferences, the main
 * looper, and a provider instance. They also insert mandant, user and lock rows as the app's
 * screens would, query rows back, and find, fill and press dialogs. Dialog helpers idle the looper
 * first, so fragments shown by a preceding click exist before they are looked up. DeviceStorage is
 * a shadow that tests enable through their config, to give StorageManager a default volume and
 * free space.
 */
package com.zenlelio.app.a1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenlelio.app.a1.db_provider.MandantProvider;
import com.zenlelio.slprovider.Contract.UriCon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

/** Steps the tests of every area share: the app, its preferences, the provider and its rows, the main looper, dialogs. */
public final class TestSupport {
    private TestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String str(int id) {
        // Resolves a resource string in the application's current configuration.
        return app().getString(id);
    }

    public static SharedPreferences prefs() {
        // Same default preferences the settings screens write, so tests can read and seed them.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static void idle() {
        // Runs every message now due on the main looper, such as fragment transactions and posted
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The provider under its authority; FileProvider forgets the roots it cached from an earlier test's folders. */
    public static ContentResolver resolver() {
        try {
            // sCache is a private static field of FileProvider, reached by reflection. A missing
            // field fails the test with AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Creates a new MandantProvider instance for the authority on every call, replacing the
        // one registered before.
        Robolectric.buildContentProvider(MandantProvider.class).create("com.zenlelio.app.a1.dbprovider");
        return app().getContentResolver();
    }

    /** As EditMandantNameDialog: the mandant by its name. */
    public static long insert_mandant(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The id 0 in the URI addresses the mandants collection as a whole, not a row.
        Uri uri = app().getContentResolver().insert(UriCon.getMandantsUri(0), values);
        // A null URI means the insert failed, and the provider's log warnings and errors are
        // gathered into the failure message.
        if (uri == null) {
            StringBuilder errors = new StringBuilder("no mandant made:");
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MandantProvider")) {
                if (item.type >= Log.WARN) errors.append('\n').append(item.msg);
            }
            throw new AssertionError(errors.toString());
        }
        // The new row's id is the last path segment of the returned URI.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** As EditUserNameListener. */
    public static long insert_user(long mandant_id, String name, String forename) {
        ContentValues cv = new ContentValues();
        cv.put("mandant_id", mandant_id);
        cv.put("name", name);
        cv.put("forename", forename);
        cv.put("notification_flags", 0);
        cv.put("permanent_flags", 0);
        cv.put("alarm_flags", 0);
        cv.put("medium_type", 1);
        cv.put("medium_id", 0);
        // The fixed flags and medium values are the ones EditUserNameListener uses, and a failed
        // insert throws NullPointerException here.
        return Long.parseLong(app().getContentResolver().insert(UriCon.getUsersUri(mandant_id, 0), cv).getLastPathSegment());
    }

    /** As LocksFragment: a new lock, not initialised yet. */
    public static long insert_lock(long mandant_id, String name, int random_id) {
        ContentValues v = new ContentValues();
        v.put("mandant_id", mandant_id);
        v.put("random_id", random_id);
        v.put("name", name);
        v.put("open_time", 6);
        v.put("is_initialized", 0);
        v.put("need_update", 1);
        v.put("device_type", (short) 1);
        v.put("device_usage", (byte) 3);
        return Long.parseLong(app().getContentResolver().insert(UriCon.getLocksUri(mandant_id, 0), v).getLastPathSegment());
    }

    /** The first row's value of column, or null. */
    public static String first(Uri uri, String column) {
        try (Cursor c = app().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Null when the query returns no cursor or no rows; the cursor is closed either way.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static int count(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            // -1 tells a missing cursor apart from an empty result of 0.
            return c == null ? -1 : c.getCount();
        }
    }

    /** The dialog of the dialog fragment shown with tag. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Idling first lets a pending show of the dialog fragment finish before it is looked up by
        // tag.
        idle();
        // requireDialog throws if the fragment has no dialog, and a missing tag throws
        // NullPointerException.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    public static void press(AlertDialog dialog, int which) {
        // Idling after the click lets the button's handler and any dialog it opens run.
        dialog.getButton(which).performClick();
        idle();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the last dialog shown (an error or a confirmation). */
    public static String last_message() {
        idle();
        // ShadowDialog.getLatestDialog is the most recently shown dialog, which must have a
        // message view.
        return message(ShadowDialog.getLatestDialog());
    }

    /** Robolectric's StorageManager has no volumes to look a path up in; on a device the app's folders are on the default one. */
    @Implements(StorageManager.class)
    public static class DeviceStorage extends ShadowStorageManager {
        @Implementation
        protected UUID getUuidForPath(File path) {
            // Every path maps to the default volume, so lookups by path succeed.
            return StorageManager.UUID_DEFAULT;
        }

        @Implementation
        protected long getAllocatableBytes(UUID uuid) {
            // Reports 1L << 30 bytes, which is 1 GiB, free on any volume.
            return 1L << 30;
        }
    }
}
