/*
 * Holds a time of day packed into one int as hours*100+minutes; for example, 1430 is 14:30. Hour
 * and minute are derived by division and remainder. Each setter rebuilds the int while keeping the
 * other part. The static equals and the comparator both work on the packed int.
 */
package com.zenlelio.app.a1.weekprofiles;

import java.util.Comparator;

public class TimeAreaTime
{
    private int time = 0; // In this order: <hours><minutes>

    public TimeAreaTime(int t)
    {
        setTime(t);
    }

    /**
     * setHour runs first while time is 0, so the minute part starts at 0 and setMinute then adds
     * min.
     */
    @SuppressWarnings("unused")
    public TimeAreaTime(int hour, int min)
    {
        setHour(hour);
        setMinute(min);
    }

    public int getHour()
    {
        return time / 100;
    }

    public int getMinute()
    {
        return time % 100;
    }

    public void setHour(int hour)
    {
        // For example, 930 with setHour(14) gives 14*100+30 = 1430.
        time = hour * 100 + getMinute();
    }

    public void setMinute(int min)
    {
        time = (getHour() * 100) + min;
    }

    /**
     * Pads each part to two digits, so 905 becomes "09:05".
     */
    public String toString()
    {
        long hour = getHour();
        long minute = getMinute();

        StringBuilder to_be_returned = new StringBuilder();
        to_be_returned.append(hour < 10 ? "0" : "");
        to_be_returned.append(hour);
        to_be_returned.append(":");
        to_be_returned.append(minute < 10 ? "0" : "");
        to_be_returned.append(minute);

        return to_be_returned.toString();
    }

    public static boolean equals(TimeAreaTime t1, TimeAreaTime t2)
    {
        boolean isEqual;
        if(t1 == t2)
            isEqual = true;
        else if(t1 == null || t2 == null)
            isEqual = false;
        else
        {
            if(t1.time != t2.time)
                isEqual = false;
            else
                isEqual = true;
        }

        return isEqual;
    }

    public static Comparator<? super TimeAreaTime> get_comparator()
    {
        // Comparing the packed value orders by hour, then minute; for example, 859 sorts before
        // 900.
        return (Comparator<TimeAreaTime>) (t1, t2) -> Integer.compare(t1.time, t2.time);
    }

    public int getTime()
    {
        return time;
    }

    public void setTime(int t)
    {
        time = t;
    }
}
