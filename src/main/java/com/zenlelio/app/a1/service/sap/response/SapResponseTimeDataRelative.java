/*
 * Response whose body pairs relative time data with a weekday; SapResponseTimeDataRelativeBody
 * logs both and serializes the time data followed by one weekday byte.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.SapWeekday;
import com.zenlelio.app.a1.service.sap.TimeDataRelative;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseTimeDataRelative;

public class SapResponseTimeDataRelative extends SapResponse implements I_SapResponseTimeDataRelative {

	public SapResponseTimeDataRelative(TimeDataRelative tdr, SapWeekday wday) {
		super();

		body = new SapResponseTimeDataRelativeBody(tdr, wday);
	}

}
