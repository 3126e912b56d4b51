/*
 * Part of the STAND-IN for a lock device (see StandInLock): Robolectric's GATT server shadow does
 * not deliver notifications, so this hands each notification the app sends to the stand-in lock.
 */
package com.zenlelio.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

@Implements(BluetoothGattServer.class)
public class LockGattServerShadow extends ShadowBluetoothGattServer {
    /**
     * The device and confirm arguments are ignored and true is always returned, unlike Android,
     * which sends an indication when confirm is set.
     */
    @Implementation
    protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
        StandInLock.notified(characteristic);
        return true;
    }
}
