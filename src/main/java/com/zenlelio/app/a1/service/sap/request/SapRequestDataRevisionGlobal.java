/*
 * Inbound request that carries only a global data revision id. Unlike the by-revision family, it
 * uses its own body type, which is built after SapRequest has parsed the header.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionGlobal;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionGlobalBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestDataRevisionGlobal extends SapRequest implements I_SapRequestDataRevisionGlobal {

    public SapRequestDataRevisionGlobal(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
        body = new SapRequestDataRevisionGlobalBody(binary_sap_frame_data);
    }

    /**
     * Accepts seven-byte frames with class MCL_BASIC and id MID_DATA_REVISION_GLOBAL; that length
     * leaves exactly offsets 3 to 6 for the id.
     */
    public static boolean canBeSapRequestDataRevisionGlobal(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 7) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_BASIC) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_DATA_REVISION_GLOBAL) );
    }

    /**
     * The cast holds because the constructor always sets body to a
     * SapRequestDataRevisionGlobalBody.
     */
    public long get_global_data_revision_id()
    {
        return ((I_SapRequestDataRevisionGlobalBody)body).get_global_data_revision_id();
    }
}
