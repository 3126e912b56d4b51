package com.zenlelio.stpcwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StpCwrapper through the native stand-in of stubs/stpcwrapper-lib. */
@RunWith(RobolectricTestRunner.class)
public class StpCwrapperTest {

    private static final SecureRandom RND = new SecureRandom();

    private static byte[] random() {
        byte[] r = new byte[32];
        RND.nextBytes(r);
        return r;
    }

    /** Records the events the wrapper hands on. */
    static class Events implements StpCwrapper.I_StpEventListener {
        int established, closed = -1, xfer = -1;
        final List<byte[]> rx = new ArrayList<>();
        final List<Integer> tx = new ArrayList<>();
        boolean wants_close;

        public void stpw_cb_event_established(byte[] key) { established++; }
        public void stpw_cb_event_closed(int reason) { closed = reason; }
        public void stpw_cb_event_rx(int xfer_id, byte[] data, int off, int len, boolean peer_wants_close, boolean end) {
            assertTrue(end);
            xfer = xfer_id;
            wants_close = peer_wants_close;
            rx.add(Arrays.copyOfRange(data, off, off + len));
        }
        public void stpw_cb_event_tx(int xfer_id) { tx.add(xfer_id); }
    }

    /** A wrapper with a server on a fresh key pair, as the service sets it up. */
    private static StpCwrapper server(Events events) throws Exception {
        StpCwrapper w = new StpCwrapper(random());
        w.set_listener(events);
        byte[] priv = new byte[32], pub = new byte[32];
        w.stpw_key_generate(random(), 32, priv, pub);
        assertTrue(w.stpw_create_server(random(), 32, priv, pub) >= 0);
        return w;
    }

    /** Sends everything from's queue to to, packet by packet; returns the last tx result. */
    private static int pump(StpCwrapper from, StpCwrapper to, List<byte[]> packets) {
        while (true) {
            byte[] buf = new byte[1024];
            int[] len = {-1};
            int ret = from.stpw_tx_to_iface(buf, len, 1024);
            if (len[0] > 0) {
                assertTrue(len[0] <= 20);
                packets.add(Arrays.copyOf(buf, len[0]));
                int[] consumed = {0};
                assertEquals(0, to.stpw_rx_from_iface(Arrays.copyOf(buf, len[0]), len[0], consumed, new boolean[1]));
                assertEquals(len[0], consumed[0]);
            }
            if (ret != 0) return ret;
        }
    }

    @Test
    public void keys_certificates_and_aoi_are_made_from_the_inputs() throws Exception {
        StpCwrapper w = new StpCwrapper(random());
        byte[] priv1 = new byte[32], pub1 = new byte[32], priv2 = new byte[32], pub2 = new byte[32];
        w.stpw_key_generate(random(), 32, priv1, pub1);
        w.stpw_key_generate(random(), 32, priv2, pub2);
        assertFalse(Arrays.equals(pub1, pub2) || Arrays.equals(priv1, priv2) || Arrays.equals(pub1, new byte[32]));

        // as EditMandantNameDialog and EditQrCodePhabletFragment call it
        byte[] root_sec = new byte[32], root_pub = new byte[32], root_sec2 = new byte[32], root_pub2 = new byte[32];
        assertEquals(0, w.idrw_root_generate(1, root_sec, root_pub));
        assertEquals(0, w.idrw_root_generate(1, root_sec2, root_pub2));
        assertFalse(Arrays.equals(root_pub, root_pub2));
        byte[] rig_id = ByteUtils.longToBytes(0x1122334455L, new byte[8], 0);
        byte[] sig = new byte[64], cert = new byte[1024];
        int[] cert_len = {cert.length};
        assertEquals(0, w.idrw_device_end_generate(root_sec, root_pub, rig_id, pub1, sig, cert, cert_len, 1024,
                1, 7, (short) 2, 0, 4711, (byte) 3, 4711));
        assertTrue(cert_len[0] > 40 && cert_len[0] <= 76); // fits the QR code of a phone key
        assertFalse(Arrays.equals(sig, new byte[64]));
        byte[] c = Arrays.copyOf(cert, cert_len[0]);
        assertEquals(0, w.idrw_device_end_cert_check(root_pub, rig_id, pub1, sig, c, c.length, 1, 7, (short) 2, 0, 4711, (byte) 3, 4711));
        assertNotEquals(0, w.idrw_device_end_cert_check(root_pub, rig_id, pub1, sig, c, c.length, 1, 7, (short) 2, 0, 4712, (byte) 3, 4711));
        assertNotEquals(0, w.idrw_device_end_cert_check(root_pub2, rig_id, pub1, sig, c, c.length, 1, 7, (short) 2, 0, 4711, (byte) 3, 4711));
        assertNotEquals(0, w.idrw_device_end_cert_check(root_pub, rig_id, pub2, sig, c, c.length, 1, 7, (short) 2, 0, 4711, (byte) 3, 4711));
        // a root secret that is not the public key's
        assertNotEquals(0, w.idrw_device_end_generate(root_sec2, root_pub, rig_id, pub1, sig, cert, cert_len, 1024,
                1, 7, (short) 2, 0, 4711, (byte) 3, 4711));

        // as LocksFragment calls it
        byte[] aoi = new byte[140];
        int[] aoi_len = {aoi.length};
        assertEquals(0, w.aoiw_v1_gen_tlv(root_sec, root_pub, rig_id, aoi, aoi_len, aoi.length, 1, 1000L, 1060L,
                (byte) 3, 4711, 1, 0x1234, 0xabcdef));
        assertTrue(aoi_len[0] > 64 && aoi_len[0] <= 140);
        w.free();
    }

