/*
 * Stores a set of weekdays as bit flags in one byte, from Monday at 0x01 up to Sunday at 0x40. The
 * Day enum holds each mask and performs the bit test and update on a byte passed in. The class
 * wraps that byte and delegates to Day. The static equals and the comparator compare the raw byte,
 * and toString lists the set days from Monday to Sunday.
 */
package com.zenlelio.app.a1.weekprofiles;

import androidx.annotation.NonNull;

import java.util.Comparator;

public class WeekDaysByte
{
    public WeekDaysByte(byte d)
    {
        setData(d);
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * the value from setData is kept.
     */
    private byte mData = 0;

    public enum Day
    {
        MONDAY((byte) 0x01),
        TUESDAY((byte) 0x02),
        WEDNESDAY((byte) 0x04),
        THURSDAY((byte) 0x08),
        FRIDAY((byte) 0x10),
        SATURDAY((byte) 0x20),
        SUNDAY((byte) 0x40);

        private byte mask;

        Day(byte m)
        {
            mask = m;
        }

        boolean getValue(byte data)
        {
            // Masks go up to 0x40, so a set bit gives a positive result; for example, data 0x05
            // with WEDNESDAY (0x04) gives 4 > 0, which is true.
            return (data & mask) > 0;
        }

        byte setValue(boolean val, byte data)
        {
            // Clears the bit first so that false removes the day; for example, 0x07 with TUESDAY
            // and false gives 0x05.
            data = (byte)(data & ~mask);
            if(val)
                data |= mask;
            return data;
        }
    }

    public boolean getDay(Day day)
    {
        return day.getValue(mData);
    }

    /**
     * Package-private, so only code in this package can change single days; setData replaces the
     * whole byte.
     */
    void setDay(boolean val, Day day)
    {
        mData = day.setValue(val, mData);
    }

    public static boolean equals(WeekDaysByte wd1, WeekDaysByte wd2)
    {
        boolean isEqual;
        if(wd1 == wd2)
            isEqual = true;
        else if(wd1 == null || wd2 == null)
            isEqual = false;
        else
        {
            if(wd1.mData != wd2.mData)
                isEqual = false;
            else
                isEqual = true;
        }

        return isEqual;
    }

    public static Comparator<? super WeekDaysByte> get_comparator()
    {
        // Orders by the numeric byte value; a set made only of Day masks stays within 0..127, so
        // Monday-only (1) sorts before Tuesday-only (2).
        return (Comparator<WeekDaysByte>) (wd1, wd2) -> Byte.compare(wd1.mData, wd2.mData);
    }

    @NonNull
    public String toString()
    {
        // Builds a comma-separated list, adding a comma only once text is already present; for
        // example, 0x15 gives "Mo,We,Fr".
        String to_be_returned = "";
        if(getDay(Day.MONDAY))
            to_be_returned = "Mo";
        if(getDay(Day.TUESDAY))
        {
            if(to_be_returned.length() > 0)
                to_be_returned += ",";
            to_be_returned += "Tu";
        }
        if(getDay(Day.WEDNESDAY))
        {
            if(to_be_returned.length() > 0)
                to_be_returned += ",";
            to_be_returned += "We";
        }
        if(getDay(Day.THURSDAY))
        {
            if(to_be_returned.length() > 0)
                to_be_returned += ",";
            to_be_returned += "Th";
        }
        if(getDay(Day.FRIDAY))
        {
            if(to_be_returned.length() > 0)
                to_be_returned += ",";
            to_be_returned += "Fr";
        }
        if(getDay(Day.SATURDAY))
        {
            if(to_be_returned.length() > 0)
                to_be_returned += ",";
            to_be_returned += "Sa";
        }
        if(getDay(Day.SUNDAY))
        {
            if(to_be_returned.length() > 0)
                to_be_returned += ",";
            to_be_returned += "Su";
        }

        // For example, 0x15 prints "WeekDaysByte{mData=21=Mo,We,Fr}", and an empty set prints
        // "WeekDaysByte{mData=0=}".
        return "WeekDaysByte{" +
                "mData=" + mData +
                "=" + to_be_returned +
                '}';
    }

    public byte getData()
    {
        return mData;
    }

    public void setData(byte mData)
    {
        this.mData = mData;
    }
}
