/*
 * Runs the GATT server side of the Bluetooth link for SLService, the object that owns the GATT
 * server, the bound device, the timers and the wakelock. Connection events keep the service's list
 * of connected clients. When the service is advertising, one client at a time is accepted.
 * Characteristic writes pass a chain of checks: a non-null device and address, the bound device, a
 * non-null characteristic and UUID, and one of the two TX characteristic UUIDs. A direct write
 * goes straight to send_answer. Prepared writes are buffered per device address in write_requests
 * and handed to send_answer with the joined bytes when onExecuteWrite commits them.
 */
package com.zenlelio.app.a1.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.zenlelio.app.a1.utils.ByteUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each callback first releases and then re-acquires the service wakelock, and releases it again on
 * every exit. The integer passed to release_wakelock is different on each path.
 */
public class SlBluetoothGattServerCallback extends BluetoothGattServerCallback{

    final SLService service;

    private static final String TAG = SlBluetoothGattServerCallback.class.getSimpleName();

    /**
     * Prepared writes not yet executed, keyed by the remote device's address. Each list holds one
     * WriteRequest per request id and characteristic pair, in the order they were created.
     */
    private final HashMap<String, ArrayList<WriteRequest>> write_requests = new HashMap<>();

    public SlBluetoothGattServerCallback(SLService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
        // Wakelock handling comes first, so the wakelock is held while the connected-clients list
        // and the GATT server are changed below.
        service.release_wakelock(14);
        service.acquire_wakelock(10 * 60 * 1000);
        super.onConnectionStateChange(device, status, newState);
        service.write_msg("BluetoothGattServerCallback.onConnectionStateChange() device=" + device +  " status=" + status + " newState=" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED){
            // The contains check keeps the list free of duplicates if the same device reports
            // STATE_CONNECTED twice.
            if(!service.get_clients_connected_to_server().contains(device)) {
                service.get_clients_connected_to_server().add(device);
            }
            // The single-client limit applies only while advertising. A device that arrives as the
            // second client is disconnected right away and is not made the bound device.
            if (service.is_advertising()){
                if(service.get_clients_connected_to_server().size() > 1){
                    service.write_msg(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> clients_connected_to_server().size() = " + service.get_clients_connected_to_server().size() + " It's to much => try to cancel connection. <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    try {
                        SLService.getGattServer().cancelConnection(device);
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        service.write_error_msg(writer.toString());
                    }
                    return;
                }
                // The first client while advertising becomes the bound device. Later write and
                // descriptor checks compare incoming requests with it, and the timeout timer
                // starts for it.
                service.set_bluetooth_device(device);
                service.scheduleServerConnectionTimeoutTimer(device, 10000L);
            }
        } else {
            // Only STATE_DISCONNECTED is handled. Other non-connected states, such as connecting
            // or disconnecting, only log.
            if (newState == BluetoothProfile.STATE_DISCONNECTED){
                service.get_clients_connected_to_server().remove(device);
                // The server is torn down only when the last client has left and the service has
                // asked for the GATT server to stop. Otherwise onServerDisconnect runs, including
                // while other clients are still connected.
                if (service.get_clients_connected_to_server().size() == 0){
                    if (service.is_stop_gatt_server() && SLService.getGattServer() != null){
                        // The pending stop-server callback is removed before teardown, so it
                        // cannot run later against a server that this branch has already closed
                        // and set to null.
                        service.my_handler.removeCallbacks(service.get_stop_gatt_server_timer());
                        service.clearServices();
                        try {
                            SLService.getGattServer().clearServices();
                            SLService.getGattServer().close();
                        } catch (SecurityException e){
                            StringWriter writer = new StringWriter();
                            e.printStackTrace(new PrintWriter(writer));
                            service.write_error_msg(writer.toString());
                        } catch (Exception e){
                            StringWriter writer = new StringWriter();
                            e.printStackTrace(new PrintWriter(writer));
                            service.write_error_msg(writer.toString());
                        }
                        // The static server reference is cleared even when clearServices or close
                        // threw, so later code sees no server rather than a closed one.
                        SLService.setGattServer(null);
                    } else {
                        service.onServerDisconnect();
                    }
                } else {
                    service.onServerDisconnect();
                }
            }
        }
        service.release_wakelock(15);
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        super.onServiceAdded(status, service);

        this.service.write_msg("BluetoothGattServerCallback.onServiceAdded status=" + status + " service=" + service);
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicReadRequest(device, requestId, offset, characteristic);

        service.write_msg("BluetoothGattServerCallback.onCharacteristicReadRequest device=" + device +  " requestId=" +
                requestId +  " offset=" + offset + " characteristic.UUID=" + characteristic.getUuid().toString());
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device,
                                             int requestId,
                                             BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite,
                                             boolean responseNeeded,
                                             int offset,
                                             byte[] value) {

        // Any incoming write cancels the service timer first. Every early return below schedules a
        // new 10000L connection timeout, so an active peer keeps pushing the timeout back.
        service.cancel_timer();

        service.release_wakelock(16);
        service.acquire_wakelock(10 * 60 * 1000);

        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);

