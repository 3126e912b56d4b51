package com.zenlelio.app.a1.service;

import android.widget.Toast;

/**
 * Runnable that shows a long toast saying the GATT server was stopped. It uses the application
 * context of the callback's service.
 */
class GattServerStoppedToast implements Runnable {

    final SlBluetoothGattServerCallback outer;

    GattServerStoppedToast(SlBluetoothGattServerCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Toast.makeText(outer.service.getApplicationContext(), "GattServer gestoppt.", Toast.LENGTH_LONG).show();
    }
}
