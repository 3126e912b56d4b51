/*
 * Revision-id request for message class MCL_ACTUATOR and message id MID_ACTUATOR_MAPPING_DATASET.
 * Parsing of the header and the revision id is inherited from SapRequestByRevId.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestActuatorMapDs;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestActuatorMapDs extends SapRequestByRevId implements I_SapRequestActuatorMapDs {


    public SapRequestActuatorMapDs(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
    }

    /**
     * A frame of any other length is rejected before its header bytes are read.
     */
    public static boolean canBeSapRequestActuatorMapDs(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 7) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_ACTUATOR) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_ACTUATOR_MAPPING_DATASET) );
    }
}
