/*
 * Holds relative time data and a weekday, and serializes them as the time data's own bytes
 * followed by a single weekday byte.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapWeekday;
import com.zenlelio.app.a1.service.sap.TimeDataRelative;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseTimeDataRelativeBody;
import com.zenlelio.app.a1.utils.Log;

import java.util.ArrayList;

public class SapResponseTimeDataRelativeBody extends SapBody implements I_SapResponseTimeDataRelativeBody {

	private TimeDataRelative tdr;
	private SapWeekday wday;


	SapResponseTimeDataRelativeBody(TimeDataRelative tdr, SapWeekday wday) {
		super();

		// Both arguments are dereferenced here for logging, so a null one throws
		// NullPointerException before anything is stored.
		Log.d("SapResponseTimeDataRelativeBody", tdr.toString() + " weekday = " + wday.toString());

		this.tdr = tdr;
		this.wday = wday;
	}

	@Override
	public void serialize(ArrayList<Byte> dst) {
		tdr.serialize(dst);
		dst.add(wday.getDay().getDay());
	}

}