    @Test
    public void framing_delivers_whole_messages_between_two_wrappers() throws Exception {
        Events app_events = new Events(), lock_events = new Events();
        StpCwrapper app = server(app_events), lock = server(lock_events);
        byte[] buf = new byte[1024];
        int[] len = {-1};
        assertEquals(StpCwrapper.STP_ERROR_NO_DATA_AVAILABLE, app.stpw_tx_to_iface(buf, len, 1024));

        // the lock talks first: a 50-byte request goes out in 20-byte packets
        byte[] request = new byte[50];
        RND.nextBytes(request);
        assertEquals(0, lock.stpw_rx_from_app(-1, request, request.length));
        List<byte[]> packets = new ArrayList<>();
        assertEquals(StpCwrapper.STP_ERROR_NO_DATA_AVAILABLE, pump(lock, app, packets));
        assertEquals(3, packets.size());
        assertEquals(1, app_events.established);
        assertEquals(1, app_events.rx.size());
        assertArrayEquals(request, app_events.rx.get(0));
        assertEquals(Arrays.asList(app_events.xfer), lock_events.tx);

        // the answer goes back on that transfer
        int[] total = {0}, sent = {0};
        assertEquals(0, app.stpw_rx_from_app(app_events.xfer, new byte[] {8, 1, 2}, 3));
        assertEquals(StpCwrapper.STP_ERROR_NO_DATA_AVAILABLE, pump(app, lock, packets));
        assertEquals(0, app.stpw_xfer_stat(app_events.xfer, total, sent));
        assertEquals(3, total[0]);
        assertEquals(3, sent[0]);
        assertEquals(1, lock_events.established);
        assertArrayEquals(new byte[] {8, 1, 2}, lock_events.rx.get(0));
        assertEquals(app_events.xfer, lock_events.xfer);

        // a second message: still one established event
        assertEquals(0, lock.stpw_rx_from_app(-1, new byte[] {0, 0, 0}, 3));
        pump(lock, app, packets);
        assertEquals(1, app_events.established);
        assertEquals(2, app_events.rx.size());

        // after a close the last frame comes with -1039, and the peer hears of it
        assertEquals(0, app.stpw_rx_from_app(app_events.xfer, new byte[] {8}, 1));
        assertEquals(0, app.stpw_connection_close());
        assertEquals(StpCwrapper.STP_ERROR_CONNECTION_FINISHED, pump(app, lock, packets));
        assertTrue(app.is_connection_finished(false));
        assertArrayEquals(new byte[] {8}, lock_events.rx.get(1));
        assertTrue(lock_events.wants_close);
        assertEquals(0, lock_events.closed);
        // with nothing queued, the close goes out as a bare frame
        assertEquals(0, lock.stpw_connection_close());
        len[0] = -1;
        assertEquals(StpCwrapper.STP_ERROR_CONNECTION_FINISHED, lock.stpw_tx_to_iface(buf, len, 1024));
        assertEquals(1, len[0]);
        app.free();
        lock.free();
        // a wrapper that never made a server (peer -1) is freed as well
        new StpCwrapper(random()).free();
    }
}
