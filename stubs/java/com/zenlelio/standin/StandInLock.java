/*
 * STAND-IN for a lock device. The locks are devices of their maker and are not rebuilt; this plays
 * one lock for tests and the start command, over Robolectric's Bluetooth shadows, in both
 * transports: as a GATT peripheral the app's scan finds and connects to, or as a central that
 * connects to the app's GATT server. It speaks the framing of the stand-in for stpcwrapper-lib
 * (stubs/stpcwrapper-lib: packets of at most 20 bytes, a one-byte header: 0x80 MORE, 0x40 CLOSE,
 * bits 0-5 the transfer id) and the SAP frames a lock sends: hello, device info, time, data
 * revision, its data sets (single sets when the revision differs, the update file when the app
 * offers one), job polls, job results and logs. It keeps its own state (uid, type, initialised,
 * mandant, data revision and sets, log entries) and answers from it.
 */
package com.zenlelio.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInLock {
    // the lock's GATT service: the app's SLService names the same values
    public static final UUID SERVICE_UUID_2 = UUID.fromString("0000fd10-0000-1000-8000-00805f9b34fb");
    public static final UUID ADV_TX_UUID_2 = UUID.fromString("0000fd11-0000-1000-8000-00805f9b34fb");
    public static final UUID SCN_TX_UUID_2 = UUID.fromString("0000fd12-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // ---- the lock's own state
    public int uid = 0xCCBBAA;
    public int device_type = 1; // DKC
    public int device_usage = 3; // access unit
    public boolean initialised = false;
    public long mandant_uid = 0;
    public int device_id = 0;
    public long data_revision = 0;
    /** The data sets the app brought, by class << 8 | id: the answer's body (revision first). */
    public final java.util.Map<Integer, byte[]> data = new java.util.TreeMap<>();
    /** The sets a lock asks when the app's data revision differs from its own. */
    static final int[][] SETS = {{0x0b, 0x08}, {0x0b, 0x07}, {0x0b, 0x06}, {0x0b, 0x01}, {0x0b, 0x02},
            {0x0a, 0x03}, {0x0a, 0x04}, {0x05, 0x00}, {0x05, 0x01}, {0x05, 0x02}, {0x05, 0x03}};
    /** The last update file the app brought (whole answer frame), null before. */
    public byte[] update_file = null;
    /** Its cpu's application firmware: version and the file the app brought (null before). */
    public int firmware_version = 0x0102;
    public byte[] firmware = null;
    static final int CPU_ID = 1;
    static final long CPU_UID = 0x11223344L;
    /** The time the app gave (TimeDataRelative and weekday), 0 before. */
    public long time_data = 0;
    public int weekday = -1;
    public final List<byte[]> log_entries = new ArrayList<>();
    /** The Mifare card held at the knob (7-byte uid) and the cards this lock initialised. */
    public byte[] card_uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    public final List<Integer> cards = new ArrayList<>();
    /** Ids of the phones (media) its smartphone list holds; manual open or SmartGo from a listed phone opens. */
    public final List<Integer> phones = new ArrayList<>();
    /** What the lock received from the app, whole messages in order. */
    public final List<byte[]> received = new ArrayList<>();
    public boolean connected = false;
    /** The app's pings (its one request outside the jobs) the lock answered. */
    public int pings = 0;
    /** Whether a manual or SmartGo access opened the lock in its last session. */
    public boolean opened = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private int tx_xfer = 0;
    private String last_request = "";
    private boolean job_available = false;
    private boolean update_available = false;
    private int last_job_id = 0;
    private long new_revision = 0;
    private int set = 0;

    // client mode (the app scans and connects)
    private BluetoothGatt gatt;
    private BluetoothGattCallback app_callback;
    private BluetoothGattCharacteristic adv_tx;
    // server mode (the lock connects to the app's GATT server)
    private BluetoothGattServer server;
    private BluetoothDevice device;
    private static StandInLock server_peer;

    // ------------------------------------------------------------------ client mode

    /** Shows the lock to the app's running scan; the app's connect reaches this lock. */
    public void appear(BluetoothAdapter adapter, String address) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::on_new_gatt);
        ScanResult result = new ScanResult(device, null, -50, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void on_new_gatt(BluetoothGatt new_gatt) {
        gatt = new_gatt;
        app_callback = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID_2, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic scn_tx = new BluetoothGattCharacteristic(SCN_TX_UUID_2,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        adv_tx = new BluetoothGattCharacteristic(ADV_TX_UUID_2,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        adv_tx.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(scn_tx);
        service.addCharacteristic(adv_tx);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(adv_tx);
        // the app's callbacks come later, as on a phone; the lock sees the app's writes
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int new_state) {
                connected = new_state == BluetoothProfile.STATE_CONNECTED;
                handler.post(() -> app_callback.onConnectionStateChange(g, status, new_state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                handler.post(() -> app_callback.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                handler.post(() -> app_callback.onDescriptorWrite(g, descriptor, status));
                handler.post(StandInLock.this::start_session);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] packet = characteristic.getValue().clone();
                handler.post(() -> app_callback.onCharacteristicWrite(g, characteristic, status));
                handler.post(() -> receive(packet));
            }
        });
        handler.post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    // ------------------------------------------------------------------ server mode

    /** Connects to the app's GATT server, enables its notifications and starts the session. */
    public void connect_to(BluetoothGattServer gatt_server, BluetoothAdapter adapter, String address) {
        server = gatt_server;
        server_peer = this;
        device = adapter.getRemoteDevice(address);
        connected = true;
        shadowOf(server).notifyConnection(device);
        handler.post(this::start_session);
    }

    /** The app notified a packet (called by LockGattServerShadow). */
    static void notified(BluetoothGattCharacteristic characteristic) {
        if (server_peer != null && characteristic.getUuid().equals(ADV_TX_UUID_2)) {
            byte[] packet = characteristic.getValue().clone();
            StandInLock lock = server_peer;
            lock.handler.post(() -> lock.receive(packet));
        }
    }

    // ------------------------------------------------------------------ framing

    private void send(byte[] message, boolean close) {
        int xfer = tx_xfer++ & 0x3f;
        int pos = 0;
        do {
            int n = Math.min(19, message.length - pos);
            byte[] packet = new byte[n + 1];
            boolean last = pos + n >= message.length;
            packet[0] = (byte) (xfer | (last ? (close ? 0x40 : 0) : 0x80));
            System.arraycopy(message, pos, packet, 1, n);
            pos += n;
            send_packet(packet);
        } while (pos < message.length);
    }

    private void send_packet(byte[] packet) {
        handler.post(() -> {
            if (!connected) {
                return;
            }
            if (server != null) {
                BluetoothGattService service = server.getService(SERVICE_UUID_2);
                shadowOf(server).notifyOnCharacteristicWriteRequest(device, 0,
                        service.getCharacteristic(SCN_TX_UUID_2), false, false, 0, packet);
            } else {
                adv_tx.setValue(packet);
                app_callback.onCharacteristicChanged(gatt, adv_tx);
            }
        });
    }

    private void receive(byte[] packet) {
        rx.write(packet, 1, packet.length - 1);
        if ((packet[0] & 0x80) == 0) {
            byte[] message = rx.toByteArray();
            rx.reset();
            if (message.length > 0) {
                received.add(message);
                if ((message[0] & 0x0c) != 0x08) {
                    // a request of the app, not an answer: its ping, answered on a transfer of its own
                    pings++;
                    send(new byte[]{0x08}, false);
                } else {
                    answer(message);
                }
            }
        }
    }

    // ------------------------------------------------------------------ what a lock sends

    private void start_session() {
        last_request = "hello";
        opened = false;
        int cfg = 0x04 | (initialised ? 0x01 : 0);
        ByteArrayOutputStream hello = new ByteArrayOutputStream();
        write(hello, 0x04, 0x00, 0x05, 0x05, cfg, 0, 0, 0x02, 0x30, 0x75, 0x02, 0x01);
        le(hello, device_type, 2);
        hello.write(device_usage);
        le(hello, uid, 3);
        if (initialised) {
            le(hello, device_id, 2);
        }
        send(hello.toByteArray(), false);
    }

    private void answer(byte[] message) {
        switch (last_request) {
            case "hello":
                int cfg = (message[2] & 0xff) | (message[3] & 0xff) << 8 | (message[4] & 0xff) << 16;
                // battery of the device info, then the job poll or the data revision
                job_available = (cfg & 0xc0) == 0x80;
                update_available = (cfg & 0x100) != 0;
                if (((cfg & 0x7000) == 0x1000 || (cfg & 0x7000) == 0x2000) && (cfg & 0x38000) == 0x8000) {
                    // manual or SmartGo access asked by a phone (im type 3): open if the phone is listed
                    int phone = (message[14] & 0xff) | (message[15] & 0xff) << 8;
                    opened = phones.contains(phone);
                    ByteArrayOutputStream log = new ByteArrayOutputStream();
                    write(log, 0x00, 0x0b, 0x0b);
                    le(log, opened ? 0 : 0x10, 4);
                    le(log, device_type, 2);
                    le(log, device_id, 2);
                    le(log, uid, 3);
                    write(log, 0);
                    le(log, 1, 4);
                    le(log, 0, 4);
                    write(log, 1);
                    if (!opened) {
                        le(log, -10562, 4);
                        le(log, 0, 4);
                    }
                    write(log, 3);
                    le(log, phone, 2);
                    last_request = "access log";
                    send(log.toByteArray(), false);
                    break;
                }
                last_request = "device info";
                send(new byte[]{0x00, 0x00, 0x20, (byte) 0xdd, 0x01, 0x04, (byte) 0xe8, 0x0e, 0x00, 0x00,
                        (byte) 0xde, 0x01, 0x04, (byte) 0xa0, 0x0f, 0x00, 0x00}, false);
                break;
            case "access log":
                last_request = "device info";
                send(new byte[]{0x00, 0x00, 0x20, (byte) 0xdd, 0x01, 0x04, (byte) 0xe8, 0x0e, 0x00, 0x00,
                        (byte) 0xde, 0x01, 0x04, (byte) 0xa0, 0x0f, 0x00, 0x00}, false);
                break;
            case "device info":
                last_request = "time";
                send(new byte[]{0x04, 0x02, 0x02}, false);
                break;
            case "time":
                if (message[0] == 0x08 && message.length == 6) {
                    time_data = (message[1] & 0xffL) | (message[2] & 0xffL) << 8 | (message[3] & 0xffL) << 16 | (message[4] & 0xffL) << 24;
                    weekday = message[5];
                }
                if (update_available) {
                    last_request = "update file";
                    send(new byte[]{0x04, 0x00, 0x09}, false);
                } else if (job_available) {
                    poll_job();
                } else {
                    ask_revision();
                }
                break;
            case "update file":
                if (message[0] == 0x08 && message.length > 2 && message[1] == 0x01) {
                    // 08 01 <ULEB total> <content cfg> <type LE16> <id LE16> <data state LE32> <frames>
                    int pos = 2;
                    while ((message[pos] & 0x80) != 0) {
                        pos++;
                    }
                    pos += 6;
                    data_revision = (message[pos] & 0xffL) | (message[pos + 1] & 0xffL) << 8 | (message[pos + 2] & 0xffL) << 16 | (message[pos + 3] & 0xffL) << 24;
                    update_file = message;
                }
                close();
                break;
            case "job":
                if (message[0] != 0x08 || message.length < 8) {
                    ask_revision(); // no job (a status answer)
                } else {
                    run_job(message);
                }
                break;
            case "job result":
                poll_job();
                break;
            case "job result, then firmware":
                last_request = "firmware";
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                write(request, 0x04, 0x00, 0x23);
                le(request, CPU_ID, 2);
                le(request, CPU_UID, 4);
                send(request.toByteArray(), false);
                break;
            case "firmware":
                if (message[0] == 0x08 && message.length > 33) {
                    firmware = java.util.Arrays.copyOfRange(message, 33, message.length);
                }
                poll_job();
                break;
            case "job result, then logs":
                send_logs();
                break;
            case "revision":
                if (initialised && message.length >= 5) {
                    new_revision = (message[1] & 0xffL) | (message[2] & 0xffL) << 8 | (message[3] & 0xffL) << 16 | (message[4] & 0xffL) << 24;
                    if (new_revision != data_revision) {
                        set = 0;
                        ask_set();
                        break;
                    }
                }
                close();
                break;
            case "set":
                int key = SETS[set][0] << 8 | SETS[set][1];
                if (message[0] == 0x08 && message.length > 5) {
                    data.put(key, java.util.Arrays.copyOfRange(message, 1, message.length));
                } else {
                    data.remove(key);
                }
                if (++set < SETS.length) {
                    ask_set();
                    break;
                }
                byte[] acl = data.get(0x0b07);
                if (acl != null) {
                    // the app brought the data: the phones of its smartphone list (revision, config,
                    // then medium id and access id pairs) and the revision
                    phones.clear();
                    for (int pos = 5; pos + 4 <= acl.length; pos += 4) {
                        phones.add((acl[pos] & 0xff) | (acl[pos + 1] & 0xff) << 8);
                    }
                    data_revision = new_revision;
                }
                close();
                break;
            default:
                break;
        }
    }

    private void poll_job() {
        last_request = "job";
        send(new byte[]{0x04, 0x00, 0x14}, false);
    }

    private void ask_revision() {
        last_request = "revision";
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        write(request, 0x04, 0x00, 0x0f);
        le(request, data_revision, 4);
        send(request.toByteArray(), false);
    }

    private void ask_set() {
        last_request = "set";
        byte[] own = data.get(SETS[set][0] << 8 | SETS[set][1]);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        write(request, 0x04, SETS[set][0], SETS[set][1]);
        le(request, own == null ? 0 : (own[0] & 0xffL) | (own[1] & 0xffL) << 8 | (own[2] & 0xffL) << 16 | (own[3] & 0xffL) << 24, 4);
        send(request.toByteArray(), false);
    }

    private void close() {
        last_request = "";
        send(new byte[0], true);
        handler.post(() -> {
            connected = false;
            if (server != null) {
                server_peer = null;
                shadowOf(server).notifyDisconnection(device);
            } else {
                shadowOf(gatt).notifyDisconnection(device.getAddress());
            }
        });
    }

    private void run_job(byte[] message) {
        last_job_id = (message[1] & 0xff) | (message[2] & 0xff) << 8 | (message[3] & 0xff) << 16 | (message[4] & 0xff) << 24;
        int mcl = message[6] & 0xff;
        int mid = message[7] & 0xff;
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        if (mcl == 0x00 && mid == 0x06) { // device init
            if (initialised) {
                write(result, 0x28);
                le(result, -1, 4);
            } else {
                initialised = true;
                device_id = (message[10] & 0xff) | (message[11] & 0xff) << 8;
                for (int i = 7; i >= 0; i--) {
                    mandant_uid = mandant_uid << 8 | (message[12 + i] & 0xff);
                }
                write(result, 0x08, 0x01);
                le(result, device_type, 2);
                le(result, uid, 3);
            }
        } else if (mcl == 0x05 && mid == 0x05) { // transponder init: config 0x10 = 7-byte uid
            cards.add((message[11] & 0xff) | (message[12] & 0xff) << 8);
            write(result, 0x08, 0x10, message[9], 0x01, 0x45, 0x23, 0xf1);
            result.write(card_uid, 0, card_uid.length);
        } else if (mcl == 0x00 && mid == 0x2b) { // log auto transmit
            write(result, 0x08);
            le(result, log_entries.size(), 4);
        } else if (mcl == 0x00 && mid == 0x1f) { // hardware info: one board (pcb 0x1122) with its cpu 1
            write(result, 0x08, 0xcb, 0x01, 0x16, 1, 0, 0, 0, 0x22, 0x11, 0x44, 0x33, 0x22, 0x11, 1, 1, 0x01, 0x00, 0x07, 0x00);
            le(result, CPU_ID, 2);
            le(result, CPU_UID, 4);
        } else if (mcl == 0x00 && mid == 0x1e) { // cpu info: application firmware 30000
            write(result, 0x08, 0x02, 0x30, 0x75);
            le(result, firmware_version, 2);
        } else if (mcl == 0x00 && mid == 0x24) { // firmware update start: the lock asks for the file next
            write(result, 0x08);
            send_job_result(result.toByteArray());
            last_request = "job result, then firmware";
            return;
        } else {
            write(result, 0x08);
        }
        send_job_result(result.toByteArray());
        if (mcl == 0x00 && mid == 0x2b) {
            last_request = "job result, then logs";
        }
    }

    private void send_job_result(byte[] frame) {
        last_request = "job result";
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        write(result, 0x00, 0x00, 0x15);
        le(result, last_job_id, 4);
        result.write(frame, 0, frame.length);
        send(result.toByteArray(), false);
    }

    private void send_logs() {
        ByteArrayOutputStream logs = new ByteArrayOutputStream();
        write(logs, 0x00, 0x0b, 0x0b);
        le(logs, 0, 4);
        le(logs, device_type, 2);
        le(logs, device_id, 2);
        le(logs, uid, 3);
        write(logs, 0);
        le(logs, log_entries.size(), 4);
        for (byte[] entry : log_entries) {
            logs.write(entry, 0, entry.length);
        }
        last_request = "job result";
        send(logs.toByteArray(), false);
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }

    private static void le(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >> (8 * i)) & 0xff);
        }
    }
}
