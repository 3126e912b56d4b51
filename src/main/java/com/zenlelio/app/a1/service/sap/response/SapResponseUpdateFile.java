/*
 * Response whose body is a SapUpdateFileBody built from a SapUpdateFileCfg, a
 * SapUpdateFileContCfg, the device type, device id, lock data state and a list of request frames;
 * this class only hands those six arguments on.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapDeviceType;
import com.zenlelio.app.a1.service.sap.SapUpdateFileCfg;
import com.zenlelio.app.a1.service.sap.SapUpdateFileContCfg;
import com.zenlelio.app.a1.service.sap.body.SapUpdateFileBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseUpdateFile;

import java.util.ArrayList;

public class SapResponseUpdateFile extends SapResponse implements I_SapResponseUpdateFile {

	public SapResponseUpdateFile(
			SapUpdateFileCfg conf,
			SapUpdateFileContCfg cont_conf,
			SapDeviceType dev_type,
			int device_id,
			long lock_data_state,
			ArrayList<I_SapRequest> frames) {
		super();
		body = new SapUpdateFileBody(conf, cont_conf, dev_type, device_id, lock_data_state, frames);
	}

}
