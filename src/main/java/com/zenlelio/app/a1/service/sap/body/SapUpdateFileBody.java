/*
 * Builds the body of an update-file request that embeds fully serialized frames. The constructor
 * accepts only the plain file config and the 16-bit device id size, throwing
 * UnsupportedOperationException otherwise. serialize writes the file config byte, a ULEB128 length
 * of everything after that length, the content config, device type, device id and lock data state,
 * then each frame prefixed by its own ULEB128 length.
 */
package com.zenlelio.app.a1.service.sap.body;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapUpdateFileCfg;
import com.zenlelio.app.a1.service.sap.SapUpdateFileContCfg;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseUpdateFileBody;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;
import com.zenlelio.app.a1.utils.ULeb128;

import java.util.ArrayList;

public class SapUpdateFileBody extends SapBody implements I_SapResponseUpdateFileBody {

	private SapUpdateFileCfg ufc;
	private SapUpdateFileContCfg ufcc;
	private SapDeviceType dev_type;
	private int device_id;
	private long lock_data_state;
	private ArrayList<I_SapRequest> frames;
	
	/**
	 * Use SapUpdateFileBody to serialize a Request UPDATE FILE CONT. Body.
	 * 
	 * @param frames all Sap-Frames contained in the current update file.
	 */
	public SapUpdateFileBody(
			SapUpdateFileCfg ufc,
			SapUpdateFileContCfg ufcc,
			SapDeviceType dev_type,
			int device_id,
			long lock_data_state,
			ArrayList<I_SapRequest> frames
			) {
		
		/*
		 * Implemented is: PLAIN update file config (config 1)
		 */
		if(ufc.get_config() != SapUpdateFileCfg.CFG_PLAIN) {
			throw new UnsupportedOperationException("config = " + ufc.get_config() +
					" but only PLAIN update file config is implemented.");
		}
		
		/*
		 * Implemented is: DEV ID SIZE 16 (id size 1)
		 */
		if(ufcc.get_id_size() != SapUpdateFileContCfg.DEV_ID_SIZE_16) {
			throw new UnsupportedOperationException("dev id size = " + ufcc.get_id_size() +
					" but only DEV ID SIZE 16 update file content config is implemented.");
		}
		
		this.ufc = ufc;
		this.ufcc = ufcc;
		this.dev_type = dev_type;
		this.device_id = device_id;
		this.lock_data_state = lock_data_state;
		this.frames = frames;
	}
	
	@Override
	public void serialize(ArrayList<Byte> bytes) {
		
		bytes.add(ufc.get_config());
		
		// Example: frames of 10 and 200 bytes need 1 + 10 and 2 + 200 bytes with their length
		// prefixes, so the total is 9 + 11 + 202 = 222, where 9 is 1 + 2 + 2 + 4 for content
		// config, device type, device id and lock state.
		int frames_total_size = 9; // initialized to size of the fixed body content written before the frames
		byte[][] framedata = new byte[frames.size()][];
		for(int i = 0; i < framedata.length; i++) {
			// Each frame is serialized once and kept, because every length is needed for the total
			// before any frame bytes can be written.
			framedata[i] = frames.get(i).serialize();
			frames_total_size += ((new ULeb128(framedata[i].length)).length_in_bytes() +
					framedata[i].length);
		}
		
		Log.d("SapUpdateFileBody",
				"count = " + frames_total_size +
				" ULeb128(count)=" + (new ULeb128((long) frames_total_size)).toString()
				);
		
		(new ULeb128((long) frames_total_size)).serialize(bytes);
		
		bytes.add(ufcc.get_config());
		ByteUtils.shortToBytes(dev_type.getType().getType(), bytes);
		// The device id is cast to short, keeping its low 16 bits, in line with the only id size
		// the constructor accepts.
		ByteUtils.shortToBytes((short) device_id, bytes);
		ByteUtils.intToBytes((int) lock_data_state, bytes);
		
		for(byte[] frame : framedata) {
			
			Log.d("SapUpdateFileBody",
					"frame = " + ByteUtils.byteArrayToHexString(frame, " ", false) +
					" length = " + frame.length +
					" ULeb128(frame_length)=" + (new ULeb128(frame.length)).toString()
					);
			
			(new ULeb128(frame.length)).serialize(bytes);
			
			for(byte b : frame) {
				bytes.add(b);
			}
		}
		
	}
}
