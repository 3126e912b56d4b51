/*
 * Request carrying an API version as a short, a long current object id, int current device id, im
 * id and device uid, typed im, device and firmware kinds, a firmware id and int version, a hello
 * configuration and a device usage.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;

public interface I_SapRequestHello extends I_SapRequest {

	short           get_api_version();
	long            get_current_object_id();
	int             get_current_device_id();
	int             get_im_id();
	int             get_device_uid();
	SapImType       get_im_type();
	SapDeviceType   get_dev_type();
	SapFirmwareType get_firmware_type();
	SapFirmwareId   get_firmware_id();
	/**
	 * The version is a plain int, while firmware type and id use their own Sap types.
	 */
	int             get_firmware_version();
	SapHelloConfiguration get_config();

	SapDeviceUsage get_dev_usage();

}
