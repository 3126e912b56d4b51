/*
 * Runnable that shows the stored message as a long toast, taking the application context from the
 * service held by the given timer.
 */
package com.zenlelio.app.a1.service;

import android.widget.Toast;

class GattServerStopMessageToast implements Runnable {

	
	final String message;
	final SLService.StopGattServerTimer timer;

	GattServerStopMessageToast(SLService.StopGattServerTimer timer, String message) {
		super();
		this.timer= timer;
		this.message= message;
	}

	@Override
	public void run() {
		Toast.makeText(
				this.timer.service.getApplicationContext(),
				message,
				Toast.LENGTH_LONG).show();
	}

	
	
	
}// GattServerStopMessageToast
