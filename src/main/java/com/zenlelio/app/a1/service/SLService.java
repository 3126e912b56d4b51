/*
 * Runs a foreground Bluetooth LE link to locks in a role chosen by preference: as GATT client it
 * scans for the lock's service UUIDs, as GATT server it advertises and the lock connects. Each
 * packet from the lock passes through send_answer into the native STP session. Whole messages
 * queue in rx_data, get_sap_answer answers them as SAP requests, and send_next_frame sends STP's
 * outgoing frames. start_session resets the per-lock state on the first packet and end_session
 * tears it down on disconnect. One handler-posted timer guards each step and disconnects when it
 * expires.
 */
package com.zenlelio.app.a1.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.zenlelio.app.a1.AbstractMainActivity;
import com.zenlelio.app.a1.I_NotificationIDs;
import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.ErrorCause;
import com.zenlelio.app.a1.service.sap.I_SapHeader;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapFrameFactory;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;
import com.zenlelio.app.a1.service.sap.SapInitDevConf;
import com.zenlelio.app.a1.service.sap.SapLogAccessEntry;
import com.zenlelio.app.a1.service.sap.SapLogGetCfg;
import com.zenlelio.app.a1.service.sap.SapLogRequestEntry;
import com.zenlelio.app.a1.service.sap.SapUpdateFileCfg;
import com.zenlelio.app.a1.service.sap.SapUpdateFileContCfg;
import com.zenlelio.app.a1.service.sap.SapWeekday;
import com.zenlelio.app.a1.service.sap.TimeDataRelative;
import com.zenlelio.app.a1.service.sap.request.SapMifTranspReqCfg;
import com.zenlelio.app.a1.service.sap.request.SapRequestDataRevisionClass;
import com.zenlelio.app.a1.service.sap.request.SapRequestDataRevisionGlobal;
import com.zenlelio.app.a1.service.sap.request.SapRequestDataRevisionPart;
import com.zenlelio.app.a1.service.sap.request.SapRequestFwUpdateFile;
import com.zenlelio.app.a1.service.sap.request.SapRequestHello;
import com.zenlelio.app.a1.service.sap.request.SapRequestJobDefinition;
import com.zenlelio.app.a1.service.sap.request.SapRequestJobResult;
import com.zenlelio.app.a1.service.sap.request.SapRequestLogAccess;
import com.zenlelio.app.a1.service.sap.request.SapRequestPing;
import com.zenlelio.app.a1.service.sap.request.SapRequestTimeDataRelative;
import com.zenlelio.app.a1.service.sap.request.SapRequestUpdateFile;
import com.zenlelio.app.a1.service.sap.request.SapRequestYearAbsolute;
import com.zenlelio.app.a1.service.sap.request.SapRequestYearRelative;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestByRevId;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetDeviceInfo;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetDeviceInit;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetFwUpdateStart;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetLogAutoTransmit;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetTransponderInit;
import com.zenlelio.app.a1.service.sap.response.SapResponseCpuInfo;
import com.zenlelio.app.a1.service.sap.response.SapResponseDataRevisionClass;
import com.zenlelio.app.a1.service.sap.response.SapResponseDataRevisionGlobal;
import com.zenlelio.app.a1.service.sap.response.SapResponseDataRevisionPart;
import com.zenlelio.app.a1.service.sap.response.SapResponseDeviceInit;
import com.zenlelio.app.a1.service.sap.response.SapResponseFwUpdateFile;
import com.zenlelio.app.a1.service.sap.response.SapResponseHello;
import com.zenlelio.app.a1.service.sap.response.SapResponseHwInfo;
import com.zenlelio.app.a1.service.sap.response.SapResponseJobDefinition;
import com.zenlelio.app.a1.service.sap.response.SapResponsePong;
import com.zenlelio.app.a1.service.sap.response.SapResponseTimeDataRelative;
import com.zenlelio.app.a1.service.sap.response.SapResponseTransponderInit;
import com.zenlelio.app.a1.service.sap.response.SapResponseUpdateFile;
import com.zenlelio.app.a1.service.sap.response.SapResponseYearAbsolute;
import com.zenlelio.app.a1.service.sap.response.SapResponseYearRelative;
import com.zenlelio.app.a1.service.sap.response.SapStcResponse;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponse;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapStcResponseBody;
import com.zenlelio.app.a1.utils.BtPowerPropertyManager;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Email_Data;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.slprovider.Contract.UriCon;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The foreground service that talks to the locks over Bluetooth. Clients (ServiceConnector) talk
 * to it only through its Messenger: 1 registers the client's replyTo, 2 forgets it, -1 is a ping
 * answered with -2 and 3 stops the service.
 */
public class SLService extends Service implements FwUpdateManager.FwUpdateStateListener, StpCwrapper.I_StpEventListener {

    private static final String TAG = SLService.class.getSimpleName();

