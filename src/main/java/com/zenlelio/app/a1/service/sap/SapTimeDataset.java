/*
 * Groups a start quarter, an end quarter and a weekday value, and serialize appends one byte for
 * each of them to the caller's buffer, always in the order start, end, weekdays.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public class SapTimeDataset {
    private SapTimeQuarter start;
    private SapTimeQuarter end;
    private SapAclWeekday weekdays;

    public SapTimeDataset(SapTimeQuarter start,
                          SapTimeQuarter end,
                          SapAclWeekday weekdays) {
        this.start = start;
        this.end = end;
        this.weekdays = weekdays;
    }

    /**
     * Adds exactly three bytes and never clears the buffer, so it can be called after other fields
     * have been written.
     */
    public void serialize(ArrayList<Byte> buffer) {
        byte data;
        data = start.get_as_byte();
        buffer.add(data);
        data = end.get_as_byte();
        buffer.add(data);
        data = weekdays.get_as_byte();
        buffer.add(data);
    }
}
