package com.zenlelio.app.a1.smartkey;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.service.ServiceTestSupport.insert_key_lock;
import static com.zenlelio.app.a1.service.ServiceTestSupport.listen;
import static com.zenlelio.app.a1.service.ServiceTestSupport.run_session;
import static com.zenlelio.app.a1.service.ServiceTestSupport.whats;
import static com.zenlelio.app.a1.smartkey.SmartkeyTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.app.a1.service.SLService;
import com.zenlelio.standin.LockGattServerShadow;
import com.zenlelio.standin.StandInLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockGattServerShadow.class)
public class SmartkeyServiceTest {
    private Application app;
    /**
     * The default adapter, switched on in setUp; StandInLock appears through it.
     */
    private BluetoothAdapter adapter;
    /**
     * Built by hand rather than through startService, so the tests hold the same instance the
     * screen binds to.
     */
    private SLService service;
    private SharedPreferences prefs;

    /** Bluetooth on and granted; the service as the system creates it when the key screen starts it. */
    @Before
    public void setUp() throws Exception {
        resolver();
        app = (Application) app();
        // The runtime permissions are granted up front so that permission checks pass in every
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(app.getString(R.string.pref_bluetooth_audiofeedback_by_communication_key), false).apply();
        service = Robolectric.buildService(SLService.class).create().get();
        // From here on, bindService for SLService hands back this instance's binder, which is what
        // lets ServiceConnector.isBound() turn true once SmartGo is on.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SLService.class),
                service.onBind(new Intent(app, SLService.class)));
    }

    @After
    public void tearDown() {
        // The service was built by hand, so onDestroy is called explicitly after stopping it
        // through ServiceConnector; idle() then runs whatever those steps posted.
        ServiceConnector.stop_service(app, true);
        service.onDestroy();
        idle();
    }

    @Test
    public void smartgo_on_starts_the_service_and_off_stops_it() {
        SmartkeyMainActivity2 activity = Robolectric.buildActivity(SmartkeyMainActivity2.class).setup().get();
        View smartgo = activity.findViewById(R.id.fragment_smartkey_smartgo_layout);

        // The first click turns SmartGo on: it stores both flags, starts SLService and binds to
        // it.
        smartgo.performClick();
        idle();
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_smartgo_enable_key), false));
        assertTrue(prefs.getBoolean(app.getString(R.string.sp_start_service_on_boot_or_update), false));
        assertEquals(SLService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ServiceConnector.isBound());

        // The second click turns SmartGo off: the flag is cleared and the service stops itself.
        smartgo.performClick();
        idle();
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_smartgo_enable_key), true));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void manual_open_starts_the_service_runs_a_session_with_the_lock_and_ends() {
        SmartkeyMainActivity2 activity = Robolectric.buildActivity(SmartkeyMainActivity2.class).setup().get();
        View open = activity.findViewById(R.id.open_button2);

        // Pressing open starts the service and disables the button while the progress bar shows
        // the connection attempt.
        open.performClick();
        idle();
        assertEquals(SLService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(open.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connection_time_progress_bar2).getVisibility());

        StandInLock lock = new StandInLock();
        // The lock appears only after the press. Advancing the main looper by five seconds lets it
        // be found and the session finish, and a non-empty received list shows the phone really
        // talked to it.
        lock.appear(adapter, "00:11:22:33:44:55");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(lock.received.isEmpty());
        assertTrue(open.isEnabled());   // the session ended (11): the screen is ready for the next open
    }

    /** The screen is left while the service it started connects: back on it, the open goes on. */
    @Test
    public void manual_open_goes_on_when_the_screen_comes_back_to_a_connected_service() {
        StandInLock lock = new StandInLock();
        insert_key_lock(lock, null);
        // The lock now lists the phone's key, so a session with it can open it.
        lock.phones.add(0x0555);
        ActivityController<SmartkeyMainActivity2> controller = Robolectric.buildActivity(SmartkeyMainActivity2.class).setup();
        View open = controller.get().findViewById(R.id.open_button2);
        open.performClick();
        // The screen is paused right after the press, before any session can run.
        controller.pause();
        idle();
        // The list of running services is faked so that the screen sees SLService as running when
        // it resumes; the button must then stay disabled, as it was during the open.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SLService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
        controller.resume();
        assertFalse(open.isEnabled());

        lock.appear(adapter, "00:11:22:33:44:55");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(lock.opened);
        assertTrue(open.isEnabled());
    }

    /** SmartGo on: a lock that lists this phone's key opens (12), one that doesn't stays shut (13); SmartGo off, none opens. */
    @Test
    public void smartgo_opens_a_lock_that_knows_the_phone() {
        StandInLock lock = new StandInLock();
        insert_key_lock(lock, null);
        lock.phones.add(0x0555);
        SmartkeyMainActivity2 activity = Robolectric.buildActivity(SmartkeyMainActivity2.class).setup().get();
        View smartgo = activity.findViewById(R.id.fragment_smartkey_smartgo_layout);
        // The listener is registered before SmartGo is switched on, so no message 12 or 13 from
        // the first session is missed.
        List<Message> got = listen(12, 13);
        smartgo.performClick();
        idle();

        lock.appear(adapter, "00:11:22:33:44:55");
        run_session();
        assertTrue(lock.opened);
        // With the phone removed from the lock's list, the second appearance must leave the lock
        // shut, and the two sessions must report 12 and then 13 in that order.
        lock.phones.clear();
        lock.appear(adapter, "00:11:22:33:44:55");
        run_session();
        assertFalse(lock.opened);
        assertEquals(Arrays.asList(12, 13), whats(got));

        // SmartGo is switched off again; the lock lists the phone once more and still gets
        // traffic, yet must not open.
        smartgo.performClick();
        idle();
        lock.phones.add(0x0555);
        // received is cleared so the later non-empty check sees only this third session.
        lock.received.clear();
        lock.appear(adapter, "00:11:22:33:44:55");
        run_session();
        assertFalse(lock.received.isEmpty());
        assertFalse(lock.opened);
    }
}
