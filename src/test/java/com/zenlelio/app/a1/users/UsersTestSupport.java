package com.zenlelio.app.a1.users;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** Shared steps of the users tests: the provider under its authority, rows made as the screens make them, dialogs. */
final class UsersTestSupport {
    static final String AUTHORITY = "com.zenlelio.app.a1.dbprovider";

    private UsersTestSupport() {}

    static ContentResolver resolver() {
        // FileProvider keeps the roots it read first in a static cache; each test has its own data dir.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.buildContentProvider(MandantProvider.class).create(AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static long insert_mandant(ContentResolver cr, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return Long.parseLong(cr.insert(UriCon.getMandantsUri(0), values).getLastPathSegment());
    }

    /** As EditUserNameListener. */
    static long insert_user(ContentResolver cr, long m, String name, String forename) {
        ContentValues cv = new ContentValues();
        cv.put("mandant_id", m);
        cv.put("name", name);
        cv.put("forename", forename);
        cv.put("notification_flags", 0);
        cv.put("permanent_flags", 0);
        cv.put("alarm_flags", 0);
        cv.put("medium_type", 1);
        cv.put("medium_id", 0);
        return Long.parseLong(cr.insert(UriCon.getUsersUri(m, 0), cv).getLastPathSegment());
    }

    static long insert_named(ContentResolver cr, Uri uri, long m, String name) {
        ContentValues v = new ContentValues();
        v.put("mandant_id", m);
        v.put("name", name);
        return Long.parseLong(cr.insert(uri, v).getLastPathSegment());
    }

    /** A lock as the lock screens store it. */
    static long insert_lock(ContentResolver cr, long m, String name) {
        ContentValues v = new ContentValues();
        v.put("mandant_id", m);
        v.put("random_id", 4711);
        v.put("uid", 815);
        v.put("name", name);
        v.put("open_time", 6);
        v.put("is_initialized", 0);
        v.put("need_update", 1);
        v.put("device_type", 1);
        v.put("device_usage", 3);
        return Long.parseLong(cr.insert(UriCon.getLocksUri(m, 0), v).getLastPathSegment());
    }

    static String first(ContentResolver cr, Uri uri, String column) {
        try (Cursor c = cr.query(uri, new String[]{column}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int count(ContentResolver cr, Uri uri) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    static ActivityController<ViewUserActivity> view_user(long m, long u) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewUserActivity.class)
                .putExtra(ViewUserActivity.ARG_MANDANT_ID, m).putExtra(ViewUserActivity.ARG_USER_ID, u);
        ActivityController<ViewUserActivity> controller = Robolectric.buildActivity(ViewUserActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog(FragmentActivity activity, String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The message of the last plain AlertDialog (errors, confirmations). */
    static String last_message() {
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
