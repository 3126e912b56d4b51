/*
 * Helpers for the locks-related tests. insert and rows write and read provider rows through the
 * application's ContentResolver. open_section starts AdminMainActivity and switches its drawer
 * section. await, await_rows and settle poll until the loaders' background queries have delivered.
 * cab and last_alert drive the list's contextual action mode and the dialog shown last. Most
 * helpers call idle between steps, so work posted to the main looper runs before the next step.
 */
package com.zenlelio.app.a1.locks;

import static com.zenlelio.app.a1.TestSupport.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Steps of the locks, day profile and week profile tests: rows in the real provider, the admin
 * window on one of its sections, waiting for its loaders and the list's action mode.
 */
public final class LocksTestSupport {
    private LocksTestSupport() {}

    /**
     * column_values alternates column names and values, and each value is stored as its
     * String.valueOf text. An odd count throws ArrayIndexOutOfBoundsException on the missing
     * value. The new row's id is parsed from the last segment of the URI the insert returns.
     */
    public static long insert(Uri uri, Object... column_values) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < column_values.length; i += 2) {
            values.put((String) column_values[i], String.valueOf(column_values[i + 1]));
        }
        return Long.parseLong(app().getContentResolver().insert(uri, values).getLastPathSegment());
    }

    /** The rows of uri in _id order, each as its columns' values joined by "|", joined by ",". */
    public static String rows(Uri uri, String... columns) {
        StringBuilder sb = new StringBuilder();
        // Sorting by _id fixes the row order. An empty result gives "", and a NULL value is
        // appended as the text "null".
        try (Cursor c = app().getContentResolver().query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? "," : "");
                for (int i = 0; i < columns.length; i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
            }
        }
        return sb.toString();
    }

    /** The admin window on the only mandant, showing the drawer section nav_item. */
    public static AdminMainActivity open_section(int nav_item) {
        // setup() takes the activity through its start-up until it is visible; idle then runs what
        // that posted before a drawer item is chosen.
        AdminMainActivity activity = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        idle();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Triggers the drawer item as a tap would, with flags 0.
        navigation.getMenu().performIdentifierAction(nav_item, 0);
        idle();
        return activity;
    }

    /** Loaders query on a worker thread; runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, because the loaders run on real threads
        // while the looper is paused.
        long end = System.nanoTime() + 10_000_000_000L;
        idle();
        // Before each check, idle runs the loader results posted back to the main looper; checks
        // are 10 ms apart.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Waits for the loaders' queries still running, e.g. the reload after the test's last write,
     * so none runs into the next test's database.
     */
    public static void settle() {
        // AsyncTask's shared pool, where the loaders' queries run; on Android it is a
        // ThreadPoolExecutor, which the cast relies on.
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both conditions are needed: a query still in the queue has not started, so the active
        // count alone would miss it.
        await(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
    }

    public static void await_rows(ListView list, int rows) {
        await(() -> list.getCount() == rows);
    }

    public static AlertDialog last_alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Checks the rows at positions, which starts the list's action mode, and picks action. */
    public static void cab(ListView list, int action, int... positions) {
        for (int position : positions) list.setItemChecked(position, true);
        idle();
        // Reads the mode from the list's field mChoiceActionMode by reflection. The mode exists
        // only after a row has been checked, so at least one position is needed.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(action, 0);
        // Lets the dialogs or provider work the action posted run before the test checks them.
        idle();
    }
}
