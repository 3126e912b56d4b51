/*
 * Packs a day-profile date and two flags into a 16-bit value and appends it to a byte list.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.dayprofiles.DayProfileDate;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class SapDateDataset {
    private short dataset;

    public SapDateDataset(DayProfileDate day_profile_date, boolean year_bit, boolean time_bit) {
        // Day goes in bits 0 to 4, month starts at bit 5, and year starts at bit 9. Bits 14 and 15
        // carry the two flags. Example: day 15, month 3, year 24 gives 15 + 96 + 12288 = 12399.
        dataset = (short) ((day_profile_date.getDay() | (day_profile_date.getMonth() << 5) | (day_profile_date.getYear() << 9)));
        if(year_bit) dataset |= 0b0100_0000_0000_0000;
        if(time_bit) dataset |= 0b1000_0000_0000_0000;
    }

    public void serialize(ArrayList<Byte> arrayList_bytes){
        ByteUtils.shortToBytes(dataset, arrayList_bytes);
    }
}
