/*
 * Request with basic log entries, the last individual log counter and a log send configuration.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.SapLogBasicEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;

import java.util.ArrayList;

public interface I_SapRequestLogBasic extends I_SapRequest {

	int get_last_log_cntr_individual();
	
	SapLogSndCfg get_log_snd_config();
	
	ArrayList<SapLogBasicEntry> get_log_entrys();
	
}
