package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.SapLogUpdateEntry;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogUpdate;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogUpdateBody;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class SapRequestLogUpdate extends SapRequest implements I_SapRequestLogUpdate {
	/**
	 * The header is parsed by the superclass first; the body constructor rereads the same frame
	 * from offset 3.
	 */
	public SapRequestLogUpdate(byte[] frame) throws Exception {
		super(frame);
		body = new SapRequestLogUpdateBody(frame);
	}
	
	/**
	 * Gets the <strong> configuration of log data snd </strong> from body of SapRequest frame.
	 * @return <strong>SapLogSndCfg</strong>
	 * @see SapLogSndCfg
	 */
	@Override
	public SapLogSndCfg get_log_snd_config() {
		return ((I_SapRequestLogUpdateBody)body).get_log_snd_config();
	}
	
	/**
	 * Gets the <strong> log counter </strong> from body of SapRequest frame.
	 * @return <strong> int log_cntr</strong>
	 */
	@Override 
	public int get_last_log_cntr_individual() {
		return ((I_SapRequestLogUpdateBody)body).get_last_log_cntr_individual();
	}
	
	/**
	 * Gets the <strong> List of SapLogUpdateEntry's </strong> from body of SapRequest frame.
	 * @return <strong> ArrayList<SapLogUpdateEntry> log_entrys</strong>
	 */
	@Override
	public ArrayList<SapLogUpdateEntry> get_log_entrys() {
		return ((I_SapRequestLogUpdateBody)body).get_log_entrys();
	}
	
	/**
	 * Decides whether a raw frame is a log update request: message class 0, mid 41, at least 11
	 * bytes, and a body whose entries all pass the format check.
	 */
	public static boolean canBeSapRequestLogUpdate(byte[] frame) {
		if (frame.length >= 11 
				&& SapRequestHeader.get_message_class(frame) == I_SapRequestHeader.MCL_BASIC
				&& SapRequestHeader.get_mid(frame) == I_SapRequestHeader.MID_LOG_UPDATE) {
			// A check_body failure only logs the stack trace at debug level and yields false
			// instead of propagating.
			IllegalArgumentException iae = SapRequestLogUpdateBody.check_body(frame);
			if (iae != null) {
				StringWriter sw = new StringWriter();
				iae.printStackTrace(new PrintWriter(sw));
				Log.d("SapRequestLogUpdate", sw.toString());
				return false;
			}
			return true;
		}
		return false;
	}
}
