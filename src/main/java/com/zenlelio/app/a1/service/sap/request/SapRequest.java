/*
 * Base class for request frames. Each constructor fills the inherited header, either parsed from
 * received bytes or built from the header byte, message class and message id of an outgoing
 * request. The getters read the class and id back by casting header to the request-header
 * interface.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.SapFrame;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public abstract class SapRequest extends SapFrame implements I_SapRequest {

    // C'tor used for inbound requests.
    public SapRequest(byte[] binary_sap_frame_data)
    {
        header = new SapRequestHeader(binary_sap_frame_data);
    }

    // C'tor used for outbound requests.
    public SapRequest(byte header_byte, byte message_class, byte message_id)
    {
        header = new SapRequestHeader(header_byte, message_class, message_id);
    }

    public byte get_message_class()
    {
        return ((I_SapRequestHeader)header).get_message_class();
    }

    public byte get_message_id()
    {
        return ((I_SapRequestHeader)header).get_message_id();
    }
}
