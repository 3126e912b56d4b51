/*
 * Runs the client side of a Bluetooth LE link to a lock and moves it through a fixed sequence:
 * connect, discover services, enable notifications on the advertiser-TX characteristic, then
 * exchange STP frames. Each outgoing frame is written to the scanner-TX characteristic, or, while
 * the service is advertising, sent as GATT-server notifications. Most callbacks first cancel the
 * service's pending timer and renew its wakelock, then either arm the next step's timeout on
 * SLService or log and disconnect. Notifications that arrive before the descriptor write is
 * confirmed are parked in SLService under a shared lock and replayed once it completes.
 * start_write_characteristic records which write is in flight, and onCharacteristicWrite reads
 * that record to either continue the exchange or retry.
 */
package com.zenlelio.app.a1.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.service.sap.request.SapRequestPing;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.stpcwrapper.StpCwrapper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

public class SlBluetoothGattCallback extends BluetoothGattCallback {

    /**
     * Log tag for the audio-feedback threads and the STP warnings; everything else is logged
     * through service.write_msg.
     */
    private final static String TAG = SlBluetoothGattCallback.class.getSimpleName();
    /**
     * Owning service that holds the timers, wakelock, messenger, STP wrapper and current UUIDs;
     * every callback reads and updates its state.
     */
    private final SLService service;
    /**
     * Set by start_write_characteristic and compared by reference in onCharacteristicWrite, so a
     * completion for any other object disconnects. It is cleared only after a successful write
     * cycle.
     */
    private BluetoothGattCharacteristic characteristic_to_write = null;
    /**
     * Whether the stack accepted the last writeCharacteristic call. When true, the next
     * onCharacteristicWrite treats the frame as delivered; when false, it goes into the retry
     * branch.
     */
    private boolean start_characteristic_write_successful = false;
    /**
     * Retries made for the current frame. start_write_characteristic resets it to 0, while the
     * retry branch in onCharacteristicWrite increments it without resetting.
     */
    private int characteristic_write_try_counter = 0;
    /**
     * The retry branch runs only while the counter is below 10, so it logs retries 1 to 10. The
     * next failure after the tenth retry disconnects.
     */
    private static final int MAX_WRITE_TRYS = 10;
    /**
     * Set by handleCharacteristicChanged when a notification arrives on the advertiser-TX
     * characteristic. send_ping_to_electronic needs it to reach the scanner-TX characteristic and
     * refuses to run while it is null.
     */
    private BluetoothGatt last_used_gatt = null;

    /**
     * Only stores the service reference; the constructor opens no connection and changes no state.
     */
    public SlBluetoothGattCallback(SLService service) {
        this.service = service;
    }

