/*
 * Response whose body holds only the class data revision id, written as an int.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponseDataRevisionClass;

public class SapResponseDataRevisionClass extends SapResponse implements I_SapResponseDataRevisionClass {
    public SapResponseDataRevisionClass(long class_data_revision_id) {
        body = new SapResponseDataRevisionClassBody(class_data_revision_id);
    }
}
