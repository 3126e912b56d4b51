/*
 * Request with update log entries, the last individual log counter and a log send configuration.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.SapLogUpdateEntry;

import java.util.ArrayList;

public interface I_SapRequestLogUpdate extends I_SapRequest {

	int get_last_log_cntr_individual();
	
	SapLogSndCfg get_log_snd_config();
	
	ArrayList<SapLogUpdateEntry> get_log_entrys();
	
}
