package com.zenlelio.app.a1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Helpers of the shell's tests: started activities, waiting for loaders. */
public final class ShellTestUtil {
    private ShellTestUtil() {
    }

    /** The activity the application was asked to start last, or null. */
    public static Intent next_started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the activity that an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> build(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds (loaders deliver from a background thread). */
    public static void idle_until(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(5); // the loader's thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            SystemClock.sleep(10); // the main looper's clock
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
