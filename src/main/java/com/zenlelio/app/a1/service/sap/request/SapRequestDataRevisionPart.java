/*
 * Inbound request that names a class data revision id, a message class and a revision part number.
 * SapRequest parses the header and SapRequestDataRevisionPartBody parses the rest. Each getter
 * casts body to the part-body interface to read one field.
 */
package com.zenlelio.app.a1.service.sap.request;

import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionPart;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestDataRevisionPartBody;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;

public class SapRequestDataRevisionPart extends SapRequest implements I_SapRequestDataRevisionPart {

    public SapRequestDataRevisionPart(byte[] binary_sap_frame_data)
    {
        super(binary_sap_frame_data);
        body = new SapRequestDataRevisionPartBody(binary_sap_frame_data);
    }

    /**
     * Matches nine-byte MCL_BASIC frames with id MID_DATA_REVISION_PART: the revision id sits at
     * offsets 3 to 6, the class at 7 and the part at 8.
     */
    public static boolean canBeSapRequestDataRevisionClass(byte[] binary_sap_frame_data)
    {
        return ( (binary_sap_frame_data.length == 9) &&
                (SapRequestHeader.get_message_class(binary_sap_frame_data) == I_SapRequestHeader.MCL_BASIC) &&
                (SapRequestHeader.get_mid(binary_sap_frame_data) == I_SapRequestHeader.MID_DATA_REVISION_PART) );
    }

    /**
     * Returns the class byte from the body, not the header's message class.
     */
    public byte get_body_message_class()
    {
        return ((I_SapRequestDataRevisionPartBody)body).get_message_class();
    }

    public long get_class_data_revision_id()
    {
        return ((I_SapRequestDataRevisionPartBody)body).get_class_data_revision_id();
    }

    public byte get_data_rev_part()
    {
        return ((I_SapRequestDataRevisionPartBody)body).get_data_rev_part();
    }
}
