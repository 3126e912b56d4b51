/*
 * Helpers for tests that go through the app shell: reading the next started activity, building it
 * as the system would, creating a mandant through the overview dialog, and waiting for loaders.
 * Typically a test calls next_started() after an action, hands that intent to build(), and calls
 * idle_until() when a list fills from a background loader.
 */
package com.zenlelio.app.a1;

import static com.zenlelio.app.a1.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Helpers of the shell's tests: started activities, a new mandant, waiting for loaders. */
public final class ShellTestUtil {
    private ShellTestUtil() {
    }

    /** The activity the application was asked to start last, or null. */
    public static Intent next_started() {
        // Reading the intent takes it from the application's queue of started activities, so a
        // second call returns the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the activity that an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> build(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the name in the intent's component, so the intent must be
        // explicit.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The mandants overview's FAB, its new-mandant dialog with name and factory reset key, OK. */
    public static void create_mandant(FragmentActivity activity, String name) {
        activity.findViewById(R.id.fab_mandants).performClick();
        AlertDialog dialog = dialog(activity, "new_mandant");
        type(dialog, R.id.name_editor, name);
        // The factory reset key is typed twice, once into its field and once into the confirmation
        // field, so the two match.
        type(dialog, R.id.frk_editor, "12345678");
        type(dialog, R.id.frk_confirm_editor, "12345678");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Runs the main looper until the condition holds (loaders deliver from a background thread). */
    public static void idle_until(BooleanSupplier condition) {
        // At most 500 rounds of about 15 ms each, then it gives up without failing; the caller's
        // own assertions report a condition that never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(5); // the loader's thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            SystemClock.sleep(10); // the main looper's clock
            idle();
        }
        // One more idle so messages posted by the last delivery run even when the condition
        // already held at entry.
        idle();
    }
}
