/*
 * Response carrying actuator mapping datasets. It takes no dataset configuration argument because
 * its body writes a fixed config byte.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.ActuatorMappingDs;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseActuatorMapDs;

import java.util.ArrayList;

public class SapResponseActuatorMapDs extends SapResponse implements I_SapResponseActuatorMapDs {
    public SapResponseActuatorMapDs(long data_revision_id, ArrayList<ActuatorMappingDs> actuatorMappingDses) {
        body = new SapResponseActuatorMapDsBody(data_revision_id, actuatorMappingDses);
    }
}