    /**
     * Branches first on status: 19 (remote termination), any other non-success status, or success.
     * The last case is then split by newState into connected, disconnected and any other state.
     * Only the connected branch moves the sequence forward, by arming a 5000 ms discovery timeout
     * and calling discoverServices.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Stops whatever timeout was armed for the step that led here, such as the connection
        // timeout, so it cannot fire after this callback has taken over.
        service.cancel_timer();
        service.release_wakelock(1);
        // The wakelock is released and taken again for 600000 ms (10 minutes), so handling this
        // callback holds a fresh lease.
        service.acquire_wakelock(600000);
        service.write_msg(
                "BluetoothGattCallback.onConnectionStateChange()" +
                " gatt.getDevice()=" + ((gatt == null)?"null":gatt.getDevice()) +
                " status=" + status +
                " newState=" + newState);
        // Reset on every state change, whatever the status or newState.
        service.set_connection_timeout_counter(0);
        service.check_gatt(gatt,"BluetoothGattCallback.onConnectionStateChange()");
        // With no gatt there is no device to read, so the method stops before gatt.getDevice() and
        // passes the null gatt to the disconnect helper.
        if (gatt == null) {
            service.write_msg_and_disconnect(gatt,"BluetoothGattCallback.onConnectionStateChange() " +
                    "gatt = null");
            return;
        }
        BluetoothDevice connected_device = gatt.getDevice();
        String dev_name = null;
        // getName() can throw SecurityException when the Bluetooth connect permission is missing.
        // The name then stays null and the label reads "name:null".
        try {
            dev_name = connected_device.getName();
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            service.write_error_msg(writer.toString());
        }
        // Only the connected-state log uses this label.
        String dev_lable = "name:" + dev_name + " adress:" + connected_device.getAddress();
        // 19 (0x13) = REMOTE_USER_TERMINATED_CONNECTION
        if(status == 19) {
            service.write_msg("status == 19 (0x13) REMOTE_USER_TERMINATED_CONNECTION.");
            // The preference defaults to true, so feedback plays unless the user has switched it
            // off. The same check guards the sound in every branch below.
            if(service.sharedPref.getBoolean(
                    service.getString(R.string.pref_bluetooth_audiofeedback_by_communication_key),true)) {
                Thread a1audioFeedbackPlayer = new Thread(new Runnable() {
                    public void run() {
                        Log.d(TAG,"-------- start PEEPS...");
                        try {
                            // raw audio resource id
                            Uri notification = Uri.parse(
                                    ContentResolver.SCHEME_ANDROID_RESOURCE + File.pathSeparator +
                                            File.separator + File.separator +
                                    service.getApplicationContext().getPackageName() + File.separator +
                                            2131820546);
                            Ringtone r = RingtoneManager.getRingtone(service.getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            service.write_msg(e.toString());
                        }
                        Log.d(TAG,"-------- end PEEPS.");
                    }
                });
                a1audioFeedbackPlayer.start();
            }
            // If the link is already down, the UI is told and the service tears down. If it is
            // still up, the code only starts a disconnect, and the later DISCONNECTED callback
            // finishes the work.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // connection gets close from another side.
                if(service.get_messenger() != null) {
                    try {
                        Message msg = null;
                        // Same what code 11 as the plain disconnect below, which leaves arg1 at 0.
                        // Setting arg1 to 21 lets the receiver tell the two apart.
                        msg = Message.obtain(null, 11);
                        msg.arg1 = 21;
                        msg.replyTo = service.get_messenger();
                        service.get_messenger().send(msg);
                    } catch (RemoteException e) {
                        service.write_msg(e.toString());
                    }
                } else {
                    service.write_msg("service.get_messenger() is null !!!");
                }
                // view_toast adds the lock name, the data-update state and, for newer locks,
                // battery voltages to this text.
                view_toast(service.getString(R.string.device_closed_connection_text));
                service.onDisconnect();
            } else {
                // The 1500 ms disconnect timer is armed before disconnect() is called, so a
                // disconnect that never calls back is still handled.
                service.scheduleDisconnectTimeoutTimer(gatt, 1500L);
                try {
                    gatt.disconnect();
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                    service.write_error_msg(writer.toString());
                }
            }
            // Released on both status-19 paths, after the teardown or the disconnect request has
            // been issued.
            service.release_wakelock(2);
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            service.write_msg("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                    "GATT_ERROR" +
                    "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n");
            // Counts every connection attempt that ended with a GATT error status other than 19.
            service.inc_bad_connections_counter();
            service.write_msg("bad_connections = " + service.get_bad_connections_counter());
            if(service.sharedPref.getBoolean(
                    service.getString(R.string.pref_bluetooth_audiofeedback_by_communication_key),true)) {
                Thread a1audioFeedbackPlayer = new Thread(new Runnable() {
                    public void run() {
                        Log.d(TAG,"-------- start PEEPS...");
                        try {
                            // raw audio resource id
                            Uri notification = Uri.parse(
                                    ContentResolver.SCHEME_ANDROID_RESOURCE + File.pathSeparator +
                                            File.separator + File.separator +
                                    service.getApplicationContext().getPackageName() + File.separator +
                                            2131820546);
                            Ringtone r = RingtoneManager.getRingtone(service.getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            service.write_msg(e.toString());
                        }
                        Log.d(TAG,"-------- end PEEPS.");
                    }
                });
                a1audioFeedbackPlayer.start();
            }
            // Allows one automatic reconnect. Clearing the flag first means a second GATT error on
            // the new attempt takes the disconnect branch instead.
            if (service.is_retry_connection()) {
                service.set_retry_connection(false);
                try {
                    // A 500 ms pause on this callback thread before reconnecting. If the sleep is
                    // interrupted, the trace is printed and the reconnect goes on anyway.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The connection timeout (the settings' communication timeout) is armed before
                // connectGatt is called, so a connect that never calls back is still caught.
                service.scheduleConnectionTimeoutTimer(1, service.getGattClient(), service.get_communication_timeout_ms());
                try {
                    // Opens a new client with autoConnect false and the service's callback, and
                    // stores it as the service's gattClient. If a SecurityException is thrown, the
                    // stored client is not replaced.
                    service.setGattClient(service.getBluetoothDevice().connectGatt(service.getApplicationContext(),false, service.getGattCallback()));
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                    service.write_error_msg(writer.toString());
                }
                service.write_msg("gattClient=" + service.getGattClient());
                service.write_msg("Connecting 2 try becose of gatt error ...");
            } else {
                // Without a pending retry, the errored link is closed the same way as in the
                // status-19 path: 1500 ms timer first, then disconnect().
                service.scheduleDisconnectTimeoutTimer(gatt, 1500L);
                try {
                    gatt.disconnect();
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                    service.write_error_msg(writer.toString());
                }
            }
        } else {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Counts successful connects. The notification counter restarts at 0, so
                // handleCharacteristicChanged counts per connection.
                service.inc_ok_connections_counter();
                service.set_characteristic_notificationen_counter(0);
                service.write_msg(dev_lable + " connected. ok_connections_counter = " +
                        service.get_ok_connections_counter());

                // Uses a different raw resource id than the error and disconnect sounds.
                if(service.sharedPref.getBoolean(
                        service.getString(R.string.pref_bluetooth_audiofeedback_by_communication_key),true)) {
                    Thread a1audioFeedbackPlayer = new Thread(new Runnable() {
                        public void run() {
                            Log.d(TAG,"-------- start PEEPS...");
                            try {
                                // raw audio resource id
                                Uri notification = Uri.parse(
                                        ContentResolver.SCHEME_ANDROID_RESOURCE + File.pathSeparator +
                                                File.separator + File.separator +
                                        service.getApplicationContext().getPackageName() + File.separator +
                                                2131820545);
                                Ringtone r = RingtoneManager.getRingtone(service.getApplicationContext(), notification);
                                r.play();
                            } catch (Exception e) {
                                service.write_msg(e.toString());
                            }
                            Log.d(TAG,"-------- end PEEPS.");
                        }
                    });
                    a1audioFeedbackPlayer.start();
                }
                // The exchange starts only if the service is not stopping, Bluetooth is on and the
                // Bluetooth permission is granted. Otherwise the link is dropped with no extra
                // message.
                if(!service.is_stop_service() &&
                        service.is_bt_on() &&
                        service.is_bta_granted()) {
                    // On API 23 through 30, the location setting must also be on and the location
                    // permission granted, or the link is dropped right away.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        if(!service.is_ls_on() || !service.is_lsa_granted()) {
                            service.write_msg_and_disconnect(gatt, null);
                            return;
                        }
                    }
                    // Tells the bound client that the link is up (what 10). Unlike the disconnect
                    // branches, a missing messenger is not logged here.
                    if(service.get_messenger() != null) {
                        try {
                            Message msg = null;
                            msg = Message.obtain(null, 10);
                            msg.replyTo = service.get_messenger();
                            service.get_messenger().send(msg);
                        } catch (RemoteException e) {
                            service.write_msg(e.toString());
                        }
                    }
                    boolean request_successful = false;
                    try {
                        // The result is only logged, so a refused priority request does not stop
                        // the sequence.
                        request_successful = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(writer);
                        e.printStackTrace(printWriter);
                        service.write_error_msg(writer.toString());
                    }
                    service.write_msg("?????????????????????????????? requestConnectionPriority() successful: " + request_successful);
                    // Armed before discoverServices so that a missing onServicesDiscovered
                    // callback is still caught. A false return or a SecurityException disconnects
                    // at once.
                    service.scheduleDiscoverServicesTimeoutTimer(gatt, 5000L);
                    try {
                        if (!gatt.discoverServices()) {
                            service.write_msg_and_disconnect(gatt,"Problem bei start discoverServices()");
                        }
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(writer);
                        e.printStackTrace(printWriter);
                        service.write_error_msg(writer.toString());
                        service.write_msg_and_disconnect(gatt,"Problem bei start discoverServices()");
                    }
                } else {
                    service.write_msg_and_disconnect(gatt, null);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A normal close reported with success status; it plays its own raw resource id.
                if(service.sharedPref.getBoolean(
                        service.getString(R.string.pref_bluetooth_audiofeedback_by_communication_key),true)) {
                    Thread a1audioFeedbackPlayer = new Thread(new Runnable() {
                        public void run() {
                            Log.d(TAG,"-------- start PEEPS...");
                            try {
                                // raw audio resource id
                                Uri notification = Uri.parse(
                                        ContentResolver.SCHEME_ANDROID_RESOURCE + File.pathSeparator +
                                                File.separator + File.separator +
                                        service.getApplicationContext().getPackageName() + File.separator +
                                                2131820544);
                                Ringtone r = RingtoneManager.getRingtone(service.getApplicationContext(), notification);
                                r.play();
                            } catch (Exception e) {
                                service.write_msg(e.toString());
                            }
                            Log.d(TAG,"-------- end PEEPS.");
                        }
                    });
                    a1audioFeedbackPlayer.start();
                }
                if(service.get_messenger() != null) {
                    try {
                        Message msg = null;
                        // what 11 with arg1 left at 0 marks a normal close, as opposed to arg1 21
                        // in the status-19 path.
                        msg = Message.obtain(null, 11);
                        msg.replyTo = service.get_messenger();
                        service.get_messenger().send(msg);
                    } catch (RemoteException e) {
                        service.write_msg(e.toString());
                    }
                } else {
                    service.write_msg("service.get_messenger() is null !!!");
                }
                // Uses a different toast text than the status-19 remote-close case.
                view_toast(service.getString(R.string.connection_with_device_closed_text));
                service.onDisconnect();
                // The wakelock is released only after onDisconnect has run.
                service.release_wakelock(3);
            } else {
                // Any other newState, such as connecting or disconnecting, is treated as
                // unexpected, and the link is closed with the usual 1500 ms timer.
                service.write_msg("!!!!!!!!!!!!!!!!!!! Unknown State=" + newState);
                service.scheduleDisconnectTimeoutTimer(gatt, 1500L);
                try {
                    gatt.disconnect();
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                    service.write_error_msg(writer.toString());
                }
                service.release_wakelock(4);
            }
        }
    }

    /**
     * Builds the toast text as the lock name, then the data-updated or up-to-date text, then
     * battery voltages when the lock API version is above 3.
     */
    private void view_toast(String toast_text) {
        StringBuilder sb = new StringBuilder(service.get_lock_name()).append(" ");
        if(service.data_update_requested()) {
            sb.append(service.getString(R.string.data_updated_text2));
        } else {
            sb.append(service.getString(R.string.data_is_up_to_date_text2));
        }
        // Only locks with API version 4 or higher report battery voltages, so older locks get no
        // voltage part.
        if(service.get_current_lock_api_version() > 3) {
            Long bat_u_i = service.get_current_lock_battery_voltage_idle();
            Long bat_u_l = service.get_current_lock_battery_voltage_load();
            String bat_s_i = null;
            String bat_s_l = null;
            if(bat_u_i == null) {
                bat_s_i = service.getString(R.string.unknown);
            } else {
                // The value is divided by 1000 and its text cut to three characters. For example,
                // 3125 gives "3.125" and then "3.1", 3000 gives "3.0" unchanged, and 600 gives
                // "0.6". A null value shows the unknown text instead.
                bat_s_i = String.valueOf((bat_u_i / 1000.0));
                if(bat_s_i.length() > 3) {
                    bat_s_i = bat_s_i.substring(0,3);
                }
            }
            if(bat_u_l == null) {
                bat_s_l = service.getString(R.string.unknown);
            } else {
                bat_s_l = String.valueOf((bat_u_l / 1000.0));
                if(bat_s_l.length() > 3) {
                    bat_s_l = bat_s_l.substring(0,3);
                }
            }
            // The format string takes the idle value first and the load value second.
            sb.append(" ").append(String.format(service.getString(R.string.battery_voltage_text2),bat_s_i,bat_s_l));
        }
        service.view_toast(sb.toString(), Toast.LENGTH_LONG);
    }

