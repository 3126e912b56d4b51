/*
 * Builds the log auto-transmit request, whose body writes each SapLogRequestEntry in list order.
 */
package com.zenlelio.app.a1.service.sap.request.set;

import com.zenlelio.app.a1.service.sap.SapLogRequestEntry;
import com.zenlelio.app.a1.service.sap.request.SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.set.I_SapRequestSetLogAutoTransmit;

import java.util.ArrayList;

public class SapRequestSetLogAutoTransmit
    extends SapRequest
    implements I_SapRequestSetLogAutoTransmit
{
    public SapRequestSetLogAutoTransmit(ArrayList<SapLogRequestEntry> request_entrys)
    {
        // The header is given as literals rather than I_SapRequestHeader constants, namely message
        // class 0 and message id 43.
        super ((byte) 0x00, (byte) 0, (byte) 43);

        this.body = new SapRequestSetLogAutoTransmitBody(request_entrys);
    }
}
