/*
 * Request holding a list of access log entries together with a device type, device uid, device id,
 * a short actuator id, the last individual log counter and a log send configuration.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapLogAccessEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;

import java.util.ArrayList;

public interface I_SapRequestLogAccess extends I_SapRequest {

	SapDeviceType get_device_type();
	
	int get_device_uid();
	
	int get_device_id();
	
	short get_actuator_id();
	
	int get_last_log_cntr_individual();
	
	SapLogSndCfg get_log_snd_config();
	
	ArrayList<SapLogAccessEntry> get_log_entrys();
	
}
