/*
 * Holds a list of log request entries and writes them back to back, with each entry serializing
 * itself into the shared result list.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapBody;
import com.zenlelio.app.a1.service.sap.SapLogRequestEntry;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetLogAutoTransmitBody;

import java.util.ArrayList;

public class SapRequestSetLogAutoTransmitBody
    extends SapBody
    implements I_SapRequestSetLogAutoTransmitBody
{
    private ArrayList<SapLogRequestEntry> request_entrys;

    /**
     * Only the reference is stored, so changes the caller later makes to the list appear in the
     * serialized body.
     */
    public SapRequestSetLogAutoTransmitBody(ArrayList<SapLogRequestEntry> request_entrys)
    {
        this.request_entrys = request_entrys;
    }

    @Override
    public void serialize (ArrayList<Byte> result)
    {
        // A null or empty list yields an empty body instead of an error. No count or separator is
        // added around the entries here.
        if (this.request_entrys != null && this.request_entrys.isEmpty() == false)
        {
            for (SapLogRequestEntry slre: this.request_entrys)
            {
                slre.serialize(result);
            }
        }
    }
}