    /**
     * Called from onServicesDiscovered once the current service and characteristic UUIDs are set.
     * It finds the advertiser-TX characteristic and its notification descriptor, turns on local
     * notification dispatch, writes the enable value to the descriptor and arms a 5000 ms
     * descriptor timeout. Any missing service, characteristic or descriptor, or any refused step,
     * disconnects.
     */
    private void enable_characteristic_notification(BluetoothGatt gatt) {
        // start handle characteristik notification...
        service.write_msg("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ enable_characteristic_notification() $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        if (service.current_service_uuid == null) {
            service.write_msg_and_disconnect(gatt,"service.current_service_uuid is NULL -> disconnect");
        }// check current service uuid
        BluetoothGattService btGattService = gatt.getService(service.current_service_uuid);
        if (btGattService != null) {
            BluetoothGattCharacteristic characteristic = btGattService.getCharacteristic(service.current_adv_tx_uuid);
            if (characteristic != null) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(SLService.NOTIFICATION_DESCRIPTOR_UUID);
                if (descriptor != null) {
                    boolean ret = false;
                    try {
                        // This only makes the local stack deliver notifications. The remote side
                        // starts sending them once the enable value is written to its descriptor
                        // below.
                        ret = gatt.setCharacteristicNotification(characteristic,true);
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(writer);
                        e.printStackTrace(printWriter);
                        service.write_error_msg(writer.toString());
                    }
                    if(!ret) {
                        service.write_msg_and_disconnect(gatt, "fail to set characteristic notification !!!");
                        return;
                    }
                    // This only sets the local value that writeDescriptor sends. A false result
                    // means the value could not be stored, and the link is dropped.
                    ret = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if(!ret) {
                        service.write_msg_and_disconnect(gatt, "fail to set descriptor notification !!!");
                        return;
                    }

                    // Must run before writeDescriptor. It makes onCharacteristicChanged park any
                    // notification that arrives before onDescriptorWrite confirms, and it empties
                    // the slot left over from an earlier connection.
                    synchronized(service.get_incomming_characteristic_handling_lock()) {
                        service.set_descriptor_written(false);
                        service.set_characteristic_changed_gatt(null);
                        service.set_characteristic_changed_characteristic(null);
                    }

                    ret = false;
                    try {
                        // Completion comes back in onDescriptorWrite, which checks the written
                        // value and starts the exchange.
                        ret = gatt.writeDescriptor(descriptor);
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(writer);
                        e.printStackTrace(printWriter);
                        service.write_error_msg(writer.toString());
                    }
                    if(!ret) {
                        service.write_msg_and_disconnect(gatt, "fail to start write descriptor !!!");
                    } else {
                        service.write_msg("write descriptor started.");
                    }
                    // Gives the descriptor write 5000 ms to reach onDescriptorWrite.
                    service.scheduleDescriptorTimeoutTimer(gatt, 5000L);
                } else {
                    service.write_msg_and_disconnect(gatt, "descriptor " + SLService.NOTIFICATION_DESCRIPTOR_UUID + " not found !!!");
                }
            } else {
                service.write_msg_and_disconnect(gatt, "characteristic " + service.current_adv_tx_uuid + " not found !!!");
            }
        } else {
            service.write_msg_and_disconnect(gatt, "service " + service.current_service_uuid.toString() +
                    " not found !!!");
        }
    }

    /**
     * Only logs. Nothing in this class requests an MTU change.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        service.write_msg(
                "BluetoothGattCallback.onMtuChanged" +
                        "  mtu=" + mtu +
                        " status=" + status);
    }

    /**
     * After stopping the discovery timeout, logs the whole service and characteristic tree. It
     * then picks SERVICE_UUID_2 if present, or SERVICE_UUID as a fallback, and sets the service's
     * current service, advertiser-TX and scanner-TX UUIDs as a matched triple. Later steps use
     * only these current UUIDs.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        service.cancel_timer();
        service.release_wakelock(5);
        service.acquire_wakelock(600000);
        service.check_gatt(gatt,"BluetoothGattCallback.onServicesDiscovered()");
        // Here the teardown uses onDisconnect directly, not write_msg_and_disconnect, and then
        // releases the wakelock.
        if (gatt == null) {
            service.onDisconnect();
            service.write_msg("BluetoothGattCallback.onServicesDiscovered() gatt=null, status=" + status);
            service.release_wakelock(6);
            return;
        }
        BluetoothDevice connected_device = gatt.getDevice();
        String dev_name = null;
        try {
            dev_name = connected_device.getName();
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            service.write_error_msg(writer.toString());
        }
        service.write_msg(
                "BluetoothGattCallback.onServicesDiscovered()" +
                        " status=" + status +
                        " dev_name:" + dev_name +
                        " dev_adress:" + connected_device.getAddress());
        // A failed discovery closes the link, and no UUIDs are chosen.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            service.write_msg_and_disconnect(gatt,
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                    "GATT_ERROR" +
                    "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n");
            return;
        }
        List<BluetoothGattService> services = gatt.getServices();
        // -----------------------------------------------------------------  debug     ---
        List<BluetoothGattCharacteristic> characteristics = null;
        // Debug listing: each service UUID, then each characteristic with its properties and
        // permissions in hex, its descriptor count and its descriptor UUIDs.
        StringBuilder sb = new StringBuilder().append(dev_name).append(" - ").append(connected_device.getAddress()).append(" services found: ");
        if (services != null && services.size() > 0) {
            for (int s=0; s<services.size(); s++) {
                sb.append("\n").append(services.get(s).getUuid().toString());
                characteristics = services.get(s).getCharacteristics();
                sb.append("\n    charakteristics:");
                if(characteristics != null && characteristics.size() > 0) {
                    for (int c = 0; c < characteristics.size(); c++) {
                        sb.append("\n    ").append(characteristics.get(c).getUuid().toString());
                        sb.append("\n    properties = ").append(ByteUtils.intToHexString(characteristics.get(c).getProperties()));
                        sb.append("\n    permissions = ").append(ByteUtils.intToHexString(characteristics.get(c).getPermissions()));
                        sb.append("\n    amount of descriptors = ").append(characteristics.get(c).getDescriptors().size());
                        for (BluetoothGattDescriptor descriptor : characteristics.get(c).getDescriptors()) {
                            sb.append("\n        BluetoothGattDescriptor: ").append(descriptor.getUuid().toString());
                        }
                    }
                } else {
                    sb.append(" no.");
                }
            }
        } else {
            sb.append(" no.");
        }
        service.write_msg(sb.toString());
        // -------------------------------------------------------------------------------
        // end debug ------------------------------------------------------------------
        if (services == null || services.isEmpty()) {
            service.write_msg_and_disconnect(gatt,"No services found. -> Disconnect");
            return;
        }
        if (characteristics == null || characteristics.isEmpty()) {
            service.write_msg_and_disconnect(gatt,"No characteristics found. -> Disconnect");
            return;
        }
        // check first service uuid
        BluetoothGattService btGattService = gatt.getService(SLService.SERVICE_UUID_2);
        if(btGattService != null) { // when first service
            service.current_service_uuid = SLService.SERVICE_UUID_2;
            service.current_adv_tx_uuid = SLService.CHARACTERISTIC_ADV_TX_UUID_2;
            service.current_scn_tx_uuid = SLService.CHARACTERISTIC_SCN_TX_UUID_2;
            service.write_msg("current_service_uuid = " + service.current_service_uuid.toString());
        } else {
            btGattService = gatt.getService(SLService.SERVICE_UUID); // try second service uuid
            if(btGattService != null) { // when second service
                service.current_service_uuid = SLService.SERVICE_UUID;
                service.current_adv_tx_uuid = SLService.CHARACTERISTIC_ADV_TX_UUID;
                service.current_scn_tx_uuid = SLService.CHARACTERISTIC_SCN_TX_UUID;
                service.write_msg("current_service_uuid = " + service.current_service_uuid.toString());
            }
        }
        // Neither known service is present, so the current UUIDs stay as they were and the link is
        // dropped.
        if(btGattService == null) { // when no service found
            service.write_msg_and_disconnect(gatt, "services " + SLService.SERVICE_UUID_2 + " and " +
                    SLService.SERVICE_UUID + " not found !!!");
            return;
        }
        // The advertiser-TX characteristic is where notifications come from.
        BluetoothGattCharacteristic characteristic_out = btGattService.getCharacteristic(service.current_adv_tx_uuid);
        if (characteristic_out == null) {
            service.write_msg_and_disconnect(gatt, "No advertiser tx characteristic found. -> Disconnect");
            return;
        }
        // The scanner-TX characteristic is the one frames are written to; both must exist before
        // notifications are enabled.
        BluetoothGattCharacteristic characteristic_in = btGattService.getCharacteristic(service.current_scn_tx_uuid);
        if (characteristic_in == null) {
            service.write_msg_and_disconnect(gatt,"No scaner tx characteristic found. -> Disconnect");
            return;
        }

        // The next step continues in onDescriptorWrite, reached through the descriptor write
        // started here.
        enable_characteristic_notification(gatt);
    }

    /**
     * Handles completion of a write to the scanner-TX characteristic. Every abandoning exit sets
     * request_mcl and request_mid to -1. On success it checks that the write matches
     * characteristic_to_write. If the write had started, it passes the received STP data to
     * get_sap_answer, feeds the answer to the STP wrapper and sends the next frame. If the write
     * had not started, it retries up to MAX_WRITE_TRYS times.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        service.write_msg("BluetoothGattCallback.onCharacteristicWrite()");
        // Stops the write timeout armed for this write.
        service.cancel_timer();
        service.release_wakelock(7);
        service.acquire_wakelock(600000);
        service.check_gatt(gatt,"BluetoothGattCallback.onCharacteristicWrite()");
        if (gatt == null) {
            service.request_mcl = -1;
            service.request_mid = -1;
            service.write_msg_and_disconnect(gatt,
                    "BluetoothGattCallback.onCharacteristicWrite() gatt=null, characteristic=" +
                            ((characteristic != null) ? characteristic.getUuid() : "null") + ", status=" + status);
            return;
        }
        BluetoothDevice connected_device = gatt.getDevice();
        String dev_name = null;
        try {
            dev_name = connected_device.getName();
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            service.write_error_msg(writer.toString());
        }
        service.write_msg(
                "BluetoothGattCallback.onCharacteristicWrite()" +
                        " status=" + status +
                        " characteristic=" + ((characteristic != null) ? characteristic.getUuid() : "null") +
                        " dev_name:" + dev_name +
                        " dev_adress:" + connected_device.getAddress());
        if(characteristic == null) {
            service.request_mcl = -1;
            service.request_mid = -1;
            service.write_msg_and_disconnect(gatt,
                    "BluetoothGattCallback.onCharacteristicWrite() characterictic == null -> disconnect.");
            return;
        }
        service.write_msg("characteristic.value: \"" + ByteUtils.byteArrayToHexString(characteristic.getValue(), null, false) + "\"");
        // A failed write tells the bound client (what 70, arg1 22) before disconnecting. With no
        // messenger, only a log line is written.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            service.request_mcl = -1;
            service.request_mid = -1;
            if(service.get_messenger() != null) {
                try {
                    Message msg = null;
                    msg = Message.obtain(null, 70);
                    msg.arg1 = 22;
                    msg.replyTo = service.get_messenger();
                    service.get_messenger().send(msg);
                } catch (RemoteException e) {
                    service.write_msg(e.toString());
                }
            } else {
                service.write_msg("service.get_messenger() is null !!!");
            }
            service.write_msg_and_disconnect(gatt,
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                            "WRITE FAILED" +
                            "\n!!!!!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }
        // Writes are only ever expected on the current scanner-TX characteristic. Any other UUID
        // disconnects in the final else.
        if (characteristic.getUuid().equals(service.current_scn_tx_uuid)) {
            // A completion with no pending write keeps the link but schedules STP write timer type
            // 8 after 10.
            if(characteristic_to_write == null) {
                service.request_mcl = -1;
                service.request_mid = -1;
                service.write_msg("BluetoothGattCallback.onCharacteristicWrite(): " +
                        "WARNING: no characteristic should be written, but calback called !!!");
                service.scheduleStpWriteTimer(8,gatt,gatt.getDevice(),10,null);
                service.release_wakelock(84);
                return;
            } else if (characteristic_to_write != characteristic) {
                service.request_mcl = -1;
                service.request_mid = -1;
                service.write_msg("BluetoothGattCallback.onCharacteristicWrite(): " +
                        String.format("characteristic_to_write = %s",characteristic_to_write.getUuid()));
                service.write_msg("characteristic_to_write.value: \"" + ByteUtils.byteArrayToHexString(characteristic_to_write.getValue(), null, false) + "\"");
                service.write_msg_and_disconnect(gatt,
                        "BluetoothGattCallback.onCharacteristicWrite(): " +
                                "characteristic_to_write != characteristic. -> disconnect.");
                return;
            }
            // The frame started by start_write_characteristic has been delivered. Clearing the
            // state first lets the reply below start a fresh write with its own retry budget.
            if(start_characteristic_write_successful) { // if current write characteristic is successful
                start_characteristic_write_successful = false;
                characteristic_to_write = null;
                characteristic_write_try_counter = 0;
                // +++++++++++++++ start set answer to request
                service.write_msg("BluetoothGattCallback.onCharacteristicWrite(): :)");
                // xfer_id stays -1 when there is no received data or no transfer id. That case
                // goes to the final else and schedules STP write timer type 5.
                SLService.RxStpData x = service.get_rx_data(true, false);
                int xfer_id = -1;
                if(x != null) {
                    xfer_id = x.get_xfer_id();
                }
                if(xfer_id > -1) {
                    // A null SAP answer sends nothing. The code only waits the communication
                    // timeout for further traffic from the lock.
                    byte[] answer = service.get_sap_answer(gatt, service.getBluetoothDevice(), x.get_rx_data());
                    service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): answer data = %s",((answer == null)?"NULL":ByteUtils.byteArrayToHexString(answer," ",false))));
                    if(answer == null) {
                        service.scheduleConnectionTimeoutTimer(2,gatt, service.get_communication_timeout_ms());
                        service.release_wakelock(9);
                        return;
                    }
                    // Passes the SAP answer into the STP layer for this transfer id; the return
                    // code is only logged.
                    int ret = service.get_stp_c_wrapper().stpw_rx_from_app(xfer_id, answer, answer.length);
                    service.write_msg(String.format(Locale.ENGLISH,"BluetoothGattCallback.onCharacteristicWrite(): stpw_rx_from_app() ret = %d",ret));
                    // 1024-byte output buffer. The length starts at -1, so if the wrapper never
                    // sets it, the frame counts as empty (length at most 0).
                    byte[] w_data_b_b = new byte[1024];
                    int[] w_data_b_len = new int[1];
                    w_data_b_len[0] = -1;
                    ret = service.get_stp_c_wrapper().stpw_tx_to_iface(w_data_b_b, w_data_b_len, 1024);
                    service.write_msg(String.format(Locale.ENGLISH,"BluetoothGattCallback.onCharacteristicWrite(): stpw_tx_to_iface() ret = %d, len = %d",ret,w_data_b_len[0]));
                    // only 0 and -1039 let the transfer continue
                    if (ret != 0 && ret != StpCwrapper.STP_ERROR_CONNECTION_FINISHED) {
                        // Any other STP error keeps the link and schedules STP write timer type 4
                        // after 10. NO_DATA_AVAILABLE only gets its own warning text.
                        if (ret == StpCwrapper.STP_ERROR_NO_DATA_AVAILABLE) {
                            Log.w(TAG,"WARNING: call stpw_tx_to_iface()" +
                                    " returns STP Error code = NO_DATA_AVAILABLE(" + ret + ")");
                        } else {
                            Log.w(TAG,"WARNING: call stpw_tx_to_iface()" +
                                    " returns STP Error code = " + ret);
                        }
                        service.scheduleStpWriteTimer(4,gatt,gatt.getDevice(),10,null);
                        service.release_wakelock(73);
                        return;
                    }
                    byte[] data;
                    // An OK result with no bytes sends nothing and schedules STP write timer type
                    // 3 instead.
                    if(w_data_b_len[0] <= 0) {
                        // nichts zu senden
                        Log.w(TAG, "WARNUNG: call stpw_tx_to_iface()" +
                                " returns ret = OK and data.length = 0 -> nothing to send.");
                        service.scheduleStpWriteTimer(3,gatt,gatt.getDevice(),10,null);
                        service.release_wakelock(72);
                        return;
                    } else {
                        // The firmware-update manager gets the transfer id and refreshes its state
                        // from the wrapper before the frame goes out.
                        service.fw_upd_manager.set_xfer_id(xfer_id);
                        service.fw_upd_manager.update_state(service.get_stp_c_wrapper(), service);
                        // Copies exactly the reported length. For example, a length of 20 gives a
                        // 20-byte frame from the front of the 1024-byte buffer.
                        data = new byte[w_data_b_len[0]];
                        System.arraycopy(w_data_b_b, 0, data, 0, w_data_b_len[0]);
                    }
                    service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): stpw_tx_to_iface() data = %s",ByteUtils.byteArrayToHexString(data," ",false)));
                    // +++++++++++++++ end set answer to request
                    if (service.is_advertising()) {
                        service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): notification answer: \"%s\"", ByteUtils.byteArrayToHexString(data, null, false)));
                    } else {
                        service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): write characteristic answer: \"%s\"",ByteUtils.byteArrayToHexString(data, null, false)));
                    }
                    // In advertising mode, the frame goes to both notification channel
                    // characteristics. Otherwise it replaces the value of the scanner-TX
                    // characteristic that was just written.
                    if (service.is_advertising()) {
                        service.characteristicNotificationChanel.setValue(data);
                        service.characteristicNotificationChanel_2.setValue(data);
                    } else {
                        // set new value to characteristic
                        characteristic.setValue(data);
                    }
                    // send character notification with new charakterictic value
                    try {
                        // With confirm set to true, notifyCharacteristicChanged sends indications
                        // to the connected device on each channel in turn. In client mode,
                        // start_write_characteristic records the new pending write, so the next
                        // onCharacteristicWrite handles it.
                        if (service.is_advertising()) {
                            service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): ~~~~~~~~~~~ start notify characteristic successful is: %s",
                                    SLService.getGattServer().notifyCharacteristicChanged(service.getBluetoothDevice(), service.characteristicNotificationChanel, true)));
                            service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): ~~~~~~~~~~~ start notify characteristic successful is: %s",
                                    SLService.getGattServer().notifyCharacteristicChanged(service.getBluetoothDevice(), service.characteristicNotificationChanel_2, true)));
                        } else {
                            boolean ret_b = start_write_characteristic(characteristic, gatt);
                            service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): ~~~~~~~~~~~ start write characteristic successful is: %s",ret_b));
                        }
                    } catch (SecurityException e) {
                        String error_text = String.format("BluetoothGattCallback.onCharacteristicWrite(): " +
                                "ERROR by gattServer.notifyCharacteristicChanged() Exception: %s",e);
                        if (service.is_advertising()) {
                            service.write_msg_and_disconnect(service.getBluetoothDevice(),error_text);
                        } else {
                            service.write_msg_and_disconnect(gatt,error_text);
                        }
                        return;
                    } catch (Exception e) {
                        String error_text = String.format("BluetoothGattCallback.onCharacteristicWrite(): " +
                                "ERROR by gattServer.notifyCharacteristicChanged() Exception: %s",e);
                        if (service.is_advertising()) {
                            service.write_msg_and_disconnect(service.getBluetoothDevice(),error_text);
                        } else {
                            service.write_msg_and_disconnect(gatt,error_text);
                        }
                        return;
                    }
                    // After a frame is sent, the lock has the communication timeout to answer
                    // before the connection timeout (type 2) fires.
                    service.scheduleConnectionTimeoutTimer(2, gatt, service.get_communication_timeout_ms());
                    // The wakelock is released only after the reply timeout has been armed.
                    service.release_wakelock(9);
                } else {
                    service.scheduleStpWriteTimer(5,gatt,gatt.getDevice(),10,null);
                    service.release_wakelock(74);
                    return;
                }
            } else { // when current write characteristic fails
                // Retries by writing again directly, not through start_write_characteristic, so
                // the counter keeps growing. Each retry re-arms a 5000 ms write timeout of type 1.
                if (characteristic_write_try_counter < MAX_WRITE_TRYS) {
                    characteristic_write_try_counter++;
                    service.write_msg(String.format(Locale.ENGLISH, "BluetoothGattCallback.onCharacteristicWrite(): write retry %d", characteristic_write_try_counter));
                    start_characteristic_write_successful = false;
                    try {
                        start_characteristic_write_successful = gatt.writeCharacteristic(characteristic);
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(writer);
                        e.printStackTrace(printWriter);
                        service.write_error_msg(writer.toString());
                    }
                    service.write_msg(String.format("BluetoothGattCallback.onCharacteristicWrite(): ~~~~~~~~~~~ start write characteristic successful is: %s",start_characteristic_write_successful));
                    service.scheduleWriteTimeoutTimer(1, gatt, 5000L);
                    service.release_wakelock(8);
                } else {
                    // The retry budget is used up, so the request state is cleared and the link
                    // dropped.
                    service.request_mcl = -1;
                    service.request_mid = -1;
                    service.write_msg_and_disconnect(gatt,
                            String.format(Locale.ENGLISH,
                                    "BluetoothGattCallback.onCharacteristicWrite():" +
                                            " MAX of write trys=%d reached. -> disconnect.",MAX_WRITE_TRYS));
                }
            }
        } else {
            service.write_msg_and_disconnect(gatt,
                    "BluetoothGattCallback.onCharacteristicWrite():" +
                            " ??????????????????????????\n" +
                            "UNKNOWN CHARACTERISTIC" +
                            "\n??????????????????????????");
        }
    }

    /**
     * Sends a SAP ping outside the normal request/reply flow. It serializes the ping, feeds it to
     * the STP wrapper with transfer id -1, takes one frame and sends it the same way
     * onCharacteristicWrite sends replies. Unlike that method, it touches no timer or wakelock,
     * and it just returns on an STP error or an empty frame. It needs last_used_gatt from a prior
     * notification.
     */
    public void send_ping_to_electronic() {
        if(last_used_gatt == null) {
            service.write_msg("send_ping_to_electronic() not passible becose of last_used_gatt == null");
            return;
        }
        byte[] sap_data = (new SapRequestPing()).serialize();
        service.write_msg(String.format("BluetoothGattCallback.send_ping_to_electronic(): ping data = %s",ByteUtils.byteArrayToHexString(sap_data," ",false)));
        // Transfer id -1 is used because the ping does not answer any received transfer.
        int ret = service.get_stp_c_wrapper().stpw_rx_from_app(-1, sap_data, sap_data.length);
        service.write_msg(String.format(Locale.ENGLISH,"BluetoothGattCallback.send_ping_to_electronic(): stpw_rx_from_app() ret = %d",ret));
        byte[] w_data_b_b = new byte[1024];
        int[] w_data_b_len = new int[1];
        w_data_b_len[0] = -1;
        ret = service.get_stp_c_wrapper().stpw_tx_to_iface(w_data_b_b, w_data_b_len, 1024);
        service.write_msg(String.format(Locale.ENGLISH,"BluetoothGattCallback.send_ping_to_electronic(): stpw_tx_to_iface() ret = %d, len = %d",ret,w_data_b_len[0]));
        // only 0 and -1039 let the transfer continue
        if (ret != 0 && ret != StpCwrapper.STP_ERROR_CONNECTION_FINISHED) {
            // No timer is scheduled here, so a failed ping leaves the link as it was.
            return;
        } else {
            byte[] data = null;
            if(w_data_b_len[0] <= 0) {
                // nichts zu senden
                return;
            } else {
                // Copies only the reported frame length out of the 1024-byte buffer.
                data = new byte[w_data_b_len[0]];
                System.arraycopy(w_data_b_b, 0, data, 0, w_data_b_len[0]);
            }
            service.write_msg(String.format("BluetoothGattCallback.send_ping_to_electronic(): stpw_tx_to_iface() data = %s",ByteUtils.byteArrayToHexString(data," ",false)));
            if (service.is_advertising()) {
                service.write_msg(String.format("BluetoothGattCallback.send_ping_to_electronic(): notification answer: \"%s\"", ByteUtils.byteArrayToHexString(data, null, false)));
            } else {
                service.write_msg(String.format("BluetoothGattCallback.send_ping_to_electronic(): write characteristic answer: \"%s\"",ByteUtils.byteArrayToHexString(data, null, false)));
            }
            // In client mode, the frame is set on the scanner-TX characteristic found through the
            // current service UUID on last_used_gatt.
            if (service.is_advertising()) {
                service.characteristicNotificationChanel.setValue(data);
                service.characteristicNotificationChanel_2.setValue(data);
            } else { // last_used_gatt != null
                // set new value to characteristic
                last_used_gatt.getService(service.current_service_uuid).getCharacteristic(service.current_scn_tx_uuid).setValue(data);
            }
            // send character notification with new charakterictic value
            try {
                if (service.is_advertising()) {
                    service.write_msg(String.format("BluetoothGattCallback.send_ping_to_electronic(): ~~~~~~~~~~~ start notify characteristic successful is: %s",
                            SLService.getGattServer().notifyCharacteristicChanged(service.getBluetoothDevice(), service.characteristicNotificationChanel, true)));
                    service.write_msg(String.format("BluetoothGattCallback.send_ping_to_electronic(): ~~~~~~~~~~~ start notify characteristic successful is: %s",
                            SLService.getGattServer().notifyCharacteristicChanged(service.getBluetoothDevice(), service.characteristicNotificationChanel_2, true)));
                } else {
                    // Going through start_write_characteristic means the completion is handled by
                    // onCharacteristicWrite like any reply frame, and the write counter is reset.
                    boolean ret_b = start_write_characteristic(
                            last_used_gatt.getService(service.current_service_uuid).getCharacteristic(service.current_scn_tx_uuid),
                            last_used_gatt);
                    service.write_msg(String.format("BluetoothGattCallback.send_ping_to_electronic(): ~~~~~~~~~~~ start write characteristic successful is: %s",ret_b));
                }
            } catch (SecurityException e) {
                String error_text = String.format("BluetoothGattCallback.send_ping_to_electronic(): " +
                        "ERROR by gattServer.notifyCharacteristicChanged() Exception: %s",e);
                // A failed send disconnects by device in advertising mode, or disconnects
                // last_used_gatt otherwise.
                if (service.is_advertising()) {
                    service.write_msg_and_disconnect(service.getBluetoothDevice(),error_text);
                } else {
                    service.write_msg_and_disconnect(last_used_gatt,error_text);
                }
            } catch (Exception e) {
                String error_text = String.format("BluetoothGattCallback.send_ping_to_electronic(): " +
                        "ERROR by gattServer.notifyCharacteristicChanged() Exception: %s",e);
                if (service.is_advertising()) {
                    service.write_msg_and_disconnect(service.getBluetoothDevice(),error_text);
                } else {
                    service.write_msg_and_disconnect(last_used_gatt,error_text);
                }
            }
        }
    }

    /**
     * Only logs and checks the gatt. Nothing in this class starts a descriptor read.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        service.write_msg(" >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
        service.check_gatt(gatt,"BluetoothGattCallback.onDescriptorRead()");
    }

    /**
     * Completes the notification setup started in enable_characteristic_notification. If the
     * enable value was written, it marks the descriptor as written and takes any parked
     * notification under the shared lock. A parked notification is handled at once; otherwise a
     * 10000 ms notification timeout waits for the lock's first notification.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        service.write_msg("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ onDescriptorWrite() $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ ");
        service.cancel_timer();
        service.release_wakelock(10);
        service.acquire_wakelock(600000);
        service.check_gatt(gatt,"BluetoothGattCallback.onDescriptorWrite()");
        // In the null-gatt case, the descriptor and its characteristic are still read to build the
        // log text.
        if(gatt == null) {
            service.write_msg_and_disconnect(gatt,
                    "BluetoothGattCallback.onDescriptorWrite" +
                            " gatt=null, status=" + status +
                            " descriptor = " + descriptor.getUuid() +
                            " descriptor.characteristic: " + descriptor.getCharacteristic().getUuid());
            return;
        }
        BluetoothDevice connected_device = gatt.getDevice();
        String dev_name = null;
        try {
            dev_name = connected_device.getName();
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            service.write_error_msg(writer.toString());
        }
        service.write_msg("BluetoothGattCallback.onDescriptorWrite" +
                " status=" + status +
                " descriptor = " + descriptor.getUuid() +
                " descriptor.characteristic: " + descriptor.getCharacteristic().getUuid() +
                " dev_name:" + dev_name +
                " dev_adress:" + connected_device.getAddress());
        // A failed descriptor write drops the link, since notifications would never arrive.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            service.write_msg_and_disconnect(gatt,
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                            "DESCRIPTOR WRITE FAILED" +
                            "\n!!!!!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }
        if(descriptor.getUuid().equals(SLService.NOTIFICATION_DESCRIPTOR_UUID)) {
            // Compares the first two bytes of the written value with ENABLE_NOTIFICATION_VALUE,
            // which is 0x01 0x00.
            service.write_msg("descriptor.getValue()[0] = " + descriptor.getValue()[0] +
                    " descriptor.getValue()[1] = " + descriptor.getValue()[1]);
            if (descriptor.getValue()[0] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]
                    && descriptor.getValue()[1] == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[1]) {
                BluetoothGattCharacteristic changed_characteristic = null;
                BluetoothGatt changed_gatt = null;
                // Setting the flag and taking the slot in one locked block means
                // onCharacteristicChanged either parks its notification before this runs or
                // handles it directly afterwards, never both. Since parking overwrites the slot,
                // only the latest early notification survives.
                synchronized (service.get_incomming_characteristic_handling_lock()) {
                    service.set_descriptor_written(true);
                    changed_characteristic = service.get_characteristic_changed_characteristic();
                    service.set_characteristic_changed_characteristic(null);
                    changed_gatt = service.get_characteristic_changed_gatt();
                    service.set_characteristic_changed_gatt(null);
                }
                // handleCharacteristicChanged cancels the timer and manages the wakelock itself,
                // so no notification timeout is armed on this path.
                if (changed_characteristic != null) {
                    handleCharacteristicChanged(changed_gatt, changed_characteristic);
                    return;
                }
                service.scheduleNotificationTimeoutTimer(gatt, 10000L);
                service.release_wakelock(11);
                return;
            } else {
                // Any other written value drops the link.
                service.write_msg_and_disconnect(gatt, null);
                return;
            }
        } else {
            // Any descriptor other than the notification descriptor drops the link.
            service.write_msg(
                    "??????????????????????????\n" +
                            "UNKNOWN DESCRIPTOR CHARACTERISTIC" +
                            "\n??????????????????????????");
            service.write_msg("UUID = " + descriptor.getUuid());
            service.write_msg_and_disconnect(gatt, null);
            return;
        }
    }

    /**
     * Runs for every notification. If an STP write timer task is running, it asks the service to
     * stop it. Then, under the shared lock, it either handles the notification now, when the
     * descriptor write is confirmed, or parks it for onDescriptorWrite.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BluetoothDevice connected_device = gatt.getDevice();
        String dev_name = null;
        try {
            dev_name = connected_device.getName();
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            service.write_error_msg(writer.toString());
        }
        service.write_msg(
                "BluetoothGattCallback.onCharacteristicChanged" +
                        " characteristic=" + characteristic.getUuid() +
                        " dev_name:" + dev_name +
                        " dev_adress:" + connected_device.getAddress());

        if(service.is_in_stp_write_timer_task()) {
            service.set_stop_stp_write_timer_task(true);
        }
        synchronized(service.get_incomming_characteristic_handling_lock()) {
            if(service.is_descriptor_written()) {
                handleCharacteristicChanged(gatt, characteristic);
            } else {
                // Parking replaces any earlier notification still waiting in the slot.
                service.set_characteristic_changed_gatt(gatt);
                service.set_characteristic_changed_characteristic(characteristic);
            }
        }
    }

    /**
     * Shared by onCharacteristicChanged and onDescriptorWrite. It stops the pending timer, renews
     * the wakelock, and accepts only notifications from the current advertiser-TX characteristic;
     * any other UUID disconnects.
     */
    private void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        service.cancel_timer();
        service.release_wakelock(12);
        service.acquire_wakelock(600000);
        service.check_gatt(gatt,"BluetoothGattCallback.onCharacteristicChanged()");
        BluetoothDevice connected_device = gatt.getDevice();
        String dev_name = null;
        try {
            dev_name = connected_device.getName();
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            service.write_error_msg(writer.toString());
        }
        service.write_msg(
                "handleCharacteristicChanged()" +
                        " characteristic=" + characteristic.getUuid() +
                        " dev_name:" + dev_name +
                        " dev_adress:" + connected_device.getAddress());
        if(characteristic.getUuid().equals(service.current_adv_tx_uuid)) {
            // Counts notifications since the last connect, which reset this counter to 0.
            service.inc_characteristic_notificationen_counter();
            service.write_msg("characteristic_notificationen_counter = " + service.get_characteristic_notificationen_counter());
            service.write_msg("characteristic.value.length = " + characteristic.getValue().length);
            service.write_msg("characteristic.value = [" + ByteUtils.byteArrayToHexString(characteristic.getValue()," ",false) + "]");
            // Remembered so that send_ping_to_electronic can later write to this connection.
            last_used_gatt = gatt;
            //------------------------- save answer
            service.send_answer(gatt, null, characteristic, characteristic.getValue());
            service.release_wakelock(13);
            return;
        } else {
            service.write_msg_and_disconnect(gatt,
                    "??????????????????????????\n" +
                            "UNKNOWN CHARACTERISTIC" +
                            "\n??????????????????????????");
            return;
        }
    }

    /**
     * Starts writing a frame and records the write state that onCharacteristicWrite depends on.
     * The characteristic is stored before the write so the completion can be matched by reference.
     * The flag is set false first, so a SecurityException leaves it false. The counter reset gives
     * each new frame a full retry budget. Returns whether the stack accepted the write.
     */
    public boolean start_write_characteristic(BluetoothGattCharacteristic characteristic,BluetoothGatt gatt) {
        characteristic_to_write = characteristic;
        start_characteristic_write_successful = false;
        try {
            start_characteristic_write_successful = gatt.writeCharacteristic(characteristic);
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            service.write_error_msg(writer.toString());
        }
        characteristic_write_try_counter = 0;
        return start_characteristic_write_successful;
    }
}
