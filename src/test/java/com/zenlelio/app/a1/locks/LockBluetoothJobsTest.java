/*
 * Drives the locks section of AdminMainActivity through Bluetooth jobs against the simulated lock
 * held in lock: initialising a new lock, a lock taking its pending data, and reading logs. setUp
 * creates the mandant, grants the Bluetooth and notification permissions, turns the adapter on and
 * routes the screen's binds to one SLService. Each test opens the section and starts a job;
 * lock_in_range then makes the lock appear and advances the main looper until the job ends.
 * Results are checked in the alert shown, in the lock's fields and in the provider's lock rows.
 */
package com.zenlelio.app.a1.locks;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.locks.LocksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenlelio.app.a1.AdminMainActivity;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.standin.LockGattServerShadow;
import com.zenlelio.standin.StandInLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The lock jobs over Bluetooth from the locks screen, with SLService and the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockGattServerShadow.class)
public class LockBluetoothJobsTest {
    /**
     * A new lock for each test; tests preset its fields, such as initialised, device_id and
     * mandant_uid, before it comes into range.
     */
    private final StandInLock lock = new StandInLock();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed system adapter, enabled in setUp and passed to the lock when it appears.
     */
    private BluetoothAdapter adapter;
    /**
     * Built once here through Robolectric; every bindService for SLService is answered with its
     * binder, so the screen and the test share this one instance.
     */
    private SLService service;
    private long mandant_id;
    private Uri locks_uri;
    private AdminMainActivity activity;

    /** Bluetooth on and granted; the service as the system creates it when the screen starts it. */
    @Before
    public void setUp() {
        mandant_id = insert_mandant("M");
        locks_uri = UriCon.getLocksUri(mandant_id, 0);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_bluetooth_audiofeedback_by_communication_key), false).apply();
        // create() runs only onCreate; the service is not started through an intent.
        service = Robolectric.buildService(SLService.class).create().get();
        // Routes bindService for this component to the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SLService.class),
                service.onBind(new Intent(app, SLService.class)));
    }

    @After
    public void tearDown() {
        // Order matters: settle first, so no loader is still querying. Then stop the service and
        // call onDestroy by hand, since it was not destroyed through Robolectric's controller.
        // Last, idle runs whatever the stop posted.
        settle();
        ServiceConnector.stop_service(app, true);
        service.onDestroy();
        idle();
    }

    /** The lock comes into range; the session's STP timers run, its connection timeouts (30 s by default) do not. */
    private void lock_in_range() {
        // Runs the main-looper work already queued, such as the job the test just started, before
        // the lock appears.
        idle();
        lock.appear(adapter, "00:11:22:33:44:55");
        // Five seconds of looper time let the session's timers run while staying under the 30 s
        // connection timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void initialise_a_new_lock() {
        activity = open_section(R.id.nav_locks);
        activity.findViewById(R.id.fab_locks).performClick();
        idle();
        AlertDialog dialog = dialog(activity, "new_lock");
        ((EditText) dialog.findViewById(R.id.edit_lock_name)).setText("Door");
        // The neutral button of the new-lock dialog starts the initialisation over Bluetooth, as
        // the success alert after lock_in_range shows.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        lock_in_range();
        assertEquals(String.format(activity.getString(R.string.init_lock_successful), "Door"), message(last_alert()));
        assertTrue(lock.initialised);
        // rows joins is_initialized and uid with "|"; the stored uid must be the uid the lock
        // reports.
        assertEquals("1|" + lock.uid, rows(locks_uri, "is_initialized", "uid"));
    }

    /** The lock takes its data in a session: its row and the list show it up to date; a new permission marks it again. */
    @Test
    public void a_lock_that_took_its_data_is_up_to_date() {
        lock.initialised = true;
        lock.device_id = 0x1234;
        // random_id is set to the lock's device_id and uid to its uid; need_update 1 marks the row
        // as having data to send.
        long lock_id = insert(locks_uri, "mandant_id", mandant_id, "random_id", lock.device_id, "uid", lock.uid, "name", "Door",
                "open_time", 6, "is_initialized", 1, "need_update", 1, "device_type", 1, "device_usage", 3);
        activity = open_section(R.id.nav_locks);
        ListView list = activity.findViewById(android.R.id.list);
        // The loader fills the list on a worker thread, so the test waits until the first row
        // shows the update icon.
        await(() -> icon(list) == R.drawable.update_48);
        lock_in_range();
        // After the session the row's need_update is 0, and the list's icon switches back to the
        // door.
        assertEquals("0", rows(locks_uri, "need_update"));
        await(() -> icon(list) == R.drawable.door_48);

        long user = insert_user(mandant_id, "Smith", "F");
        insert(UriCon.getUserLocksPermissionsUri(mandant_id, user), "user_id", user, "lock_id", lock_id);
        assertEquals("1", rows(locks_uri, "need_update"));
    }

    /** The resource of the icon the list's first row shows, 0 before it has a row. */
    private static int icon(ListView list) {
        if (list.getCount() == 0) return 0;
        // getView without a convertView builds a fresh row view for position 0; its name TextView
        // carries the icon as its start compound drawable.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.locks_row_lock_name);
        // getCreatedFromResId gives the resource the drawable was loaded from, which the tests
        // compare with R.drawable ids.
        return shadowOf(name.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    @Test
    public void read_the_logs_of_an_initialised_lock() {
        lock.initialised = true;
        // The lock takes the mandant_uid stored for the mandant, read back as text through rows
        // and then parsed.
        lock.mandant_uid = Long.parseLong(rows(UriCon.getMandantsUri(mandant_id), "mandant_uid"));
        lock.device_id = 0x1234;
        insert(locks_uri, "mandant_id", mandant_id, "random_id", lock.device_id, "uid", lock.uid, "name", "Door",
                "open_time", 6, "is_initialized", 1, "need_update", 0, "device_type", 1, "device_usage", 3);
        activity = open_section(R.id.nav_locks);
        ListView list = activity.findViewById(android.R.id.list);
        await_rows(list, 1);
        // Checks row 0 and picks the get-logs action from the list's action mode.
        cab(list, R.id.action_get_logs, 0);
        lock_in_range();
        assertEquals(String.format(activity.getString(R.string.request_logs_successful), "Door"), message(last_alert()));
    }
}
