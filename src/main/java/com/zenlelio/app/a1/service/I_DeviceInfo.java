/*
 * Read-only view of a device record which, by extending Parcelable, can be passed between Android
 * components; implementers must also supply the parceling methods.
 */
package com.zenlelio.app.a1.service;

import android.os.Parcelable;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;

public interface I_DeviceInfo extends Parcelable {

	
	public long get_id();
	public boolean is_initialised();
	public String get_name();
	public int get_random_id();
	public long get_uid();
	public long get_mandant_id();
	public long get_mandant_uid();
	public SapDeviceType get_dev_type();
	public SapDeviceUsage get_dev_usage();

	
}// I_DeviceInfo
