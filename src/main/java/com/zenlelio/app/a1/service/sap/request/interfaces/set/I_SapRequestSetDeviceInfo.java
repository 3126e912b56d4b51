/*
 * Extends I_SapRequest with five boxed getters: global revision id, battery type, idle and loaded
 * battery voltage, and device uptime.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;

public interface I_SapRequestSetDeviceInfo extends I_SapRequest {
	public Long get_revision_id_global();
	public Integer get_battery_type();
	public Long get_battery_voltage_idle();
	public Long get_battery_voltage_load();
	public Long get_device_uptime();
}
