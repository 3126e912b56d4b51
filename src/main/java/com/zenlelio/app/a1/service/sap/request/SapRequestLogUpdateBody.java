package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapLogSndCfg;
import com.zenlelio.app.a1.service.sap.SapLogUpdateEntry;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestLogUpdateBody;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapRequestLogUpdateBody extends SapBody implements I_SapRequestLogUpdateBody {
	
	SapRequestLogUpdateBody(byte[] frame) throws Exception{
		IllegalArgumentException iae = check_body(frame);
		if (iae != null) {
			throw iae;
		}
		// Body starts after the three header bytes.
		int[] index = {3};
		// The config must be read first because every entry is parsed with it.
		cfg = new SapLogSndCfg(ByteUtils.toInt(frame, index[0]));
		index[0] += 4;
		log_cntr = ByteUtils.toInt(frame,index[0]);
		// Offset 11 here; the rest of the frame is entries.
		index[0] += 4; 
		// SapLogUpdateEntry advances index[0], so the loop ends once all entries are consumed.
		while(index[0] < frame.length) {
			log_entrys.add(new SapLogUpdateEntry(frame, index, cfg));
		}
	}
	
	/**
	 * Checks length and every entry format before parsing; a short frame throws, a malformed entry
	 * is returned as an exception, and null means the body is valid.
	 */
	static IllegalArgumentException check_body(byte[] frame) {
		// 3 header bytes + 4 config bytes + 4 counter bytes = 11.
		if (frame.length < 11) {
			throw new IllegalArgumentException("invalid length of frame. Is="
					+ frame.length + ". Must be min. 11.");
		}
		int[] index = {3};
		SapLogSndCfg cfg = new SapLogSndCfg(ByteUtils.toInt(frame, index[0]));
		// Skips config and counter together (4 + 4).
		index[0] += 8;
		while (index[0] < frame.length) {
			int iret = SapLogUpdateEntry.check_format(frame, index, cfg);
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
	 * Gets the <strong> List of SapLogUpdateEntry's </strong> from body of SapRequest frame.
	 * @return <strong> ArrayList<SapLogUpdateEntry> log_entrys</strong>
	 */
	@Override
	public ArrayList<SapLogUpdateEntry> get_log_entrys() {
		return log_entrys;
	} private final ArrayList<SapLogUpdateEntry> log_entrys = new ArrayList<SapLogUpdateEntry>();
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		throw new UnsupportedOperationException("Method isn't implemented.");
	}
}
