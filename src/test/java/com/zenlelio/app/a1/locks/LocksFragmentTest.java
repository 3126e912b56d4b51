/*
 * Tests the locks section of AdminMainActivity against the real provider: adding locks through the
 * FAB dialog and its validation rules, editing and deleting through the list's action mode,
 * importing lock names from a text file chosen in a document picker, and the users shown on a tap.
 * Documents is the provider behind the picked file's URI and supplies only its display name. The
 * file's bytes come from an input stream registered with the shadow resolver. Each test makes its
 * rows, opens the section with open, drives the dialogs with press, and checks results with rows
 * and message.
 */
package com.zenlelio.app.a1.locks;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.locks.LocksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.slprovider.Contract.UriCon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LocksFragmentTest {
    /**
     * 61 characters of 'a', one more than the 60 the name rule allows, as the arguments of the
     * error messages show.
     */
    private static final String LONG_NAME = new String(new char[61]).replace('\0', 'a');

    private long mandant_id;
    private Uri locks_uri;
    private AdminMainActivity activity;
    private ListView list;

    /** The picked documents: a name for each, as a document provider gives it. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        /**
         * Only query does real work; the other methods return fixed values.
         */
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        mandant_id = insert_mandant("M");
        locks_uri = UriCon.getLocksUri(mandant_id, 0);
    }

    @After
    public void tearDown() {
        settle();
    }

    /**
     * random_id is the name's hashCode masked to its low 16 bits; for example A, B and C give 65,
     * 66 and 67, so the locks in one test have different ids.
     */
    private long insert_lock(String name, int need_update) {
        return insert(locks_uri, "mandant_id", mandant_id, "random_id", name.hashCode() & 0xffff, "name", name,
                "open_time", 6, "is_initialized", 0, "need_update", need_update, "device_type", 1, "device_usage", 3);
    }

    /**
     * Opens the section and waits until the list shows rows entries, the number of locks inserted
     * beforehand.
     */
    private void open(int rows) {
        activity = open_section(R.id.nav_locks);
        list = activity.findViewById(android.R.id.list);
        await_rows(list, rows);
    }

    /**
     * Types in both fields and presses OK. When a rule is broken, last_alert is then the error
     * dialog; otherwise it is whichever dialog was shown last.
     */
    private AlertDialog ok(AlertDialog dialog, String name, String open_time) {
        ((EditText) dialog.findViewById(R.id.edit_lock_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.open_time)).setText(open_time);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return last_alert();
    }

    /** The FAB's dialog with name and open time typed in, then OK; returns the last dialog. */
    private AlertDialog add_lock(String name, String open_time) {
        activity.findViewById(R.id.fab_locks).performClick();
        idle();
        return ok(dialog(activity, "new_lock"), name, open_time);
    }

    @Test
    public void add_a_lock() {
        open(0);
        // The blanks around the name are trimmed before it is stored, as the check below shows.
        add_lock("  Front door ", "8");
        await_rows(list, 1);
        // A lock added by hand is stored uninitialised, with need_update 1, device_type 1 and
        // device_usage 3.
        assertEquals("Front door|8|0|1|1|3", rows(locks_uri,
                "name", "open_time", "is_initialized", "need_update", "device_type", "device_usage"));
    }

    @Test
    public void a_new_lock_breaking_a_rule_is_refused_and_its_dialog_reopened() {
        insert_lock("Taken", 1);
        open(1);
        // Each case holds a name, an open time and the expected error: a blank name, 61 characters
        // against the limit of 60, the forbidden ';', a name already stored, and open times 3 and
        // 61, both refused while 6 is accepted.
        String[][] cases = {
                {" ", "6", activity.getString(R.string.name_is_empty_message)},
                {LONG_NAME, "6", String.format(activity.getString(R.string.name_is_to_long_message), 60)},
                {"a;b", "6", String.format(activity.getString(R.string.name_contains_vorbidden_sign), ";")},
                {"Taken", "6", activity.getString(R.string.name_already_exists_message)},
                {"New", "3", activity.getString(R.string.value_out_of_range_message)},
                {"New", "61", activity.getString(R.string.value_out_of_range_message)}};
        for (String[] c : cases) {
            AlertDialog error = add_lock(c[0], c[1]);
            assertEquals(c[2], message(error));
            press(error, DialogInterface.BUTTON_POSITIVE);
            AlertDialog again = dialog(activity, "new_lock");
            // The reopened dialog keeps what was typed, with the name trimmed; cancel closes it
            // before the next case.
            assertEquals(c[0].trim(), ((EditText) again.findViewById(R.id.edit_lock_name)).getText().toString());
            assertEquals(c[1], ((EditText) again.findViewById(R.id.open_time)).getText().toString());
            press(again, DialogInterface.BUTTON_NEGATIVE);
        }
        // None of the refused cases added a row; Taken is still the only lock.
        assertEquals("Taken", rows(locks_uri, "name"));
    }

    @Test
    public void edit_a_lock_a_new_open_time_alone_marks_it_for_update() {
        insert_lock("Front door", 0);
        open(1);
        cab(list, R.id.locks_action_edit, 0);
        // A new name with the open time unchanged at 6 leaves need_update at 0.
        ok(dialog(activity, "edit_lock"), "Back door", "6");
        assertEquals("Back door|6|0", rows(locks_uri, "name", "open_time", "need_update"));
        // Waits until the list's cursor shows the new name in column 3, so that the second edit
        // opens on the updated row.
        await(() -> "Back door".equals(((Cursor) list.getItemAtPosition(0)).getString(3)));
        cab(list, R.id.locks_action_edit, 0);
        ok(dialog(activity, "edit_lock"), "Back door", "10");
        // Changing the open time from 6 to 10 sets need_update to 1.
        assertEquals("Back door|10|1", rows(locks_uri, "name", "open_time", "need_update"));
    }

    @Test
    public void delete_locks() {
        insert_lock("A", 1);
        insert_lock("B", 1);
        insert_lock("C", 1);
        open(3);
        // Checks rows 0 and 2, which are A and C, then confirms the delete, so only B remains.
        cab(list, R.id.locks_action_delete, 0, 2);
        press(last_alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("B", rows(locks_uri, "name"));
    }

    /** Picks the import in the options menu, OK on its note, then file from the document picker. */
    private String import_file(String file, InputStream content) {
        // Registers Documents under the authority documents, so the picked URI's display name can
        // be queried.
        Robolectric.setupContentProvider(Documents.class, "documents");
        Uri uri = Uri.parse("content://documents/" + file);
        // The content the app reads from the URI comes from this stream, not from Documents.
        shadowOf(app().getContentResolver()).registerInputStream(uri, content);
        shadowOf(activity).clickMenuItem(R.id.menu_locks_fragment_action_import);
        idle();
        press(last_alert(), DialogInterface.BUTTON_POSITIVE);
        // The app must start the picker for a result with ACTION_OPEN_DOCUMENT; the test answers
        // it with RESULT_OK and the document's URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return message(last_alert());
    }

    private static InputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void import_lock_names_skipping_the_header_empty_lines_and_names_present() {
        insert_lock("B", 1);
        open(1);
        // The first line is taken as the header. Of the remaining lines, the empty one is skipped,
        // B already exists and the second A repeats the first, so only A and C are imported. The
        // message is formatted with 2 and 2.
        String msg = import_file("locks.txt", text("Lock names\nA\n\nB\nA\n  C  \n"));
        assertEquals(String.format(activity.getString(R.string.import_locks_ok_message), 2, 2), msg);
        assertEquals("B,A,C", rows(locks_uri, "name"));
        // Imported locks get the same need_update, device_type and device_usage as a lock added by
        // hand.
        assertEquals("1|1|3,1|1|3,1|1|3", rows(locks_uri, "need_update", "device_type", "device_usage"));
    }

    @Test
    public void an_import_file_with_a_name_too_long_imports_nothing() {
        open(0);
        String msg = import_file("long.txt", text("Lock names\nA\n" + LONG_NAME + "\n"));
        assertEquals(String.format(activity.getString(R.string.import_locks_lockname_is_to_long_message),
                "long.txt", 3, LONG_NAME, 61, 60), msg);
        assertEquals("", rows(locks_uri, "name"));
    }

    /** The header can't be read: the locks import's own text, and nothing read or imported after. */
    @Test
    public void a_header_read_error_ends_the_import() {
        open(0);
        // Throws on the first read only and then serves the rest of the text, so the header read
        // fails even though later reads would succeed.
        InputStream failing_once = new InputStream() {
            private final InputStream rest = text("Door X\n");
            private boolean failed;
            @Override public int read() throws IOException {
                if (!failed) {
                    failed = true;
                    throw new IOException("read error");
                }
                return rest.read();
            }
        };
        String msg = import_file("broken.txt", failing_once);
        assertEquals(String.format(activity.getString(R.string.error_on_read_locks_import_file), "broken.txt", 4), msg);
        assertEquals("", rows(locks_uri, "name"));
    }

    @Test
    public void a_tap_on_a_lock_shows_its_users() {
        long lock_id = insert_lock("A lock", 1);
        insert_lock("B lock", 1);
        long user_id = insert(UriCon.getUsersUri(mandant_id, 0), "mandant_id", mandant_id, "name", "Miller",
                "forename", "Ann", "notification_flags", 0, "permanent_flags", 0, "alarm_flags", 0,
                "medium_type", 1, "medium_id", 0);
        // Only A lock gets a permission for the user; B lock has none.
        insert(UriCon.getUserLocksPermissionsUri(mandant_id, user_id), "user_id", user_id, "lock_id", lock_id);
        open(2);

        // A tap on row 0 opens the send_mar_response dialog listing the users permitted on A lock.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        idle();
        ListView users = dialog(activity, "send_mar_response").getListView();
        await_rows(users, 1);
        // Column 1 of the users' cursor holds the name written for the user.
        assertEquals("Miller", ((Cursor) users.getItemAtPosition(0)).getString(1));
        press(dialog(activity, "send_mar_response"), DialogInterface.BUTTON_POSITIVE);

        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        idle();
        // For a lock with no permitted user, the same dialog shows this fixed message instead of a
        // list.
        assertEquals("Keine Zugewiesen.", message(dialog(activity, "send_mar_response")));
    }
}
