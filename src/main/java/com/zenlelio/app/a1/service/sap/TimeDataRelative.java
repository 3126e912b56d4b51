/*
 * Packs a calendar date and time into one 32-bit layout: second in bits 0–5, minute in 6–11, hour
 * in 12–16, day in 17–21, month in 22–25, year in 26–30 and the daylight-saving flag in bit 31.
 * The getters mask and shift each field back out. serialize writes the low 32 bits through
 * ByteUtils. getFormated adds 1 to the month and adds baseYear to the year, so the stored month
 * starts at 0 and the year is an offset from a base.
 */
package com.zenlelio.app.a1.service.sap;

import android.content.Context;

import com.zenlelio.app.a1.R;
import com.zenlelio.app.a1.utils.ByteUtils;

import java.util.ArrayList;

public class TimeDataRelative {
    private final long timedata;

    public TimeDataRelative(int calendar_year, int calendar_month, int calendar_day,
                            int calendar_hour, int calendar_minute, int calendar_second,
                            boolean calendar_in_day_light_saving_time) {
        super();
        // Inputs are shifted but not masked, so a value wider than its field spills into the
        // neighbouring fields.
        long second = (long)calendar_second;
        long minute = ((long)calendar_minute) << 6;
        long hour = ((long)calendar_hour) << 12;
        long day = ((long)calendar_day) << 17;
        long month = ((long)calendar_month) << 22;
        long year = ((long)calendar_year) << 26;
        long summertime = 0;
        if (calendar_in_day_light_saving_time) {
            summertime = 1L << 31;
        }
        // Example: year 5, month 2, day 14, 13:07:09 gives 0x14000000 | 0x800000 | 0x1C0000 |
        // 0xD000 | 0x1C0 | 9 = 0x149CD1C9.
        this.timedata = (summertime | year | month | day | hour | minute | second);
    }

    public TimeDataRelative(long timedata) {
        this.timedata = timedata;
    }

    public void serialize(ArrayList<Byte> buffer) {
        // The cast keeps only bits 0–31, so the daylight-saving flag becomes the int sign bit.
        ByteUtils.intToBytes((int)this.timedata, buffer);
    }

    public String getFormated(Context context, int baseYear) {
        int second = this.get_second();
        int minute = this.get_minute();
        int hour = this.get_hour();
        int day = this.get_day_of_month();
        int month = this.get_month() + 1;
        // With baseYear 2000, the example value 0x149CD1C9 is formatted as 14.03.2005 13:07:09
        // followed by the localized daylight-saving text.
        int year = this.get_year() + baseYear;
        String dayLightSavingTime;
        if (this.is_in_day_light_saving_time()) {
            dayLightSavingTime = context.getString(R.string.in_day_light_savin_time_yes_text);
        } else {
            dayLightSavingTime = context.getString(R.string.in_day_light_saving_time_no_text);
        }
        return  (day < 10 ? "0" : "") + day + "." +
                (month < 10 ? "0" : "") + month + "." +
                (year < 10 ? "0" : "") + year + " " +
                (hour < 10 ? "0" : "") + hour + ":" +
                (minute < 10 ? "0" : "") + minute + ":" +
                (second < 10 ? "0" : "") + second + " " +
                dayLightSavingTime;
    }

    @Override
    public String toString() {
        int second = this.get_second();
        int minute = this.get_minute();
        int hour = this.get_hour();
        int day = this.get_day_of_month();
        int month = this.get_month() + 1;
        // Unlike getFormated, this shows the raw year offset and adds no base year.
        int year = this.get_year();
        boolean dayLightSavingTime = this.is_in_day_light_saving_time();
        return "TimeDataRelative { " +
                (day < 10 ? "0" : "") + day + "." +
                (month < 10 ? "0" : "") + month + "." +
                (year < 10 ? "0" : "") + year + " " +
                (hour < 10 ? "0" : "") + hour + ":" +
                (minute < 10 ? "0" : "") + minute + ":" +
                (second < 10 ? "0" : "") + second + " " +
                "in day light saving time=" + dayLightSavingTime +
                " }";
    }

    public int get_day_of_month() {
        // A 5-bit field, so the day can range from 0 to 31.
        return (int)((this.timedata & 0x003E0000L) >> 17);
    }

    public int get_hour() {
        return (int)((this.timedata & 0x0001F000L) >> 12);
    }

    public int get_minute() {
        return (int)((this.timedata & 0x00000FC0L) >> 6);
    }

    public int get_month() {
        return (int)((this.timedata & 0x03C00000L) >> 22);
    }

    public int get_second() {
        return (int)(this.timedata & 0x0000003FL);
    }

    public long get_timedata() {
        return timedata;
    }

    public int get_year() {
        // A 5-bit field from bit 26, so the year offset can range from 0 to 31.
        return (int)((this.timedata & 0x7C000000L) >> 26);
    }

    public boolean is_in_day_light_saving_time() {
        // The mask keeps bit 31 and every bit above it, so a long passed to the second constructor
        // with any of those bits set also reads as daylight-saving time.
        if ((this.timedata & ~0x7FFFFFFFL) != 0) {
            return true;
        }
        return false;
    }
}
