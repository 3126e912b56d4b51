/*
 * Contract for a hello body that serializes itself and exposes firmware, device, API,
 * configuration and identity values through getters.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public interface I_SapHelloBody extends I_SapBody {
	    /**
	     * Bounds on the body length, from 12 to 31; the interface states them but does not enforce
	     * them itself.
	     */
	    int MAX_BODY_LENGTH = 31;
	    int MIN_BODY_LENGTH = 12;

		void serialize(ArrayList<Byte> buffer);
		
		SapFirmwareType  get_firmware_type();
	    SapFirmwareId    get_firmware_id();
	    int              get_firmware_version();
	    SapDeviceType    get_dev_type();
	    short            get_dev_type_sub();
	    int              get_device_uid();
	    short            get_api_version();
	    SapHelloConfiguration get_config();
	    int              get_host_information();
	    SapDeviceUsage   get_dev_usage();
	    int              get_current_device_id();
	    long             get_current_object_id();
	    int              get_im_id();
	    SapImType        get_im_type();
}
