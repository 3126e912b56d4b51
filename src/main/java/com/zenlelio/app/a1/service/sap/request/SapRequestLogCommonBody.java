package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapLogCommonEntry;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogCommonBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestLogCommonBody extends SapBody implements I_SapRequestLogCommonBody {
	
	SapRequestLogCommonBody(byte[] frame) throws Exception{
		IllegalArgumentException iae = check_body(frame);
		if (iae != null) {
			throw iae;
		}
		// Byte offset of the body: the first three bytes of the frame belong to the request
		// header, so the body starts at index 3.
		int[] index = {3};
		// The send config is read before the entries because each entry's layout depends on it.
		cfg = new SapLogSndCfg(ByteUtils.toInt(frame, index[0]));
		index[0] += 4;
		log_cntr = ByteUtils.toInt(frame,index[0]);
		// Offset now 11, the end of the fixed body part; everything after it is log entries.
		index[0] += 4; 
		// Each entry constructor advances index[0] past the bytes it consumed, so this loop ends
		// only when the entries fill the frame exactly.
		while(index[0] < frame.length) {
			log_entrys.add(new SapLogCommonEntry(frame, index, cfg));
		}
	}
	
	/**
	 * Validates the whole body before any field is assigned; returns the exception instead of
	 * throwing it for short frames.
	 */
	static IllegalArgumentException check_body(byte[] frame) {
		// 3 header bytes plus 4 config bytes plus 4 counter bytes give the minimum of 11.
		if (frame.length < 11) {
			return new IllegalArgumentException("invalid length of frame. Is="
					+ frame.length + ". Must be min. 11.");
		}
		int[] index = {3};
		SapLogSndCfg cfg = new SapLogSndCfg(ByteUtils.toInt(frame, index[0]));
		// Skips both the config and the counter (4 + 4) in one step.
		index[0] += 8;
		while (index[0] < frame.length) {
			// check_format moves index forward on success; a nonzero return stops the scan with an
			// exception.
			int iret = SapLogCommonEntry.check_format(frame, index, cfg);
			if (iret != 0) {
				return new IllegalArgumentException(
						String.format(
								"Invalid log entry format. Current position in frame = %d ret_value = %d",
								index[0], iret));
			}
		}
		return null;
	}
	
	/**
	 * Gets the <strong> configuration of log data snd </strong> from body of SapRequest frame.
	 * @return <strong>SapLogSndCfg</strong>
	 * @see SapLogSndCfg
	 */
	@Override
	public SapLogSndCfg get_log_snd_config() {
		return cfg;
	} private final SapLogSndCfg cfg;
	
	/**
	 * Gets the <strong> log counter </strong> from body of SapRequest frame.
	 * @return <strong> int log_cntr</strong>
	 */
	@Override
	public int get_last_log_cntr_individual() {
		return log_cntr;
	} private final int log_cntr;
	
	/**
	 * Gets the <strong> List of SapLogCommonEntry's </strong> from body of SapRequest frame.
	 * @return <strong> ArrayList<SapLogCommonEntry> log_entrys</strong>
	 */
	@Override
	public ArrayList<SapLogCommonEntry> get_log_entrys() {
		return log_entrys;
	} private final ArrayList<SapLogCommonEntry> log_entrys = new ArrayList<SapLogCommonEntry>();
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		throw new UnsupportedOperationException("Method isn't implemented.");
	}
}
