package com.zenlelio.app.a1.service;

import static com.zenlelio.app.a1.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.zenlelio.app.a1.ServiceConnector;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared steps of the service tests: the system's part in starting SLService, and the client's messages. */
public final class ServiceTestSupport {
    private ServiceTestSupport() {}

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Bluetooth on and granted, no beeps; the service as the system creates it for the first start or bind. */
    public static SLService create_service(boolean advertiser) {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(true);
        prefs().edit().putBoolean(str(com.zenlelio.app.a1.R.string.pref_bluetooth_audiofeedback_by_communication_key), false)
                .putBoolean(str(com.zenlelio.app.a1.R.string.pref_bluetooth_use_advertiser_key), advertiser).apply();
        SLService service = Robolectric.buildService(SLService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SLService.class),
                service.onBind(new Intent(app, SLService.class)));
        return service;
    }

    /** The service created and started, as a screen starts it. */
    static SLService start_service(boolean advertiser) {
        SLService service = create_service(advertiser);
        ServiceConnector.start_service(app(), false);
        idle();
        return service;
    }

    public static void stop_service(SLService service) {
        ServiceConnector.stop_service(app(), true);
        service.onDestroy();
        idle();
    }

    /** Lets a session run: the STP write timers (10 ms) go off, the connection timeouts (30 s by default) do not. */
    public static void run_session() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The messages of the given codes the service sends to its client, as a screen receives them. */
    static List<Message> listen(Integer... codes) {
        final List<Message> got = new ArrayList<>();
        ServiceConnector.add_or_modify_message_handler(new ServiceConnector.MessageHandler() {
            @Override
            public void handle_message(Message msg) {
                Message copy = new Message();
                copy.copyFrom(msg);
                copy.what = msg.what;
                got.add(copy);
            }
        }, new ArrayList<>(Arrays.asList(codes)));
        return got;
    }

    static List<Integer> whats(List<Message> messages) {
        List<Integer> whats = new ArrayList<>();
        for (Message m : messages) {
            whats.add(m.what);
        }
        return whats;
    }
}
