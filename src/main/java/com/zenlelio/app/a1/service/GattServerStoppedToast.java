/*
 * Runnable that shows a fixed long toast reporting the stopped GATT server, using the application
 * context of the held service.
 */
package com.zenlelio.app.a1.service;

import android.widget.Toast;

class GattServerStoppedToast implements Runnable {

	
	final SLService service;

	GattServerStoppedToast(SLService service) {
		super();
		this.service= service;
	}

	/**
	 * Takes the service from the callback's field.
	 */
	GattServerStoppedToast(SlBluetoothGattServerCallback outer) {
		this(outer.service);
	}

	@Override
	public void run() {
		Toast.makeText(
				this.service.getApplicationContext(),
				"GattServer gestoppt.",
				Toast.LENGTH_LONG).show();
	}
	
	
	
}// GattServerStoppedToast
