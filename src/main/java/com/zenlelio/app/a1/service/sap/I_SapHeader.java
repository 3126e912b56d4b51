/*
 * Header contract: reports whether a status code is present and appends the header bytes to a
 * buffer, while the constants give the flag bits.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public interface I_SapHeader {
        byte REQUEST_SET                         = (byte)(0x00);
        byte REQUEST_GET                         = (byte)(0x04);
        byte RESPONSE                            = (byte)(0x08);
        byte STATUSCODE_AVAILABLE                = (byte)(0x20);
        /**
         * 0x0C covers both GET 0x04 and RESPONSE 0x08, and SET is 0x00 within it, while 0x20 for
         * the status code lies outside the mask.
         */
        byte RR_MASK                             = (byte)(0x0C);

        public boolean have_statuscode();

        public void serialize(ArrayList<Byte> buffer);
}
