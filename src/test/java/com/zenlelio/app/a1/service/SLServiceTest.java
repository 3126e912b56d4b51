/*
 * Tests the client side of SLService: ServiceConnector starting, binding and stopping the service,
 * echoing a ping, and dispatching replies to its registry of handlers. The handler tests cover two
 * cases. In one, handlers remove themselves during dispatch. In the other, a handler that is
 * registered again has its codes replaced.
 */
package com.zenlelio.app.a1.service;

import static com.zenlelio.app.a1.TestSupport.*;
import static com.zenlelio.app.a1.service.ServiceTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Message;

import com.zenlelio.app.a1.I_NotificationIDs;
import com.zenlelio.app.a1.ServiceConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SLServiceTest {
    private SLService service;

    @After
    public void tearDown() {
        stop_service(service);
    }

    /** ServiceConnector starts and binds SLService, a ping comes back as -2, message 3 stops it. */
    @Test
    public void life() {
        final List<Integer> states = new ArrayList<>();
        // Collects every service state the connector reports; it is removed right after start, so
        // later states are not counted.
        ServiceConnector.ServiceStateListener listener = states::add;
        ServiceConnector.add_service_state_listener(listener);
        service = start_service(false);
        ServiceConnector.remove_service_state_listener(listener);
        // STARTED must come before CONNECTED.
        assertEquals(Arrays.asList(ServiceConnector.ServiceStateListener.STARTED, ServiceConnector.ServiceStateListener.CONNECTED), states);
        // The service runs in the foreground, and its notification channel exists.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(I_NotificationIDs.BT_COMMUNICATOR_NOTIFICATION_CHANNEL_ID));
        assertNotNull(service.get_messenger());

        List<Message> pongs = listen(-2);
        // Code -1 comes back as -2 carrying the same object.
        ServiceConnector.send_message(-1, "ping");
        idle();
        assertEquals(1, pongs.size());
        assertEquals("ping", pongs.get(0).obj);

        // After a stop by message the service has stopped itself and no longer hands out a
        // messenger.
        ServiceConnector.stop_service(app(), false);
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.get_messenger());
    }

    /** A handler that removes itself while a reply is dispatched (as every screen does) leaves the others their reply. */
    @Test
    public void handlers_remove_themselves_during_dispatch() {
        service = start_service(false);
        final List<String> got = new ArrayList<>();
        // Two handlers that each remove themselves while handling the ping.
        for (final String name : new String[]{"a", "b"}) {
            ServiceConnector.add_or_modify_message_handler(new ServiceConnector.MessageHandler() {
                @Override
                public void handle_message(Message msg) {
                    got.add(name);
                    ServiceConnector.remove_handler(this);
                }
            }, new ArrayList<>(Arrays.asList(-2)));
        }
        ServiceConnector.send_message(-1, "ping");
        idle();
        // Both must get the reply, in registration order; a dispatch that skipped b after a
        // removed itself would fail here.
        assertEquals(Arrays.asList("a", "b"), got);
    }

    /** Registering a handler again for other codes (LocksFragment: init, then logs) delivers the new codes only. */
    @Test
    public void re_registration_changes_the_delivered_codes() {
        service = start_service(false);
        final List<Integer> got = new ArrayList<>();
        ServiceConnector.MessageHandler handler = new ServiceConnector.MessageHandler() {
            @Override
            public void handle_message(Message msg) {
                got.add(msg.what);
            }
        };
        // The second call with the same handler object replaces its codes, so 21 and 22 are no
        // longer delivered to it.
        ServiceConnector.add_or_modify_message_handler(handler, new ArrayList<>(Arrays.asList(21, 22, 11)));
        ServiceConnector.add_or_modify_message_handler(handler, new ArrayList<>(Arrays.asList(-2, 42, 11)));
        ServiceConnector.send_message(-1, "ping");
        idle();
        assertEquals(Arrays.asList(-2), got);
        // Once removed, the handler gets nothing; the count stays at the one -2 from before.
        ServiceConnector.remove_handler(handler);
        ServiceConnector.send_message(-1, "ping");
        idle();
        assertEquals(1, got.size());
    }
}
