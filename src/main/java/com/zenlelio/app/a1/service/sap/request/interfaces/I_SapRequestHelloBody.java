/*
 * Body counterpart of the hello request, declaring the same twelve getters with identical return
 * types but no message class or id. Because the signatures match, a class implementing both
 * interfaces satisfies each pair with a single method.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapDeviceUsage;
import com.zenlelio.app.a1.service.sap.SapFirmwareId;
import com.zenlelio.app.a1.service.sap.SapFirmwareType;
import com.zenlelio.app.a1.service.sap.SapHelloConfiguration;
import com.zenlelio.app.a1.service.sap.SapImType;

public interface I_SapRequestHelloBody extends I_SapBody {

	short           get_api_version();
	long            get_current_object_id();
	int             get_current_device_id();
	int             get_im_id();
	int             get_device_uid();
	SapImType       get_im_type();
	SapDeviceType   get_dev_type();
	SapFirmwareType get_firmware_type();
	SapFirmwareId   get_firmware_id();
	int             get_firmware_version();
	SapHelloConfiguration get_config();

	SapDeviceUsage get_dev_usage();

}
