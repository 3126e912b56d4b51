/*
 * Wraps one Day value for sending. Each Day carries a wire byte from 0 to 6, starting with Sunday,
 * and the enum's getDay returns it. toString shows the enum name, not the byte.
 */
package com.zenlelio.app.a1.service.sap;

/**
 * The reference weekday, sent as one byte after a TimeDataRelative (device init, time answer).
 * Sunday is 0, as bit 0 of SapAclWeekday.
 */
public class SapWeekday
{
    public enum Day
    {
        SUNDAY((byte)0),
        MONDAY((byte)1),
        TUESDAY((byte)2),
        WEDNESDAY((byte)3),
        THURSDAY((byte)4),
        FRIDAY((byte)5),
        SATURDAY((byte)6);


        /**
         * Byte sent on the wire; the values follow declaration order, so for each constant it
         * equals ordinal().
         */
        private byte day;

        Day(byte day) {
            this.day = day;
        }

        public byte getDay() {
            return day;
        }
    }

    private Day day;

    public SapWeekday(Day day) {
        this.day = day;
    }

    @Override
    public String toString() {
        return "SapWeekday{" +
                "day=" + day +
                '}';
    }

    public Day getDay() {
        return day;
    }
}
