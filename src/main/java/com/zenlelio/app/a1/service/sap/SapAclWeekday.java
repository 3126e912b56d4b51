/*
 * Converts a WeekDaysByte into the weekday byte used in access-control entries, with an optional
 * on/off flag in the top bit.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.weekprofiles.WeekDaysByte;

public class SapAclWeekday {
    private byte data;

    public SapAclWeekday(WeekDaysByte week_days, boolean on_off_bit) {
        data = week_days.getData();
        // Keeps the low six bits and shifts them to bits 1 to 6. Bit 0 is then filled from the
        // Sunday check, and bit 7 holds the on/off flag.
        data = (byte) (data & 0b0011_1111);
        data = (byte) (data << 1);

        if (week_days.getDay(WeekDaysByte.Day.SUNDAY)) data = (byte) (data | 0b0000_0001);
        if (on_off_bit) data = (byte) (data | 0b1000_0000);
    }

    byte get_as_byte()
    {
        return data;
    }
}