        service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest device=" + device +  " requestId=" + requestId + " offset=" + offset + " characteristic=" + characteristic + " preparedWrite=" + preparedWrite + " responseNeeded=" + responseNeeded + " value.length=" + value.length + (value.length > 0 ?  (" value[]=" + ByteUtils.byteArrayToHexString(value, " ", false)) : ""));

        // The guards below run in a fixed order: device, address, bound device, characteristic,
        // UUID, allowed UUID. Each later check relies on the earlier ones, for example
        // device.getAddress() and characteristic.getUuid() are only safe to call once their owners
        // are known to be non-null. A failing guard replies with an error status only when
        // responseNeeded; otherwise it only logs.
        if (device == null){
            if (responseNeeded) {
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_FAILURE becose of device == NULL.");
                try {
                    SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, value);
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    service.write_error_msg(writer.toString());
                }
            } else {
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of device == NULL.");
            }
            service.scheduleServerConnectionTimeoutTimer(device, 10000L);
            service.release_wakelock(17);
            return;
        } else {
            if (device.getAddress() == null){
                if (responseNeeded){
                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_FAILURE becose of device.getAdress() == NULL.");
                    try {
                        SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, value);
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        service.write_error_msg(writer.toString());
                    }
                } else {
                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of device.getAdress() == NULL.");
                }
                service.scheduleServerConnectionTimeoutTimer(device, 10000L);
                service.release_wakelock(18);
                return;
            }
        }

        // Writes are accepted only from the device set in onConnectionStateChange. Any other
        // connected peer gets GATT_WRITE_NOT_PERMITTED.
        if (!device.equals(service.getBluetoothDevice())){
            if (responseNeeded){
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_WRITE_NOT_PERMITTED becose of !device.equals(service.getBluetoothDevice())");
                try {
                    SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, value);
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    service.write_error_msg(writer.toString());
                }
            } else {
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of !device.equals(service.getBluetoothDevice()");
            }
            service.scheduleServerConnectionTimeoutTimer(device, 10000L);
            service.release_wakelock(19);
            return;
        }

        if (characteristic == null){
            if (responseNeeded){
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_INVALID_ATTRIBUTE_LENGTH becose of characteristic == null)");
                try {
                    SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, offset, value);
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    service.write_error_msg(writer.toString());
                }
            } else {
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of characteristic == null");
            }
            service.scheduleServerConnectionTimeoutTimer(device, 10000L);
            service.release_wakelock(20);
            return;
        } else {
            if (characteristic.getUuid() == null){
                if (responseNeeded){
                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_INVALID_ATTRIBUTE_LENGTH becose of characteristic.getUuid() == null)");
                    try {
                        SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, offset, value);
                    } catch (SecurityException e) {
                        StringWriter writer = new StringWriter();
                        e.printStackTrace(new PrintWriter(writer));
                        service.write_error_msg(writer.toString());
                    }
                } else {
                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of characteristic.getUuid() == null");
                }
                service.scheduleServerConnectionTimeoutTimer(device, 10000L);
                service.release_wakelock(21);
                return;
            }
        }

        // Only the two SCN TX characteristics accept writes. The UUID named in the log text
        // differs from the constants that are actually compared.
        if (!(characteristic.getUuid().equals(SLService.CHARACTERISTIC_SCN_TX_UUID) || characteristic.getUuid().equals(SLService.CHARACTERISTIC_SCN_TX_UUID_2))){
            if (responseNeeded){
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_WRITE_NOT_PERMITTED becose of !characteristic.getUuid().equals(UUID.fromString(SLService.CHARACTERISTIC_1_UUID)) && characteristic.getUuid().equals(UUID.fromString(SLService.CHARACTERISTIC_1_UUID_2))");
                try {
                    SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, value);
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    service.write_error_msg(writer.toString());
                }
            } else {
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of !characteristic.getUuid().equals(UUID.fromString(SLService.CHARACTERISTIC_1_UUID)) && !characteristic.getUuid().equals(UUID.fromString(SLService.CHARACTERISTIC_1_UUID_2))");
            }
            service.scheduleServerConnectionTimeoutTimer(device, 10000L);
            service.release_wakelock(22);
            return;
        }

        // A prepared write is matched to a buffered WriteRequest by both request id and
        // characteristic UUID. A match appends the chunk through add_value. A request with no
        // match starts a new buffer, but only if its offset is 0. A valid chunk is answered with
        // GATT_SUCCESS and echoes the received value.
        if (preparedWrite){
            if(write_requests.containsKey(device.getAddress())) {
                ArrayList<WriteRequest> list = write_requests.get(device.getAddress());
                if (list != null) {
                    for (WriteRequest write_request : list) {
                        // Once a match is found, the method returns inside the loop, so at most
                        // one buffered request takes each chunk.
                        if (write_request.getRequest_id() == requestId && write_request.getCharacteristic().getUuid().equals(characteristic.getUuid())) {
                            // add_value accepts a chunk only when its offset equals the bytes
                            // already buffered. With 20 bytes stored from offset 0, a chunk at
                            // offset 20 is OK, offset 10 gives OFFSET_LOWER_AS_LAST_INDEX, and
                            // offset 30 gives OFFSET_GREATER_AS_LAST_INDEX.
                            int add_value_result = write_request.add_value(value, offset);
                            if (add_value_result == WriteRequest.OK) {
                                if (responseNeeded) {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_SUCCESS.");
                                    try {
                                        SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                                    } catch (SecurityException e) {
                                        StringWriter writer = new StringWriter();
                                        e.printStackTrace(new PrintWriter(writer));
                                        service.write_error_msg(writer.toString());
                                    }
                                } else {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: value added.");
                                }
                                service.scheduleServerConnectionTimeoutTimer(device, 10000L);
                                service.release_wakelock(25);
                                return;
                            } else {
                                if (add_value_result == WriteRequest.OFFSET_LESSER_AS_PREVIOUS) {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: offset=" + offset + " and is lesser as previous offset=" + write_request.getLast_offset());
                                } else if (add_value_result == WriteRequest.OFFSET_LOWER_AS_LAST_INDEX) {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: offset=" + offset + " and is lower as length=" + write_request.getSize_of_all_valueparts() + " of already recived valueparts.");
                                } else if (add_value_result == WriteRequest.OFFSET_GREATER_AS_LAST_INDEX) {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: offset=" + offset + " and is greater as length=" + write_request.getSize_of_all_valueparts() + " of already recived valueparts.");
                                } else if (add_value_result == WriteRequest.OFFSET_IS_SAME) {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: offset=" + offset + " and is same as previous offset.");
                                }
                                // Every rejected offset gets the same GATT_INVALID_OFFSET reply.
                                // The distinct result codes above only change the log message.
                                if (responseNeeded) {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_INVALID_OFFSET.");
                                    try {
                                        SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, value);
                                    } catch (SecurityException e) {
                                        StringWriter writer = new StringWriter();
                                        e.printStackTrace(new PrintWriter(writer));
                                        service.write_error_msg(writer.toString());
                                    }
                                } else {
                                    service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of offset is invalid.");
                                }
                                service.scheduleServerConnectionTimeoutTimer(device, 10000L);
                                service.release_wakelock(23);
                                return;
                            }
                        }
                    }
                    // No buffer matched, so this chunk would start a new transfer. A new transfer
                    // must begin at offset 0; otherwise its earlier bytes are unknown.
                    if (offset != 0){
                        if (responseNeeded) {
                            service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_INVALID_OFFSET becose of offset is =" + offset + " by first frame with this characteristic und transfer_id");
                            try {
                                SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, value);
                            } catch (SecurityException e) {
                                StringWriter writer = new StringWriter();
                                e.printStackTrace(new PrintWriter(writer));
                                service.write_error_msg(writer.toString());
                            }
                        } else {
                            service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: request ignored becose of offset is =" + offset + " by first frame with this characteristic und transfer_id");
                        }
                        service.scheduleServerConnectionTimeoutTimer(device, 10000L);
                        service.release_wakelock(24);
                        return;
                    }
                } else {
                    // The key can be present with a null list. In that case a fresh list replaces
                    // the null before the new request is added.
                    list = new ArrayList<>();
                    write_requests.put(device.getAddress(), list);
                }
                list.add(new WriteRequest(requestId, characteristic, value));
            } else {
                ArrayList<WriteRequest> list = new ArrayList<>();
                list.add(new WriteRequest(requestId, characteristic, value));
                write_requests.put(device.getAddress(), list);
            }
            if (responseNeeded) {
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: send response GATT_SUCCESS.");
                try {
                    SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                } catch (SecurityException e) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    service.write_error_msg(writer.toString());
                }
            } else {
                service.write_msg("BluetoothGattServerCallback.onCharacteristicWriteRequest: value added.");
            }
            service.scheduleServerConnectionTimeoutTimer(device, 10000L);
            service.release_wakelock(25);
            return;
        }

        // A direct, non-prepared write that passed every check is handed to send_answer
        // unbuffered. This method issues no sendResponse on this path, even when responseNeeded is
        // true.
        service.send_answer(null, device, characteristic, value);

        service.release_wakelock(26);
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        // Replies only when the bound device reads the service's notification descriptor, and then
        // always answers ENABLE_NOTIFICATION_VALUE. Any other descriptor read gets no response
        // from this method.
        service.release_wakelock(27);
        service.acquire_wakelock(10 * 60 * 1000);
        super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        service.write_msg("BluetoothGattServerCallback.onDescriptorReadRequest device=" + device +  " requestId=" + requestId + " offset=" + offset + " descriptor=" + descriptor);
        service.write_msg("bluetoothDevice = " + service.getBluetoothDevice() + " descriptorNotificationChanel = " + service.descriptorNotificationChanel);
        try {
            if (device.equals(service.getBluetoothDevice()) && descriptor.equals(service.descriptorNotificationChanel)) {
                SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            service.write_error_msg(writer.toString());
        }
        service.release_wakelock(28);
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Unlike the characteristic path, this method always sends a response, whether or not
        // responseNeeded is set. It echoes the written value with GATT_SUCCESS only for the bound
        // device writing the notification descriptor.
        service.cancel_timer();
        service.release_wakelock(29);
        service.acquire_wakelock(10 * 60 * 1000);
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        // value[0] is read only when the array is non-empty, so an empty descriptor write still
        // logs without an index error.
        service.write_msg("BluetoothGattServerCallback.onDescriptorWriteRequest device=" + device +  " requestId=" + requestId + " descriptor=" + descriptor + " preparedWrite=" + preparedWrite + " responseNeeded=" + responseNeeded + " offset=" + offset + " value.length=" + value.length + ((value.length > 0) ? (" value[0]=" + value[0]) : ""));
        service.write_msg("bluetoothDevice=" + service.getBluetoothDevice() + " device=" + device + " descriptorNotificationChanel=" + service.descriptorNotificationChanel + " descriptor=" + descriptor);
        try {
            if (device != null && device.equals(service.getBluetoothDevice()) && descriptor != null && descriptor.equals(service.descriptorNotificationChanel)) {
                service.write_msg("I send response GATT_SUCCESS...");
                SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            } else {
                service.write_msg("I send response GATT_WRITE_NOT_PERMITTED !!!");
                SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, value);
            }
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            service.write_error_msg(writer.toString());
        }
        service.scheduleServerConnectionTimeoutTimer(device, 10000L);
        service.release_wakelock(30);
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        service.release_wakelock(31);
        service.acquire_wakelock(10 * 60 * 1000);
        super.onExecuteWrite(device, requestId, execute);
        service.write_msg("BluetoothGattServerCallback.onExecuteWrite device=" + device +  " requestId=" + requestId + " execute=" + execute);

        // The same device, address and bound-device checks as for writes apply here. A request
        // that fails them gets no response and leaves write_requests unchanged.
        if (device == null){
            service.write_msg("BluetoothGattServerCallback.onExecuteWrite: request ignored becose of device == NULL.");
            service.release_wakelock(32);
            return;
        } else {
            if (device.getAddress() == null){
                service.write_msg("BluetoothGattServerCallback.onExecuteWrite: request ignored becose of device.getAdress() == NULL.");
                service.release_wakelock(33);
                return;
            }
        }

        if (!device.equals(service.getBluetoothDevice())){
            service.write_msg("BluetoothGattServerCallback.onExecuteWrite: request ignored becose of !device.equals(service.getBluetoothDevice()");
            service.release_wakelock(34);
            return;
        }

        // Success is sent before the buffer is looked up. A commit or cancel with no matching
        // buffered request is therefore still acknowledged.
        try {
            SLService.getGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
        } catch (SecurityException e) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            service.write_error_msg(writer.toString());
        }

        // The scan runs from the end of the list, so the most recently created buffer with this
        // request id is used. Only that one entry is removed. When execute is false the buffered
        // bytes are discarded without being sent.
        if(write_requests.containsKey(device.getAddress())) {
            ArrayList<WriteRequest> list = write_requests.get(device.getAddress());
            if (list != null && list.size() > 0) {
                for (int i = list.size() - 1; i > -1; i--) {
                    WriteRequest write_request = list.get(i);
                    if (write_request.getRequest_id() == requestId) {
                        if (execute) {
                            service.send_answer(null, device, write_request.getCharacteristic(), write_request.get_value());
                        }
                        list.remove(i);
                        // An empty list is removed from the map, so containsKey in later writes
                        // reflects only devices with pending buffers.
                        if (list.size() == 0) {
                            write_requests.remove(device.getAddress());
                        }
                        service.release_wakelock(35);
                        return;
                    }
                }
            }
        }

        service.release_wakelock(36);
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        super.onNotificationSent(device, status);
        service.write_msg("BluetoothGattServerGattCallback.onNotificationSent device=" + device + " status=" + status);
        // A sent notification counts as activity: the timer is cancelled and the connection
        // timeout is restarted for this device.
        service.cancel_timer();
        service.scheduleServerConnectionTimeoutTimer(device, 10000L);
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        super.onMtuChanged(device, mtu);
        service.write_msg("BluetoothGattServerCallback.onMtuChanged device=" + device + " mtu=" + mtu);
    }

    /**
     * Buffers the chunks of one prepared write for one request id and characteristic, so they can
     * be joined into one value on execute. size_of_all_valueparts is the next offset the writer
     * must use, and last_offset is the offset of the last accepted non-empty chunk.
     */
    private static class WriteRequest{
        /**
         * Result codes of add_value. Only OK means the chunk was taken.
         */
        static final int OK = 0;
        static final int OFFSET_LESSER_AS_PREVIOUS = 1;
        static final int OFFSET_LOWER_AS_LAST_INDEX = 2;
        static final int OFFSET_GREATER_AS_LAST_INDEX = 3;
        static final int OFFSET_IS_SAME = 4;

        private final int request_id;
        private final BluetoothGattCharacteristic characteristic;
        private final ArrayList<byte[]> value_parts;
        private int size_of_all_valueparts;
        private int last_offset;

        /**
         * The first chunk is taken as arriving at offset 0. A null or empty first chunk is not
         * stored and leaves the size at 0.
         */
        WriteRequest(int request_id, BluetoothGattCharacteristic characteristic, byte[] value_part){
            this.request_id = request_id;
            this.characteristic = characteristic;
            last_offset = 0;
            value_parts = new ArrayList<>();
            if (value_part != null && (value_part.length > 0)) {
                value_parts.add(value_part);
            }
            size_of_all_valueparts = (value_part != null) ? value_part.length : 0;
        }

        /**
         * The checks run in this order, and the first one that fails sets the result. The offset
         * must not go backwards, must equal the buffered length exactly, and must differ from the
         * previous offset. OFFSET_IS_SAME can only occur while nothing is buffered yet, for
         * example offset 0 with size 0 and last_offset 0. A null or empty chunk at a valid offset
         * returns OK but stores nothing.
         */
        int add_value(byte[] value_part, int offset){
            if (offset < last_offset){
                return OFFSET_LESSER_AS_PREVIOUS;
            }
            if (offset < size_of_all_valueparts){
                return OFFSET_LOWER_AS_LAST_INDEX;
            }
            if (offset > size_of_all_valueparts){
                return OFFSET_GREATER_AS_LAST_INDEX;
            }
            if (offset == last_offset){
                return OFFSET_IS_SAME;
            }

            if (value_part != null && value_part.length > 0){
                value_parts.add(value_part);
                size_of_all_valueparts += value_part.length;
                last_offset = offset;
            }

            return OK;
        }

        /**
         * Concatenates the parts in the order they arrived. Because add_value only accepts
         * contiguous offsets, arrival order is byte order, and the total length equals
         * size_of_all_valueparts.
         */
        byte[] get_value(){
            byte[] value = new byte[size_of_all_valueparts];
            int pos = 0;
            for (int i = 0; i < value_parts.size(); i++){
                byte[] part = value_parts.get(i);
                System.arraycopy(part, 0, value, pos, part.length);
                pos += part.length;
            }
            return value;
        }

        public BluetoothGattCharacteristic getCharacteristic() {
            return characteristic;
        }

        /**
         * Returns the internal list itself, so changes made through it affect what get_value
         * joins.
         */
        public ArrayList<byte[]> getValue_parts() {
            return value_parts;
        }

        int getSize_of_all_valueparts() {
            return size_of_all_valueparts;
        }

        int getLast_offset() {
            return last_offset;
        }

        int getRequest_id() {
            return request_id;
        }
    }

}
