/*
 * Body form of the update log request, with the same three getters and a lower bound on body
 * length.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapBody;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.SapLogUpdateEntry;

import java.util.ArrayList;

public interface I_SapRequestLogUpdateBody extends I_SapBody {

	/**
	 * Same minimum of 8 as the basic and common log bodies.
	 */
	public static final int MIN_BODY_LENGTH = 8;
	
	int get_last_log_cntr_individual();
	
	SapLogSndCfg get_log_snd_config();
	
	ArrayList<SapLogUpdateEntry> get_log_entrys();
	
}
