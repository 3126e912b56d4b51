/*
 * Shared steps for the service tests. create_service plays the system's part: it grants Bluetooth,
 * sets the preferences, builds SLService and registers its binder. start_service then lets
 * ServiceConnector start and bind that instance. listen and whats capture the replies the way a
 * screen receives them. run_session advances the clock to let a session finish, and
 * insert_key_lock writes the key-mode rows.
 */
package com.zenlelio.app.a1.service;

import static com.zenlelio.app.a1.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.zenlelio.app.a1.ServiceConnector;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.standin.StandInLock;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared steps of the service tests: the system's part in starting SLService, and the client's messages. */
public final class ServiceTestSupport {
    /**
     * Holds only static helpers.
     */
    private ServiceTestSupport() {}

    /**
     * The adapter the service uses, to which lock objects appear.
     */
    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Bluetooth on and granted, no beeps; the service as the system creates it for the first start or bind. */
    public static SLService create_service(boolean advertiser) {
        Application app = app();
        // The Bluetooth permissions the service needs, granted before it is created.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(adapter()).setEnabled(true);
        // Needed for the advertising mode, in which the phone runs the GATT server.
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(true);
        // The preferences are written before the service is built, so they are in place when it
        // starts.
        prefs().edit().putBoolean(str(com.zenlelio.app.a1.R.string.pref_bluetooth_audiofeedback_by_communication_key), false)
                .putBoolean(str(com.zenlelio.app.a1.R.string.pref_bluetooth_use_advertiser_key), advertiser).apply();
        // Only onCreate runs here; the start command comes through ServiceConnector.
        SLService service = Robolectric.buildService(SLService.class).create().get();
        // Registers this instance's binder, so a bindService by ServiceConnector reaches the same
        // service instead of a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SLService.class),
                service.onBind(new Intent(app, SLService.class)));
        return service;
    }

    /** The service created and started, as a screen starts it. */
    static SLService start_service(boolean advertiser) {
        SLService service = create_service(advertiser);
        ServiceConnector.start_service(app(), false);
        // Drains the looper so the start and bind callbacks have run when the service is returned.
        idle();
        return service;
    }

    public static void stop_service(SLService service) {
        // Stops through the connector, then runs onDestroy on the same instance and drains the
        // looper.
        ServiceConnector.stop_service(app(), true);
        service.onDestroy();
        idle();
    }

    /** Lets a session run: the STP write timers (10 ms) go off, the connection timeouts (30 s by default) do not. */
    public static void run_session() {
        // 5 s is far beyond the 10 ms write timers and well under the 30 s default timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The messages of the given codes the service sends to its client, as a screen receives them. */
    public static List<Message> listen(Integer... codes) {
        final List<Message> got = new ArrayList<>();
        ServiceConnector.add_or_modify_message_handler(new ServiceConnector.MessageHandler() {
            @Override
            public void handle_message(Message msg) {
                // The dispatched Message is handed back to the looper once the handler returns, so
                // a copy is kept.
                Message copy = new Message();
                copy.copyFrom(msg);
                copy.what = msg.what;
                got.add(copy);
            }
        }, new ArrayList<>(Arrays.asList(codes)));
        return got;
    }

    /**
     * The codes in arrival order, for comparing with an expected list.
     */
    public static List<Integer> whats(List<Message> messages) {
        List<Integer> whats = new ArrayList<>();
        for (Message m : messages) {
            whats.add(m.what);
        }
        return whats;
    }

    /** As the key mode's import: an external mandant with this phone's id 0x555 and its lock 0x4321. */
    public static void insert_key_lock(StandInLock lock, String update_file_frame) {
        // The lock's side: initialised, with device id 0x4321, the same as the row's random_id.
        lock.initialised = true;
        lock.device_id = 0x4321;
        ContentValues values = new ContentValues();
        values.put("mandant_name", "X");
        values.put("mandant_uid", 7);
        values.put("passwd", "");
        values.put("mar_recived_on", 1);
        values.put("mar_viewed", false);
        values.put("admin_tel_nr", "");
        // This phone's id in the external mandant; the lock in manual_open lists 0x0555.
        values.put("own_random_id", 0x0555);
        long xtrn_mandant = Long.parseLong(app().getContentResolver().insert(UriCon.getXtrnMandantsUri(0), values).getLastPathSegment());
        values = new ContentValues();
        values.put("mandant_id", xtrn_mandant);
        values.put("random_id", 0x4321);
        values.put("data_state_id", 1);
        values.put("name", "gate");
        // May be null, as in manual_open; otherwise the hex frame the phone brings to the lock.
        values.put("update_file_frame", update_file_frame);
        app().getContentResolver().insert(UriCon.getXtrnLocksUri(xtrn_mandant, 0), values);
    }
}
