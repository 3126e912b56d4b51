/*
 * Declares the same five getters as I_SapRequestSetDeviceInfo, but, unlike the body types that
 * extend I_SapBody, extends no interface.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces.set;

public interface I_SapRequestSetDeviceInfoBody {
	public Long get_revision_id_global();
	public Integer get_battery_type();
	public Long get_battery_voltage_idle();
	public Long get_battery_voltage_load();
	public Long get_device_uptime();
}
