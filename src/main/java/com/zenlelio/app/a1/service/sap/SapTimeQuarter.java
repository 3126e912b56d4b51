/*
 * Packs a time of day into one byte: the quarter of the hour (0–3) goes in bits 0–1, the hour is
 * shifted into the bits from bit 2 up, and bit 7 flags termination.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.weekprofiles.TimeAreaTime;

public class SapTimeQuarter {
    private byte data;

    public SapTimeQuarter(TimeAreaTime time, boolean termination) {
        if (time.getMinute() < 15) {
            data = 0x00;
        } else if (time.getMinute() < 30) {
            data = 0x01;
        } else if (time.getMinute() < 45) {
            data = 0x02;
        } else {
            data = 0x03;
        }
        // For 13:40 the quarter is 2, and 13 << 2 = 52, so data becomes 54 (0x36).
        data += (byte) (time.getHour() << 2);
        if (termination) {
            data |= (byte)0x80;
        }
    }

    public byte get_as_byte() {
        return data;
    }
}
