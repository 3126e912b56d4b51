/*
 * Inbound request that names a global data revision id and a message class, with that class byte
 * carried in the body rather than the header. SapRequest parses the header and
 * SapRequestDataRevisionClassBody parses the rest.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionClass;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionClassBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestDataRevisionClass extends SapRequest implements I_SapRequestDataRevisionClass {

    public SapRequestDataRevisionClass(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
        body = new SapRequestDataRevisionClassBody(binary_sap_frame_data);
    }

    /**
     * Eight bytes: offsets 3 to 6 hold the revision id and offset 7 holds the class byte.
     */
    public static boolean canBeSapRequestDataRevisionClass(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 8) &&
                 (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_BASIC) &&
                 (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_DATA_REVISION_CLASS) );
    }

    public long get_global_data_revision_id()
    {
        return ((I_SapRequestDataRevisionClassBody)body).get_global_data_revision_id();
    }

    /**
     * Unlike get_message_class, which reads the header, this returns the class byte taken from the
     * body at offset 7.
     */
    public byte get_body_message_class()
    {
        return ((I_SapRequestDataRevisionClassBody)body).get_message_class();
    }
}