    // The lock's GATT service and characteristics: the "_2" set is offered by newer locks.
    public static final UUID SERVICE_UUID = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
    /**
     * ADV_TX is notified by the GATT server and SCN_TX is written by the GATT client: as client
     * the phone writes SCN_TX, and create_gatt_service makes ADV_TX notify-only and SCN_TX
     * writable.
     */
    public static final UUID CHARACTERISTIC_ADV_TX_UUID = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_SCN_TX_UUID = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID_2 = UUID.fromString("0000fd10-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_ADV_TX_UUID_2 = UUID.fromString("0000fd11-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_SCN_TX_UUID_2 = UUID.fromString("0000fd12-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Static and reached through the accessors by StopGattServerTimer and the server callback;
     * null means no server is open, and start_advertising opens one only then.
     */
    private static BluetoothGattServer gatt_server = null;

    public static BluetoothGattServer getGattServer() {
        return gatt_server;
    }

    public static void setGattServer(BluetoothGattServer server) {
        gatt_server = server;
    }

    /**
     * my_handler and IncomingHandler both use the main looper, so timers, toasts, server stops and
     * client commands run one at a time on that thread.
     */
    Handler my_handler;
    private Messenger messenger;
    /**
     * The one registered client (message 1). Replies and events go only to it; with none, send_to
     * logs and drops them.
     */
    private Messenger client_messenger = null;

    // ---------------------------------------------------------------- state the callbacks use
    SharedPreferences sharedPref;
    /**
     * send_next_frame reads these in client mode to find the characteristic to write; end_session
     * clears the service UUID.
     */
    UUID current_service_uuid = null;
    UUID current_adv_tx_uuid = null;
    UUID current_scn_tx_uuid = null;
    int request_mcl = -1;
    int request_mid = -1;
    /**
     * ADV_TX characteristics of the two server services plus the first one's descriptor, kept by
     * create_gatt_service so send_next_frame can notify both; clearServices drops them when the
     * server stops.
     */
    BluetoothGattCharacteristic characteristicNotificationChanel;
    BluetoothGattCharacteristic characteristicNotificationChanel_2;
    BluetoothGattDescriptor descriptorNotificationChanel;
    FwUpdateManager fw_upd_manager;

    private BluetoothManager bluetooth_manager;
    private BluetoothAdapter bluetooth_adapter;
    private BluetoothLeScanner scanner = null;
    private BluetoothLeAdvertiser advertiser = null;
    private boolean advertising = false;
    private BluetoothGatt gatt_client = null;
    private SlBluetoothGattCallback gatt_callback;
    private BluetoothDevice bluetooth_device = null;
    /**
     * Devices connected to the GATT server; StopGattServerTimer closes the server only while this
     * list is empty.
     */
    private final ArrayList<BluetoothDevice> clients_connected_to_server = new ArrayList<>();
    /**
     * Set in onDestroy. From then on start_bluetooth refuses to start and onDisconnect no longer
     * looks for the next lock.
     */
    private boolean stop_service = false;
    /**
     * Set whenever a server stop was asked, whether the server closed at once or waits for the
     * last client.
     */
    private boolean stop_gatt_server = false;
    private StopGattServerTimer stop_gatt_server_timer;
    private boolean retry_connection = true;
    private int connection_timeout_counter = 0;
    private int bad_connections_counter = 0;
    private int ok_connections_counter = 0;
    private int characteristic_notificationen_counter = 0;
    private PowerManager.WakeLock wakelock = null;
    /**
     * The single armed timeout. schedule cancels it before arming another, so each step replaces
     * the previous step's deadline.
     */
    private Runnable current_timer = null;
    /**
     * in_stp_write_timer_task is true while the delayed frame send runs; stop_stp_write_timer_task
     * set before the timer runs makes it send nothing.
     */
    private boolean in_stp_write_timer_task = false;
    private boolean stop_stp_write_timer_task = false;

    /**
     * Handed to the GATT callbacks through its getter; the fields below are only stored and read
     * back through their accessors here.
     */
    private final Object incomming_characteristic_handling_lock = new Object();
    private boolean descriptor_written = false;
    private BluetoothGatt characteristic_changed_gatt = null;
    private BluetoothGattCharacteristic characteristic_changed_characteristic = null;

    // ---------------------------------------------------------------- the session with a lock
    private StpCwrapper stp_c_wrapper = null;
    /**
     * Filled by stpw_cb_event_rx and drained by send_answer through get_rx_data; rx_in_progress
     * holds a message whose last part has not arrived yet.
     */
    private final LinkedList<RxStpData> rx_data = new LinkedList<>();
    private RxStpData rx_in_progress = null;
    private String lock_name = "";
    private boolean data_update_requested = false;
    private int current_lock_api_version = 0;
    private Long current_lock_battery_voltage_idle = null;
    private Long current_lock_battery_voltage_load = null;
    private long current_mandant_id = 0;
    private long current_lock_id = 0;
    private HwInfoManager hw_info_manager = null;
    private byte[] hw_info_job = null;
    /** In key mode: this phone's medium id in the lock's (external) mandant, for manual open. */
    private int phone_im_id = 0;
    private byte[] update_file = null;
    /** The data state of the lock's data: the transfer's (admin mode) or the key's update file's. */
    private long data_state = 0;
    /** Admin mode: the lock's access-rights transfer and the set requests built from it. */
    private long transfer_id = 0;
    /**
     * Built once per session by get_data_requests; the data sets the lock asks for are answered
     * from this list.
     */
    private ArrayList<I_SapRequest> data_requests = null;
    /**
     * The device id from the lock's hello. It matches the lock's random_id in the provider and
     * goes into the update file.
     */
    private int current_device_id = 0;

    /** The job a screen asked for (20, 30 or 40) with its object, until the lock has run it. */
    private int pending_job = 0;
    /**
     * job_result sets pending_job_done once the lock answers. end_session clears the job only
     * then, so an unfinished job stays for the next session.
     */
    private Object pending_job_obj = null;
    private boolean pending_job_done = false;
    /**
     * Job ids count up across sessions. next_job takes a new id on every poll, and the
     * hardware-info path reserves one more.
     */
    private int job_id_counter = 0;
    private int current_job_id = -1;
    private int current_job_code = 0;
    /**
     * Job codes kept in current_job_code, next to the codes 0x01, 0x03, 0x06 and 0x08 that
     * next_job assigns to its set requests and job_result dispatches on.
     */
    private static final int JOB_HW_INFO = 0x0A;
    private static final int JOB_CPU_INFO = 0x0B;

    /** One application message received through STP, with the transfer it came on. */
    public static class RxStpData {
        private final int xfer_id;
        private final byte[] rx_data;

        RxStpData(int xfer_id, byte[] rx_data) {
            this.xfer_id = xfer_id;
            this.rx_data = rx_data;
        }

        public int get_xfer_id() {
            return xfer_id;
        }

        public byte[] get_rx_data() {
            return rx_data;
        }
    }

    /** Stops the GATT server once no client is connected (else the last client's leave does). */
    public static class StopGattServerTimer implements Runnable {
        final SLService service;

        StopGattServerTimer(SLService service) {
            this.service = service;
        }

        @Override
        public void run() {
            service.my_handler.post(new GattServerStopMessageToast(this, service.getString(R.string.connection_with_device_closed_text)));
            service.stop_gatt_server = true;
            // The server closes only when no client is connected. clearServices drops the cached
            // characteristics before the server's own services are removed and the server is
            // closed.
            if (service.clients_connected_to_server.isEmpty() && getGattServer() != null) {
                service.clearServices();
                try {
                    getGattServer().clearServices();
                    getGattServer().close();
                } catch (SecurityException e) {
                    service.write_error_msg(e.toString());
                }
                // Cleared even if close threw, so the next start_advertising opens a new server.
                setGattServer(null);
                service.my_handler.post(new GattServerStoppedToast(service));
            }
        }
    }

    /**
     * Runs the client's commands on the main looper. Besides the codes in the class comment: -20
     * asks the GATT callback for a ping; 20, 30 and 40 queue a job with its object and start
     * Bluetooth; 60 drops the queued job; 80 turns manual open on (arg1 1) or off.
     */
    private class IncomingHandler extends Handler {
        IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage() msg = " + msg);
            switch (msg.what) {
                case 1:
                    client_messenger = msg.replyTo;
                    break;
                case 2:
                    client_messenger = null;
                    break;
                case -1:
                    // The ping answer goes to the sender's own replyTo, not to the registered
                    // client, and echoes its arg1, arg2 and obj.
                    send_to(msg.replyTo, Message.obtain(null, -2, msg.arg1, msg.arg2, msg.obj));
                    break;
                case 3:
                    stopSelf();
                    break;
                case -20:
                    gatt_callback.send_ping_to_electronic();
                    break;
                case 20:
                case 30:
                case 40:
                    // A new job replaces any earlier one and is marked not done. start_bluetooth
                    // changes nothing while already scanning, connected or advertising.
                    pending_job = msg.what;
                    pending_job_obj = msg.obj;
                    pending_job_done = false;
                    start_bluetooth();
                    break;
                case 60:
                    // pending_job 0 makes has_job and next_job offer no screen job any more;
                    // pending_job_done is left as it is.
                    pending_job = 0;
                    pending_job_obj = null;
                    break;
                case 80:
                    // Turning it off only changes the flag; a running scan or session goes on.
                    manual_open = msg.arg1 == 1;
                    if (manual_open) {
                        start_bluetooth();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /** Manual open (80) asked: the phone acts as a key in its next session. */
    private boolean manual_open = false;

    /**
     * With no target the message is dropped; a RemoteException from a vanished client is only
     * logged.
     */
    private void send_to(Messenger target, Message msg) {
        if (target == null) {
            Log.w(TAG, "send_to() no client for message " + msg.what);
            return;
        }
        try {
            target.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "send_to() " + e);
        }
    }

    /**
     * Events carry the client's own messenger as replyTo.
     */
    private void send_to_client(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain(null, what, arg1, arg2, obj);
        msg.replyTo = client_messenger;
        send_to(client_messenger, msg);
    }

    /**
     * Returns the registered client's messenger, not the service's own.
     */
    public Messenger get_messenger() {
        return client_messenger;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        my_handler = new Handler(Looper.getMainLooper());
        messenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));
        // Called first, so the foreground notification is up before any Bluetooth setup.
        start_foreground();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        gatt_callback = new SlBluetoothGattCallback(this);
        stop_gatt_server_timer = new StopGattServerTimer(this);
        fw_upd_manager = new FwUpdateManager(getAssets(), this);
        // The context-only load runs first; the asset load runs only when that yields no firmware.
        fw_upd_manager.load_fw_entrys(this);
        if (fw_upd_manager.get_all_firmwares().isEmpty()) {
            fw_upd_manager.load_fw_entrys(getAssets(), this);
        }
        bluetooth_manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetooth_manager != null) {
            bluetooth_adapter = bluetooth_manager.getAdapter();
        }
        // With no adapter, Bluetooth off or permissions missing, this only logs; a later command
        // 20, 30, 40 or 80 tries again.
        start_bluetooth();
    }

    private void start_foreground() {
        AbstractMainActivity.create_notification_channels(this);
        Notification notification = new NotificationCompat.Builder(this,
                I_NotificationIDs.BT_COMMUNICATOR_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_4c_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_notification_text))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();
        startForeground(I_NotificationIDs.SERVICE_NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Clients talk only through this Messenger; there is no local binder.
        return messenger.getBinder();
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Set first, so a disconnect arriving during teardown does not start scanning again.
        stop_service = true;
        cancel_timer();
        stop_scan();
        stop_advertising();
        if (gatt_client != null) {
            try {
                gatt_client.disconnect();
                gatt_client.close();
            } catch (SecurityException e) {
                write_error_msg(e.toString());
            }
            gatt_client = null;
        }
        if (getGattServer() != null) {
            // The stop is posted, not run here, and closes the server only if no client is
            // connected at that moment.
            my_handler.post(stop_gatt_server_timer);
        }
        close_stp();
        release_wakelock(0);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- the two transports

    /** Scans for the lock (phone is the client) or advertises (phone is the GATT server). */
    private void start_bluetooth() {
        // No scan or advertising without the adapter on and the runtime permissions; the log shows
        // the stop flag and Bluetooth state, not the permissions.
        if (stop_service || !is_bt_on() || !is_bta_granted()) {
            write_msg("start_bluetooth() not possible: stop=" + stop_service + " bt_on=" + is_bt_on());
            return;
        }
        // The preference picks the role; its default false makes the phone the scanning GATT
        // client.
        if (sharedPref.getBoolean(getString(R.string.pref_bluetooth_use_advertiser_key), false)) {
            start_advertising();
        } else {
            start_scan();
        }
    }

    private final ScanCallback scan_callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Ignored while a connection exists, and for results below the configured minimum
            // RSSI; e.g. with a minimum of -80, a lock at -85 is skipped until it comes closer.
            if (gatt_client != null || result.getRssi() < BtPowerPropertyManager.get_min_scan_rssi(SLService.this)) {
                return;
            }
            write_msg("onScanResult() " + result.getDevice() + " rssi=" + result.getRssi());
            // The scan stops at the first accepted result, so only one lock is connected at a
            // time.
            stop_scan();
            bluetooth_device = result.getDevice();
            retry_connection = true;
            // A wake lock of 10 minutes (600000 ms) keeps the CPU up for the session; onDisconnect
            // releases it earlier.
            acquire_wakelock(10 * 60 * 1000);
            // Armed before connectGatt. No gatt is passed, so on expiry the disconnect uses
            // whatever gatt_client is by then.
            scheduleConnectionTimeoutTimer(1, null, get_communication_timeout_ms());
            try {
                // autoConnect false asks for a direct connection to this device; its events go to
                // gatt_callback.
                setGattClient(bluetooth_device.connectGatt(getApplicationContext(), false, gatt_callback));
            } catch (SecurityException e) {
                write_error_msg(e.toString());
            }
        }
    };

