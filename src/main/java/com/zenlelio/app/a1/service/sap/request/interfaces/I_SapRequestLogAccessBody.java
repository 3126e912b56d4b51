/*
 * Body form of the access log request, mirroring its seven getters; the entries come back as the
 * concrete ArrayList type.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapLogAccessEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;

import java.util.ArrayList;

public interface I_SapRequestLogAccessBody extends I_SapBody {

	/**
	 * Minimum of 16, against 8 for the basic, common and update log bodies, which lack the device
	 * and actuator getters.
	 */
	public static final int MIN_BODY_LENGTH = 16;
	
	SapDeviceType get_device_type();
	
	int get_device_uid();
	
	int get_device_id();
	
	short get_actuator_id();
	
	int get_last_log_cntr_individual();
	
	SapLogSndCfg get_log_snd_config();
	
	ArrayList<SapLogAccessEntry> get_log_entrys();
	
}