    private void start_scan() {
        // Only one scan at a time, and none while connected.
        if (scanner != null || gatt_client != null) {
            return;
        }
        scanner = bluetooth_adapter.getBluetoothLeScanner();
        if (scanner == null) {
            write_msg("start_scan() no scanner");
            return;
        }
        ArrayList<ScanFilter> filters = new ArrayList<>();
        // A result matches if it advertises either service UUID; the newer one is listed first.
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID_2)).build());
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build());
        try {
            // Low-latency scan mode, so locks are found quickly at the cost of power.
            scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan_callback);
        } catch (SecurityException e) {
            write_error_msg(e.toString());
            // Cleared so a later start_scan can try again.
            scanner = null;
        }
    }

    private void stop_scan() {
        if (scanner != null) {
            try {
                scanner.stopScan(scan_callback);
            } catch (SecurityException | IllegalStateException e) {
                write_error_msg(e.toString());
            }
            scanner = null;
        }
    }

    private final AdvertiseCallback advertise_callback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            write_msg("advertising failed: " + errorCode);
            // Reset so the next start_advertising tries again.
            advertising = false;
        }
    };

    private void start_advertising() {
        if (advertising) {
            return;
        }
        try {
            // The server is opened once and kept between sessions. Both services are added, so a
            // lock of either generation can connect.
            if (getGattServer() == null) {
                stop_gatt_server = false;
                setGattServer(bluetooth_manager.openGattServer(this, new SlBluetoothGattServerCallback(this)));
                getGattServer().addService(create_gatt_service(SERVICE_UUID, CHARACTERISTIC_SCN_TX_UUID, CHARACTERISTIC_ADV_TX_UUID, false));
                getGattServer().addService(create_gatt_service(SERVICE_UUID_2, CHARACTERISTIC_SCN_TX_UUID_2, CHARACTERISTIC_ADV_TX_UUID_2, true));
            }
            advertiser = bluetooth_adapter.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                write_msg("start_advertising() no advertiser");
                return;
            }
            advertising = true;
            // Connectable advertising that carries only the newer service UUID;
            // BtPowerPropertyManager gives the TX power.
            advertiser.startAdvertising(new AdvertiseSettings.Builder()
                            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                            .setTxPowerLevel(BtPowerPropertyManager.get_tx_power_level(this))
                            .setConnectable(true).build(),
                    new AdvertiseData.Builder().addServiceUuid(new ParcelUuid(SERVICE_UUID_2)).build(),
                    advertise_callback);
        } catch (SecurityException e) {
            write_error_msg(e.toString());
        }
    }

    /**
     * Builds one service: SCN_TX takes writes with or without response, and ADV_TX only notifies
     * and carries a readable and writable descriptor.
     */
    private BluetoothGattService create_gatt_service(UUID service_uuid, UUID scn_tx_uuid, UUID adv_tx_uuid, boolean second) {
        BluetoothGattService gatt_service = new BluetoothGattService(service_uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gatt_service.addCharacteristic(new BluetoothGattCharacteristic(scn_tx_uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic adv_tx = new BluetoothGattCharacteristic(adv_tx_uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(NOTIFICATION_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        adv_tx.addDescriptor(descriptor);
        gatt_service.addCharacteristic(adv_tx);
        // second picks the field that keeps ADV_TX; only the first service's descriptor is kept.
        if (second) {
            characteristicNotificationChanel_2 = adv_tx;
        } else {
            characteristicNotificationChanel = adv_tx;
            descriptorNotificationChanel = descriptor;
        }
        return gatt_service;
    }

    private void stop_advertising() {
        if (advertiser != null && advertising) {
            try {
                advertiser.stopAdvertising(advertise_callback);
            } catch (SecurityException e) {
                write_error_msg(e.toString());
            }
        }
        advertising = false;
    }

    public boolean is_advertising() {
        return advertising;
    }

    public ArrayList<BluetoothDevice> get_clients_connected_to_server() {
        return clients_connected_to_server;
    }

    public boolean is_stop_gatt_server() {
        return stop_gatt_server;
    }

    public StopGattServerTimer get_stop_gatt_server_timer() {
        return stop_gatt_server_timer;
    }

    public void clearServices() {
        characteristicNotificationChanel = null;
        characteristicNotificationChanel_2 = null;
        descriptorNotificationChanel = null;
    }

    /** The lock left the GATT server: the session ends, the server stays for the next one. */
    public void onServerDisconnect() {
        write_msg("onServerDisconnect()");
        cancel_timer();
        bluetooth_device = null;
        end_session();
        // Event 11 tells the client the lock has left; the advertiser and the server are left as
        // they are.
        send_to_client(11, 0, 0, null);
    }

    /** The client session ended: close the GATT client and look for the next lock. */
    public void onDisconnect() {
        write_msg("onDisconnect()");
        cancel_timer();
        // The null check makes a repeated call skip the close.
        if (gatt_client != null) {
            try {
                gatt_client.close();
            } catch (SecurityException e) {
                write_error_msg(e.toString());
            }
            gatt_client = null;
        }
        end_session();
        release_wakelock(0);
        // A stopping service does not look for the next lock.
        if (!stop_service) {
            start_bluetooth();
        }
    }

    public BluetoothGatt getGattClient() {
        return gatt_client;
    }

    public void setGattClient(BluetoothGatt gatt) {
        gatt_client = gatt;
    }

    public SlBluetoothGattCallback getGattCallback() {
        return gatt_callback;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetooth_device;
    }

    public void set_bluetooth_device(BluetoothDevice device) {
        bluetooth_device = device;
    }

    public boolean is_retry_connection() {
        return retry_connection;
    }

    public void set_retry_connection(boolean retry) {
        retry_connection = retry;
    }

    public void set_connection_timeout_counter(int counter) {
        connection_timeout_counter = counter;
    }

    public void inc_bad_connections_counter() {
        bad_connections_counter++;
    }

    public int get_bad_connections_counter() {
        return bad_connections_counter;
    }

    public void inc_ok_connections_counter() {
        ok_connections_counter++;
    }

    public int get_ok_connections_counter() {
        return ok_connections_counter;
    }

    public void set_characteristic_notificationen_counter(int counter) {
        characteristic_notificationen_counter = counter;
    }

    public void inc_characteristic_notificationen_counter() {
        characteristic_notificationen_counter++;
    }

    public int get_characteristic_notificationen_counter() {
        return characteristic_notificationen_counter;
    }

    /**
     * Only logs a mismatch; the caller goes on with the gatt it got.
     */
    public void check_gatt(BluetoothGatt gatt, String where) {
        if (gatt != gatt_client) {
            write_msg(where + ": gatt " + gatt + " is not the current client " + gatt_client);
        }
    }

    public boolean is_stop_service() {
        return stop_service;
    }

    public boolean is_bt_on() {
        return bluetooth_adapter != null && bluetooth_adapter.isEnabled();
    }

    /**
     * From Android 12 (S), connect and scan must both be granted; before that, only the
     * install-time BLUETOOTH permission counts.
     */
    public boolean is_bta_granted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        }
        return checkSelfPermission(android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean is_ls_on() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean is_lsa_granted() {
        return checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public Object get_incomming_characteristic_handling_lock() {
        return incomming_characteristic_handling_lock;
    }

    public void set_descriptor_written(boolean written) {
        descriptor_written = written;
    }

    public boolean is_descriptor_written() {
        return descriptor_written;
    }

    public void set_characteristic_changed_gatt(BluetoothGatt gatt) {
        characteristic_changed_gatt = gatt;
    }

    public BluetoothGatt get_characteristic_changed_gatt() {
        return characteristic_changed_gatt;
    }

    public void set_characteristic_changed_characteristic(BluetoothGattCharacteristic characteristic) {
        characteristic_changed_characteristic = characteristic;
    }

    public BluetoothGattCharacteristic get_characteristic_changed_characteristic() {
        return characteristic_changed_characteristic;
    }

    // ---------------------------------------------------------------- log, toasts, wake lock

    public void write_msg(String msg) {
        Log.d(TAG, msg);
    }

    public void write_error_msg(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Client mode: with no gatt the session ends at once. Otherwise it arms a 1.5 s timeout that
     * calls onDisconnect, replacing any armed timer, and then asks for the disconnect.
     */
    public void write_msg_and_disconnect(BluetoothGatt gatt, String msg) {
        if (msg != null) {
            write_msg(msg);
        }
        if (gatt == null) {
            onDisconnect();
            return;
        }
        scheduleDisconnectTimeoutTimer(gatt, 1500L);
        try {
            gatt.disconnect();
        } catch (SecurityException e) {
            write_error_msg(e.toString());
        }
    }

    /**
     * Server mode: the lock's connection is cancelled on the server; the session state is not
     * touched here.
     */
    public void write_msg_and_disconnect(BluetoothDevice device, String msg) {
        if (msg != null) {
            write_msg(msg);
        }
        try {
            if (getGattServer() != null && device != null) {
                getGattServer().cancelConnection(device);
            }
        } catch (SecurityException e) {
            write_error_msg(e.toString());
        }
    }

    public void view_toast(final String text, final int duration) {
        // Posted to the main handler, so a Toast can be shown from any calling thread.
        my_handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, duration).show();
            }
        });
    }

    public void acquire_wakelock(int timeout_ms) {
        // One wake lock object is made lazily and reused; acquiring with a timeout lets the system
        // release it after timeout_ms.
        if (wakelock == null) {
            wakelock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "a1:SLService");
        }
        wakelock.acquire(timeout_ms);
    }

    /**
     * call_site only goes into the log line; release happens only while the lock is held, so
     * repeated calls do nothing.
     */
    public void release_wakelock(int call_site) {
        if (wakelock != null && wakelock.isHeld()) {
            Log.d(TAG, "release_wakelock() " + call_site);
            wakelock.release();
        }
    }

    // ---------------------------------------------------------------- timers

    public void cancel_timer() {
        if (current_timer != null) {
            my_handler.removeCallbacks(current_timer);
            current_timer = null;
        }
    }

    /**
     * Any armed timer is removed first, so there is at most one deadline at a time.
     */
    private void schedule(Runnable timer, long ms) {
        cancel_timer();
        current_timer = timer;
        my_handler.postDelayed(timer, ms);
    }

    private void schedule_disconnect(final BluetoothGatt gatt, final String what, long ms) {
        schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared on run, so a later cancel_timer does not try to remove a timer that
                // already fired.
                current_timer = null;
                // A null gatt stands for the current client, looked up when the timer fires.
                write_msg_and_disconnect(gatt == null ? gatt_client : gatt, what + " timeout");
            }
        }, ms);
    }

    public void scheduleConnectionTimeoutTimer(int type, BluetoothGatt gatt, long ms) {
        // Counts every arming, including those with ms 0.
        connection_timeout_counter++;
        // ms 0 (the timeout setting 0) only cancels the armed timer, so the step has no deadline.
        if (ms > 0) {
            schedule_disconnect(gatt, "connection (" + type + ")", ms);
        } else {
            cancel_timer();
        }
    }

    /** The communication timeout of the Bluetooth settings in ms; 0 ("0" seconds) arms none. */
    long get_communication_timeout_ms() {
        // The preference holds seconds as a string: "30" gives 30000 ms. A non-numeric value
        // throws NumberFormatException.
        return Long.parseLong(sharedPref.getString(getString(R.string.pref_bt_communication_timeout_key),
                getString(R.string.pref_bt_communication_timeout_default))) * 1000L;
    }

    public void scheduleDisconnectTimeoutTimer(BluetoothGatt gatt, long ms) {
        schedule(new Runnable() {
            @Override
            public void run() {
                current_timer = null;
                write_msg("disconnect timeout");
                onDisconnect();
            }
        }, ms);
    }

    public void scheduleDiscoverServicesTimeoutTimer(BluetoothGatt gatt, long ms) {
        schedule_disconnect(gatt, "discover services", ms);
    }

    public void scheduleDescriptorTimeoutTimer(BluetoothGatt gatt, long ms) {
        schedule_disconnect(gatt, "descriptor", ms);
    }

    public void scheduleNotificationTimeoutTimer(BluetoothGatt gatt, long ms) {
        schedule_disconnect(gatt, "notification", ms);
    }

    public void scheduleWriteTimeoutTimer(int type, BluetoothGatt gatt, long ms) {
        schedule_disconnect(gatt, "write (" + type + ")", ms);
    }

    /**
     * Server mode: on expiry the lock's connection is cancelled on the server.
     */
    public void scheduleServerConnectionTimeoutTimer(final BluetoothDevice device, long ms) {
        schedule(new Runnable() {
            @Override
            public void run() {
                current_timer = null;
                write_msg_and_disconnect(device, "server connection timeout");
            }
        }, ms);
    }

    /** Sends the next STP frame after a short delay (the lock's answer may stop it). */
    public void scheduleStpWriteTimer(final int type, final BluetoothGatt gatt, final BluetoothDevice device, int delay_ms, byte[] data) {
        // Cleared when scheduling, so only a stop asked after this call cancels the send.
        stop_stp_write_timer_task = false;
        schedule(new Runnable() {
            @Override
            public void run() {
                current_timer = null;
                in_stp_write_timer_task = true;
                // Nothing sent means the lock must answer next, and the connection timeout then
                // guards that wait.
                if (!stop_stp_write_timer_task && !send_next_frame(gatt, device)) {
                    scheduleConnectionTimeoutTimer(type, gatt, get_communication_timeout_ms());
                }
                in_stp_write_timer_task = false;
            }
        }, delay_ms);
    }

    public boolean is_in_stp_write_timer_task() {
        return in_stp_write_timer_task;
    }

    public void set_stop_stp_write_timer_task(boolean stop) {
        stop_stp_write_timer_task = stop;
    }

    // ---------------------------------------------------------------- STP

    public StpCwrapper get_stp_c_wrapper() {
        // Created lazily on a session's first packet: a new key pair and STP server each time,
        // since close_stp frees the wrapper when the session ends.
        if (stp_c_wrapper == null) {
            try {
                SecureRandom random = new SecureRandom();
                byte[] seed = new byte[32];
                random.nextBytes(seed);
                stp_c_wrapper = new StpCwrapper(seed);
                stp_c_wrapper.set_listener(this);
                byte[] stp_private_key = new byte[32];
                byte[] stp_public_key = new byte[32];
                stp_c_wrapper.stpw_key_generate(seed, seed.length, stp_private_key, stp_public_key);
                // The seed is refilled, so the server gets different random bytes from the key
                // generation.
                random.nextBytes(seed);
                stp_c_wrapper.stpw_create_server(seed, seed.length, stp_private_key, stp_public_key);
            } catch (Exception e) {
                write_error_msg("get_stp_c_wrapper() " + e);
            }
        }
        return stp_c_wrapper;
    }

    /**
     * Also drops received and partial messages, so nothing crosses into the next session.
     */
    private void close_stp() {
        if (stp_c_wrapper != null) {
            stp_c_wrapper.free();
            stp_c_wrapper = null;
        }
        rx_data.clear();
        rx_in_progress = null;
    }

    /** Takes (remove) or peeks the next whole message the lock sent; null when there is none. */
    public RxStpData get_rx_data(boolean remove, boolean wait) {
        synchronized (rx_data) {
            if (rx_data.isEmpty()) {
                return null;
            }
            return remove ? rx_data.removeFirst() : rx_data.getFirst();
        }
    }

    @Override
    public void stpw_cb_event_established(byte[] peer_public_key) {
        write_msg("stpw_cb_event_established()");
    }

    @Override
    public void stpw_cb_event_closed(int reason) {
        write_msg("stpw_cb_event_closed() reason = " + reason);
        // transfer_id > 0 means a transfer was created in this session (it is -1 when creation
        // failed); the found lock is then marked as not needing an update.
        if (current_lock_id != 0 && transfer_id > 0) {
            // the lock ends the session it asked its data revision in: it holds the transfer's data state
            ContentValues values = new ContentValues();
            values.put("need_update", 0);
            getContentResolver().update(UriCon.getLocksUri(current_mandant_id, current_lock_id), values, null, null);
        }
    }

    @Override
    public void stpw_cb_event_rx(int xfer_id, byte[] data, int offset, int len, boolean peer_wants_close, boolean end_of_message) {
        // The slice is copied out of the native buffer before being kept. Parts are appended:
        // parts of 20 and 12 bytes make one 32-byte message, queued when end_of_message comes,
        // with the xfer_id of its last part.
        byte[] part = new byte[len];
        System.arraycopy(data, offset, part, 0, len);
        if (rx_in_progress != null) {
            byte[] all = new byte[rx_in_progress.rx_data.length + len];
            System.arraycopy(rx_in_progress.rx_data, 0, all, 0, rx_in_progress.rx_data.length);
            System.arraycopy(part, 0, all, rx_in_progress.rx_data.length, len);
            part = all;
        }
        rx_in_progress = new RxStpData(xfer_id, part);
        if (end_of_message) {
            synchronized (rx_data) {
                rx_data.add(rx_in_progress);
            }
            rx_in_progress = null;
        }
    }

    @Override
    public void stpw_cb_event_tx(int xfer_id) {
        write_msg("stpw_cb_event_tx() xfer_id = " + xfer_id);
    }

    /**
     * One BLE packet from the lock (a notification in client mode, a write in server mode): it
     * goes into STP; a whole message is answered and the next frame goes out.
     */
    public void send_answer(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || get_stp_c_wrapper() == null) {
            return;
        }
        // The first packet of a connection starts the session.
        if (!session_started) {
            start_session();
            if (is_advertising()) {
                // the lock's first packet: the link is up (as a client the callback tells it on connect)
                send_to_client(10, 0, 0, null);
            }
        }
        int[] consumed = new int[1];
        boolean[] immediately = new boolean[1];
        // Feeds the packet to STP; messages it completes are queued in rx_data by
        // stpw_cb_event_rx.
        int ret = stp_c_wrapper.stpw_rx_from_iface(value, value.length, consumed, immediately);
        // A negative result is only logged; the queue and the send step still run.
        if (ret < 0) {
            write_msg("send_answer() stpw_rx_from_iface() ret = " + ret);
        }
        // Only one queued message is answered per packet.
        RxStpData x = get_rx_data(true, false);
        if (x != null) {
            byte[] answer = get_sap_answer(gatt, device, x.get_rx_data());
            if (answer != null) {
                // The answer goes back into STP on the transfer it came on, to be framed and sent
                // by send_next_frame.
                stp_c_wrapper.stpw_rx_from_app(x.get_xfer_id(), answer, answer.length);
            }
        }
        // In server mode (gatt null) no timeout is armed when nothing was sent.
        if (!send_next_frame(gatt, device) && gatt != null) {
            scheduleConnectionTimeoutTimer(2, gatt, get_communication_timeout_ms());
        }
    }

    /**
     * Sends what STP has to send: in client mode one frame (its write callback sends the next),
     * as server all frames as notifications. False when there was nothing to send.
     */
    boolean send_next_frame(BluetoothGatt gatt, BluetoothDevice device) {
        if (stp_c_wrapper == null) {
            return false;
        }
        boolean sent = false;
        // Loops only in server mode, notifying each frame until STP has none left. A length of 0
        // or less, or any error other than connection finished, ends the loop.
        do {
            byte[] buf = new byte[1024];
            int[] len = new int[]{-1};
            int ret = stp_c_wrapper.stpw_tx_to_iface(buf, len, 1024);
            // STP_ERROR_CONNECTION_FINISHED still sends its frame, so the closing frame reaches
            // the lock.
            if ((ret != 0 && ret != StpCwrapper.STP_ERROR_CONNECTION_FINISHED) || len[0] <= 0) {
                return sent;
            }
            byte[] data = new byte[len[0]];
            System.arraycopy(buf, 0, data, 0, len[0]);
            try {
                if (is_advertising()) {
                    // The same frame is set and notified on both ADV_TX characteristics, so a lock
                    // subscribed to either service gets it.
                    characteristicNotificationChanel.setValue(data);
                    characteristicNotificationChanel_2.setValue(data);
                    getGattServer().notifyCharacteristicChanged(bluetooth_device, characteristicNotificationChanel, false);
                    getGattServer().notifyCharacteristicChanged(bluetooth_device, characteristicNotificationChanel_2, false);
                    sent = true;
                } else {
                    // A null gatt falls back to the current client; the characteristic is looked
                    // up by the service and SCN_TX UUIDs found on connect.
                    BluetoothGatt g = gatt != null ? gatt : gatt_client;
                    BluetoothGattCharacteristic c = g.getService(current_service_uuid).getCharacteristic(current_scn_tx_uuid);
                    c.setValue(data);
                    gatt_callback.start_write_characteristic(c, g);
                    return true;
                }
            } catch (SecurityException e) {
                write_error_msg(e.toString());
                return sent;
            }
        } while (true);
    }

    // ---------------------------------------------------------------- the lock session (SAP)

    private boolean session_started = false;

    /**
     * Clears everything learned from the previous lock, so the next hello starts from zero. The
     * pending job and manual_open are kept, since they are the client's requests.
     */
    private void start_session() {
        session_started = true;
        data_update_requested = false;
        current_lock_api_version = 0;
        current_lock_battery_voltage_idle = null;
        current_lock_battery_voltage_load = null;
        current_lock_id = 0;
        current_mandant_id = 0;
        lock_name = "";
        hw_info_manager = null;
        hw_info_job = null;
        fw_upd_manager.reset();
        phone_im_id = 0;
        update_file = null;
        data_state = 0;
        transfer_id = 0;
        data_requests = null;
        current_job_id = -1;
        current_job_code = 0;
    }

    private void end_session() {
        // The STP session closes with the link.
        close_stp();
        if (session_started && pending_job != 0 && !pending_job_done) {
            write_msg("end_session() job " + pending_job + " not done");
        }
        session_started = false;
        // A finished job is cleared; an unfinished one stays for the next connection.
        if (pending_job_done) {
            pending_job = 0;
            pending_job_obj = null;
            pending_job_done = false;
        }
        // Reset so the next connection starts without a found service or a written descriptor.
        current_service_uuid = null;
        descriptor_written = false;
    }

    public String get_lock_name() {
        return lock_name;
    }

    public boolean data_update_requested() {
        return data_update_requested;
    }

    public int get_current_lock_api_version() {
        return current_lock_api_version;
    }

    public Long get_current_lock_battery_voltage_idle() {
        return current_lock_battery_voltage_idle;
    }

    public Long get_current_lock_battery_voltage_load() {
        return current_lock_battery_voltage_load;
    }

    /** Parses the lock's request and builds the answer; null when there is nothing to answer. */
    public byte[] get_sap_answer(BluetoothGatt gatt, BluetoothDevice device, byte[] rx_sap_frame) {
        // The request type decides the answer. Order matters where the update file request is
        // tested twice, and for the final catch-all.
        ErrorCause error = new ErrorCause();
        I_SapRequest request;
        try {
            request = SapFrameFactory.toRequestFrame(rx_sap_frame, error);
        } catch (Exception e) {
            write_error_msg("get_sap_answer() " + e);
            // A frame that throws while parsing gets an EINVAL status answer; one that parses to
            // no request, or with an error, gets no answer at all.
            return new SapStcResponse(I_SapStcResponseBody.STATUS_EINVAL).serialize();
        }
        if (request == null || error.get() != 0) {
            write_msg("get_sap_answer() not a request, error = " + error.get());
            return null;
        }
        write_msg("get_sap_answer() " + request);
        if (request instanceof SapRequestHello) {
            return answer_hello((SapRequestHello) request);
        }
        if (request instanceof SapRequestSetDeviceInfo) {
            current_lock_battery_voltage_idle = ((SapRequestSetDeviceInfo) request).get_battery_voltage_idle();
            current_lock_battery_voltage_load = ((SapRequestSetDeviceInfo) request).get_battery_voltage_load();
            return new SapStcResponse(0).serialize();
        }
        // now is read once, so the year, time and weekday of one answer agree.
        Calendar now = Calendar.getInstance();
        if (request instanceof SapRequestYearAbsolute) {
            return new SapResponseYearAbsolute(now.get(Calendar.YEAR)).serialize();
        }
        if (request instanceof SapRequestYearRelative) {
            // Years since the mandant was created: created in year Y and now Y+5 gives 5; with no
            // mandant row the base is the current year, giving 0.
            return new SapResponseYearRelative(now.get(Calendar.YEAR) - get_base_year()).serialize();
        }
        if (request instanceof SapRequestTimeDataRelative) {
            return new SapResponseTimeDataRelative(get_time_data_relative(now), get_weekday(now)).serialize();
        }
        if (request instanceof SapRequestDataRevisionGlobal) {
            long revision = get_data_revision();
            // The lock needs an update when its revision differs; the answer gives the phone's
            // data state.
            data_update_requested = ((SapRequestDataRevisionGlobal) request).get_global_data_revision_id() != revision;
            return new SapResponseDataRevisionGlobal(revision).serialize();
        }
        // Admin mode builds the update file once per session from the data requests; in key mode
        // find_lock_of_key has already read it from the stored frame.
        if (request instanceof SapRequestUpdateFile && update_file == null && get_data_requests() != null) {
            update_file = new SapResponseUpdateFile(new SapUpdateFileCfg(SapUpdateFileCfg.CFG_PLAIN), new SapUpdateFileContCfg(SapUpdateFileContCfg.DEV_ID_SIZE_16, SapUpdateFileContCfg.UPD_KEY_SIZE_64),
                    new SapDeviceType(SapDeviceType.Type.DKC), current_device_id, data_state, data_requests).serialize();
        }
        // Without an update file the request falls through to the checks below.
        if (request instanceof SapRequestUpdateFile && update_file != null) {
            data_update_requested = true;
            return update_file;
        }
        if (request instanceof SapRequestFwUpdateFile) {
            return answer_fw_update_file((SapRequestFwUpdateFile) request);
        }
        if (request instanceof SapRequestDataRevisionClass) {
            return new SapResponseDataRevisionClass(get_data_revision()).serialize();
        }
        if (request instanceof SapRequestDataRevisionPart) {
            return new SapResponseDataRevisionPart(get_data_revision()).serialize();
        }
        // Set requests asked by class and id are answered from data_requests.
        if (request instanceof I_SapRequestByRevId) {
            return get_data_set(request.get_message_class(), request.get_message_id());
        }
        if (request instanceof SapRequestPing) {
            return new SapResponsePong().serialize();
        }
        if (request instanceof SapRequestJobDefinition) {
            byte[] job = next_job();
            // No job gives an ENOENT status answer.
            return job != null ? job : new SapStcResponse(I_SapStcResponseBody.STATUS_ENOENT).serialize();
        }
        if (request instanceof SapRequestJobResult) {
            job_result((SapRequestJobResult) request);
            return new SapStcResponse(0).serialize();
        }
        // Only with manual open or SmartGo and a known phone id. Each log entry for this phone's
        // id sends 12 (status 0) or 13 to the client.
        if (request instanceof SapRequestLogAccess && (manual_open || smartgo_on()) && phone_im_id != 0) {
            // manual open or SmartGo: the lock logs whether it let this phone in
            for (SapLogAccessEntry entry : ((SapRequestLogAccess) request).get_log_entrys()) {
                if (entry.get_medium_type().get_type() == SapImType.ImType.S_PHONE && entry.get_medium_id() == phone_im_id) {
                    send_to_client(entry.get_statuscode() == 0 ? 12 : 13, 0, 0, null);
                }
            }
        }
        // logs, batch results and the other pushes of the lock are acknowledged.
        return new SapStcResponse(0).serialize();
    }

    private SapHelloConfiguration hello_config;

    private byte[] answer_hello(SapRequestHello hello) {
        current_lock_api_version = hello.get_api_version();
        find_lock(hello.get_current_device_id());
        // Decides whether the hello tells the lock a job is waiting.
        boolean has_job = has_job();
        // Phone access is wanted only with a phone id in this lock's mandant; manual open wins
        // over SmartGo, and without either none is wanted. The medium size is 16 when access is
        // wanted.
        int im_access = phone_im_id == 0 ? SapHelloConfiguration.IM_ACCESS_NOT_WANTED : manual_open ? SapHelloConfiguration.IM_ACCESS_MANUAL
                : smartgo_on() ? SapHelloConfiguration.IM_ACCESS_SMARTGO : SapHelloConfiguration.IM_ACCESS_NOT_WANTED;
        hello_config = new SapHelloConfiguration(SapHelloConfiguration.DEVICE_ID_DISABLED,
                SapHelloConfiguration.DEVICE_UID_DISABLED, SapHelloConfiguration.OBJECT_ID_DISABLED,
                has_job ? SapHelloConfiguration.BEHAVIOR_HOST_JOB_AVAILABLE : SapHelloConfiguration.BEHAVIOR_HOST_NO_JOB_AVAILABLE,
                update_file != null, SapHelloConfiguration.DEVICE_MODE_DEFAULT,
                im_access, im_access != SapHelloConfiguration.IM_ACCESS_NOT_WANTED ? SapHelloConfiguration.IM_SIZE_16 : SapHelloConfiguration.IM_SIZE_NA, false, false);
        // The reply echoes the lock's API version, device type and usage, and names this phone's
        // medium id (0 when unknown).
        return new SapResponseHello(hello.get_api_version(), hello_config,
                new SapFirmwareType(SapFirmwareType.Type.APPLICATION_ZENLELIO), new SapFirmwareId((short) 0), 0,
                hello.get_dev_type(), hello.get_dev_usage(), (short) 0, 0, 0, 0L,
                new SapImType(SapImType.ImType.S_PHONE), phone_im_id, 0).serialize();
    }

    /** The lock of the hello in the mandant the app works on (by its device id = random id). */
    private void find_lock(int device_id) {
        current_device_id = device_id;
        current_lock_id = 0;
        current_mandant_id = 0;
        // For an init (20) or log (40) job the lock is the one the screen passed, whatever device
        // id the hello gave.
        if (pending_job == 20 || pending_job == 40) {
            I_DeviceInfo lock = (I_DeviceInfo) pending_job_obj;
            current_mandant_id = lock.get_mandant_id();
            current_lock_id = lock.get_id();
            lock_name = lock.get_name();
            return;
        }
        long mandant_id = sharedPref.getLong(getString(R.string.sp_last_admin_mandant_id), 0L);
        // With manual open, without an admin mandant, or for device id 0, only the key-mode locks
        // are searched. Example: mandant 3, device 77, SmartGo on: the key locks come first, and
        // the admin's lock with random_id 77 is looked up only if none matched.
        boolean key_lock_only = manual_open || mandant_id < 1 || device_id == 0;
        if (key_lock_only || smartgo_on()) {
            // with SmartGo on, a lock of key mode that knows this phone comes before the admin's locks
            find_lock_of_key(device_id);
            if (key_lock_only || phone_im_id != 0) {
                return;
            }
        }
        // Only initialised locks of the last admin mandant match; with no row the ids stay 0.
        Cursor cursor = getContentResolver().query(UriCon.getLocksUri(mandant_id, 0),
                new String[]{"_id", "mandant_id", "name"}, "random_id = ? AND is_initialized = 1", new String[]{String.valueOf(device_id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                current_lock_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                current_mandant_id = cursor.getLong(cursor.getColumnIndexOrThrow("mandant_id"));
                lock_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            }
            cursor.close();
        }
    }

    private boolean smartgo_on() {
        return sharedPref.getBoolean(getString(R.string.pref_smartgo_enable_key), false);
    }

    /** Key mode: the lock among the external mandants' locks, and this phone's id there. */
    private void find_lock_of_key(int device_id) {
        Cursor mandants = getContentResolver().query(UriCon.getXtrnMandantsUri(0), new String[]{"_id", "own_random_id"}, null, null, null);
        if (mandants == null) {
            return;
        }
        // Stops at the first external mandant that has a lock with this random_id; phone_im_id
        // becomes that mandant's own_random_id.
        while (phone_im_id == 0 && mandants.moveToNext()) {
            Cursor locks = getContentResolver().query(UriCon.getXtrnLocksUri(mandants.getLong(0), 0), new String[]{"name", "update_file_frame", "data_state_id"},
                    "random_id = ?", new String[]{String.valueOf(device_id)}, null);
            if (locks != null) {
                if (locks.moveToFirst()) {
                    lock_name = locks.getString(0);
                    phone_im_id = mandants.getInt(1);
                    data_state = locks.getLong(2);
                    String frame = locks.getString(1);
                    // Two hex digits per byte: "0a1f" gives the bytes 0x0a and 0x1f; an odd last
                    // digit is dropped by the integer division.
                    if (frame != null && frame.length() > 1) {
                        // the update file the admin sent for this lock (hex of the whole answer frame)
                        update_file = new byte[frame.length() / 2];
                        for (int i = 0; i < update_file.length; i++) {
                            update_file[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
                        }
                    }
                }
                locks.close();
            }
        }
        mandants.close();
    }

    /**
     * A job is waiting when the screen asked for one that is not done, or when the found lock's
     * hardware info needs an update.
     */
    private boolean has_job() {
        return (pending_job != 0 && !pending_job_done)
                || (current_lock_id != 0 && HwInfoManager.info_need_update(this, current_mandant_id, current_lock_id));
    }

    /**
     * The mandant's creation year, or the current year when there is no row.
     */
    private int get_base_year() {
        Cursor cursor = getContentResolver().query(UriCon.getMandantsUri(current_mandant_id), new String[]{"created_on"}, null, null, null);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Calendar created = Calendar.getInstance();
                created.setTimeInMillis(cursor.getLong(0));
                year = created.get(Calendar.YEAR);
            }
            cursor.close();
        }
        return year;
    }

    private TimeDataRelative get_time_data_relative(Calendar now) {
        // Month is Calendar's zero-based month, passed as is; the daylight-saving flag comes from
        // the same now.
        return new TimeDataRelative(now.get(Calendar.YEAR) - get_base_year(), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), now.getTimeZone().inDaylightTime(now.getTime()));
    }

    private SapWeekday get_weekday(Calendar now) {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so Sunday maps to index 0;
        // SapWeekday.Day must list the days from Sunday.
        return new SapWeekday(SapWeekday.Day.values()[now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
    }

    /** The revision of the lock's data: the data state of its transfer (admin) or of the key's update file. */
    private long get_data_revision() {
        // Builds the transfer first if needed, because the data state comes with it.
        get_data_requests();
        return data_state;
    }

    /**
     * Admin mode, an initialised lock: the provider's access-rights transfer for it (a new one when
     * the data changed since the last) and the set requests of its data, built as for an e-mail
     * data file. Null when there are none.
     */
    private ArrayList<I_SapRequest> get_data_requests() {
        // Once per session: a non-zero transfer_id means it was already tried. No lock found, or
        // an init job pending, gives no data requests.
        if (transfer_id != 0 || current_lock_id == 0 || pending_job == 20) {
            return data_requests;
        }
        // -1 marks the attempt, so a failure below is not retried on the next request of the same
        // session.
        transfer_id = -1; // asked once a session
        try {
            // Inserting creates the transfer. Its id is the last path segment of the returned uri:
            // one ending in 17 gives transfer 17.
            Uri uri = getContentResolver().insert(UriCon.getArTransfersUri2(current_mandant_id, current_lock_id), null);
            if (uri == null || uri.getLastPathSegment() == null) {
                write_msg("get_data_requests() no transfer");
                return null;
            }
            transfer_id = Long.parseLong(uri.getLastPathSegment());
            Cursor cursor = getContentResolver().query(UriCon.getArTransfersUri2(current_mandant_id, current_lock_id), new String[]{"data_state_id"},
                    "_id=?", new String[]{String.valueOf(transfer_id)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The transfer's data state becomes the revision the lock compares with.
                    data_state = cursor.getLong(0);
                }
                cursor.close();
            }
            ArrayList<I_SapRequest> requests = new ArrayList<>();
            for (I_SapRequest request : new I_SapRequest[]{
                    Email_Data.get_smartcodes(this, current_mandant_id, transfer_id),
                    Email_Data.get_phablets(this, current_mandant_id, transfer_id),
                    Email_Data.get_mifares(this, current_mandant_id, transfer_id),
                    Email_Data.get_aods_L1(this, current_mandant_id, transfer_id, (short) current_lock_api_version),
                    Email_Data.get_acds_L2(this, current_mandant_id, transfer_id),
                    Email_Data.get_timedataset_WP(this, current_mandant_id, transfer_id),
                    Email_Data.get_datedataset_DP(this, current_mandant_id, transfer_id),
                    Email_Data.get_mfr_application_master_cnf(this, current_mandant_id),
                    Email_Data.get_mfr_zenlelio_master_cnf(this, current_mandant_id),
                    Email_Data.get_mfr_application_mad_cnf(this, current_mandant_id),
                    Email_Data.get_mfr_transponder_cnf(this, current_mandant_id)}) {
                // Null results are left out.
                if (request != null) {
                    requests.add(request);
                }
            }
            data_requests = requests;
        } catch (Exception e) {
            // On failure data_requests stays as it was, and transfer_id stays set.
            write_error_msg("get_data_requests() " + e);
        }
        return data_requests;
    }

    /** The lock asks one data set (by class and id): the answer carries the body of the set request. */
    private byte[] get_data_set(byte mcl, byte mid) {
        if (get_data_requests() != null) {
            for (I_SapRequest request : data_requests) {
                if (request.get_message_class() == mcl && request.get_message_id() == mid) {
                    // a set request's frame is its 3-byte header and the body; the answer is 08 and the body
                    byte[] frame = request.serialize();
                    frame[2] = I_SapHeader.RESPONSE;
                    return Arrays.copyOfRange(frame, 2, frame.length);
                }
            }
        }
        return new SapStcResponse(I_SapStcResponseBody.STATUS_ENOENT).serialize();
    }

    /** The next job for the lock's job poll: the screen's job first, then the hardware info. */
    private byte[] next_job() {
        // Every poll takes a new id, including polls that get no job; the id is reset to -1 at the
        // end in that case.
        current_job_id = ++job_id_counter;
        if (pending_job != 0 && !pending_job_done) {
            if (pending_job == 20) {
                I_DeviceInfo lock = (I_DeviceInfo) pending_job_obj;
                Calendar now = Calendar.getInstance();
                current_job_code = 0x01;
                // Init job: the lock gets its random id, the mandant uid and the current year,
                // time and weekday; job_result stores the uid it reports.
                return new SapResponseJobDefinition(current_job_id, new SapRequestSetDeviceInit(
                        new SapInitDevConf(SapInitDevConf.DEVICE_ID_16, SapInitDevConf.OBJECT_ID_64,
                                SapInitDevConf.FCT_RST_KEY_DISABLED, SapInitDevConf.UPDATE_KEY_DISABLED,
                                SapInitDevConf.ADM_MODE_HOST, false, SapInitDevConf.UPD_FILE_SEC_CNF_DISABLED),
                        lock.get_random_id(), lock.get_mandant_uid(), now.get(Calendar.YEAR),
                        get_time_data_relative(now), get_weekday(now), null, null, lock.get_dev_usage(), null).serialize()).serialize();
            }
            if (pending_job == 30) {
                I_MifareInfo card = (I_MifareInfo) pending_job_obj;
                current_job_code = 0x03;
                // Card init job for the card's random id; job_result stores the uid the lock
                // reads.
                return new SapResponseJobDefinition(current_job_id, new SapRequestSetTransponderInit(
                        new SapMifTranspReqCfg(SapMifTranspReqCfg.IM_ID_16_BIT, SapMifTranspReqCfg.ONLY_START_EXISTS,
                                SapMifTranspReqCfg.UID_FILTER_DISABLED, SapMifTranspReqCfg.WRITE_OPEN_ID_OFF),
                        (byte) 1, (byte) 0, card.get_random_id(), 30, null, null).serialize()).serialize();
            }
            if (pending_job == 40) {
                ArrayList<SapLogRequestEntry> entries = new ArrayList<>();
                // Log job: asks the lock to transmit succeeded access logs by itself.
                entries.add(new SapLogRequestEntry(new SapLogGetCfg(SapLogGetCfg.LOG_LIMIT_CNTR_IND, SapLogGetCfg.LOG_TYPE_SUCCEED, true, false), 0));
                current_job_code = 0x06;
                return new SapResponseJobDefinition(current_job_id, new SapRequestSetLogAutoTransmit(entries).serialize()).serialize();
            }
        }
        // The hardware-info manager is made once per session with the current id and the next one,
        // which job_id_counter++ reserves.
        if (current_lock_id != 0 && hw_info_manager == null && HwInfoManager.info_need_update(this, current_mandant_id, current_lock_id)) {
            hw_info_manager = new HwInfoManager(this, current_mandant_id, current_lock_id, current_job_id, current_job_id + 1);
            job_id_counter++;
            current_job_code = JOB_HW_INFO;
            hw_info_job = hw_info_manager.get_job();
        }
        if (hw_info_job != null) {
            // the hardware info job, then one cpu info job per board (their ids are the manager's)
            byte[] job = hw_info_job;
            hw_info_job = null;
            // The job's id is read from byte 1 of its frame, since the manager numbers its own
            // jobs.
            current_job_id = ByteUtils.toInt(job, 1);
            return job;
        }
        // Firmware jobs come last; the first in the list is started and leaves the list when the
        // lock asks for its file.
        if (fw_upd_manager.get_current_update_fw_job_list_size() > 0) {
            FirmwareJob fw_job = fw_upd_manager.get_job_from_update_fw_job_list(0);
            current_job_code = 0x08;
            fw_upd_manager.transfer_start();
            return new SapResponseJobDefinition(current_job_id, new SapRequestSetFwUpdateStart(
                    fw_job.get_fw_entry().get_cpu_id(), fw_job.get_cpu_uid()).serialize()).serialize();
        }
        // With no job the id is -1, so no result matches.
        current_job_id = -1;
        return null;
    }

    /** The firmware file the lock asks for (a job of FwUpdateManager), which leaves the job list. */
    private byte[] answer_fw_update_file(SapRequestFwUpdateFile request) {
        // Matched by cpu id and cpu uid and answered once, since the job is removed.
        for (int i = 0; i < fw_upd_manager.get_current_update_fw_job_list_size(); i++) {
            FirmwareJob fw_job = fw_upd_manager.get_job_from_update_fw_job_list(i);
            if (fw_job.get_fw_entry().get_cpu_id() == request.get_cpu_id() && fw_job.get_cpu_uid() == request.get_cpu_uid()) {
                fw_upd_manager.remove_job_from_update_fw_job_list(i);
                return new SapResponseFwUpdateFile(fw_job.get_fw_entry().get_file_data(), fw_job.get_fw_entry().get_hash()).serialize();
            }
        }
        return new SapStcResponse(I_SapStcResponseBody.STATUS_ENOENT).serialize();
    }

    private void job_result(SapRequestJobResult result) {
        int code = current_job_code;
        // A different id is only logged; a cpu info result may also carry the next id. Either way
        // the result is handled by current_job_code.
        if (result.get_job_id() != current_job_id && !(code == JOB_CPU_INFO && result.get_job_id() == current_job_id + 1)) {
            write_msg("job_result() unknown job " + result.get_job_id());
        }
        ErrorCause error = new ErrorCause();
        I_SapResponse response = null;
        Exception exception = null;
        try {
            // The code tells the factory which response type to expect; a parse exception is kept
            // to send to the client.
            response = SapFrameFactory.toResponseFrame(result.get_job_result_frame(), error, code);
        } catch (Exception e) {
            exception = e;
        }
        if (code == 0x01) {
            pending_job_done = true;
            if (response instanceof SapResponseDeviceInit && ((SapResponseDeviceInit) response).get_statuscode() == 0) {
                SapResponseDeviceInit init = (SapResponseDeviceInit) response;
                I_DeviceInfo lock = (I_DeviceInfo) pending_job_obj;
                // A uid already on another lock of the mandant stops the init: event 22 with 9 and
                // that lock, and nothing is stored.
                I_DeviceInfo same_uid = get_lock_with_uid(lock, init.get_device_uid());
                if (same_uid != null) {
                    send_to_client(22, 9, 0, same_uid);
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("random_id", lock.get_random_id());
                values.put("uid", init.get_device_uid());
                values.put("device_type", init.get_device_type().getType().getType());
                values.put("is_initialized", 1);
                getContentResolver().update(UriCon.getLocksUri(lock.get_mandant_id(), lock.get_id()), values, null, null);
                send_to_client(21, 0, 0, null);
            } else if (response instanceof SapStcResponse) {
                int status = ((SapStcResponse) response).getStatuscode();
                // Event 22: arg1 is 2 for EPERM, 10 for any other status and 6 when the result
                // could not be parsed.
                send_to_client(22, status == I_SapStcResponseBody.STATUS_EPERM ? 2 : 10, status, null);
            } else {
                send_to_client(22, 6, error.get(), exception);
            }
        } else if (code == 0x03) {
            pending_job_done = true;
            I_MifareInfo card = (I_MifareInfo) pending_job_obj;
            if (response instanceof SapResponseTransponderInit && ((SapResponseTransponderInit) response).get_statuscode() == 0) {
                // The uid is stored as spaced hex, the format get_card_owner searches for.
                card.set_uid(ByteUtils.byteArrayToHexString(((SapResponseTransponderInit) response).get_uid(), " ", false));
                send_to_client(31, 0, 0, new MifareInfo(card.get_id(), card.get_random_id(), card.get_uid(), card.get_name(),
                        get_card_owner(card.get_uid(), card.get_user_id())));
            } else if (response instanceof SapResponseTransponderInit && ((SapResponseTransponderInit) response).get_statuscode() == SapResponseTransponderInit.ETRP_ALREADY_INIT) {
                // Card already initialised: event 32 with 2, its medium id and the raw uid.
                send_to_client(32, 2, ((SapResponseTransponderInit) response).get_medium_id(), ((SapResponseTransponderInit) response).get_uid());
            } else if (response instanceof SapStcResponse) {
                send_to_client(32, 10, ((SapStcResponse) response).getStatuscode(), null);
            } else {
                send_to_client(32, 6, error.get(), exception);
            }
        } else if (code == 0x06) {
            pending_job_done = true;
            // 41 for a real answer, 42 for a status answer or none; arg1 carries the parse error.
            send_to_client(response != null && !(response instanceof SapStcResponse) ? 41 : 42, error.get(), 0, null);
        } else if (code == JOB_HW_INFO || code == JOB_CPU_INFO) {
            if (code == JOB_HW_INFO) {
                // A wrong or missing answer is passed on as null.
                hw_info_manager.set_hwinfo(response instanceof SapResponseHwInfo ? ((SapResponseHwInfo) response).get_entrys() : null);
            } else {
                hw_info_manager.set_cpu_info(response instanceof SapResponseCpuInfo ? ((SapResponseCpuInfo) response).get_entrys() : null);
            }
            // The manager gives the next cpu info job until none is left; the firmware jobs are
            // then created once.
            hw_info_job = hw_info_manager.get_job();
            if (hw_info_job != null) {
                current_job_code = JOB_CPU_INFO;
            } else if (!fw_upd_manager.fw_jobs_created()) {
                hw_info_manager.create_firmware_jobs(fw_upd_manager);
            }
        }
    }

    /** Another lock of the mandant that has this uid already, or null. */
    private I_DeviceInfo get_lock_with_uid(I_DeviceInfo lock, long uid) {
        I_DeviceInfo other = null;
        // The same uid on a lock other than this one, in the same mandant.
        Cursor cursor = getContentResolver().query(UriCon.getLocksUri(lock.get_mandant_id(), 0), new String[]{"_id", "random_id", "name"},
                "uid = ? AND _id != ?", new String[]{String.valueOf(uid), String.valueOf(lock.get_id())}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Built with the mandant, type and usage of the lock being initialised; only id,
                // random id and name come from the other row.
                other = new DeviceInfo(lock.get_mandant_id(), lock.get_mandant_uid(), cursor.getLong(0), cursor.getInt(1), uid,
                        cursor.getString(2), lock.get_dev_type(), lock.get_dev_usage(), true);
            }
            cursor.close();
        }
        return other;
    }

    /** The user whose card has this uid already (the card moves to the new user), else the new user. */
    private long get_card_owner(String uid, long user_id) {
        // Searches the current mandant's cards; the uid must be spaced hex, as stored in
        // job_result.
        Cursor cursor = getContentResolver().query(UriCon.getMifaresUri(current_mandant_id), new String[]{"user_id"}, "uid = ?", new String[]{uid}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user_id = cursor.getLong(0);
            }
            cursor.close();
        }
        return user_id;
    }

    // ---------------------------------------------------------------- firmware update progress

    @Override
    public void fw_update_transfer_state_changed(int progress_in_percent, int time_left_in_sec) {
        // Progress is only logged; clients get no message.
        write_msg("fw_update_transfer_state_changed() " + progress_in_percent + "% " + time_left_in_sec + " s");
    }

    @Override
    public void fw_update_files_transmitted() {
        write_msg("fw_update_files_transmitted()");
    }
}
