/*
 * Holds a calendar date packed into one int as year * 10000 + month * 100 + day; for example, day
 * 4, month 5, year 123 gives 1230504. Each getter takes its part back out with division and
 * modulo. Each setter rebuilds the whole int from the new part and the two current ones. Because
 * the year sits in the highest digits, comparing the packed ints orders dates chronologically.
 */
package com.zenlelio.app.a1.dayprofiles;

import androidx.annotation.NonNull;

import java.util.Comparator;

public class DayProfileDate {
    private int date = 0;

    public DayProfileDate(int date) {
        this.setDate(date);
    }

    DayProfileDate(@NonNull DayProfileDate rhs) {
        this.date = rhs.date;
    }


    /**
     * Each setter keeps the parts already set, so setting day, then month, then year on the
     * initial 0 builds the full packed value.
     */
    public DayProfileDate(int day, int month, int year) {
        this.setDay(day);
        this.setMonth(month);
        this.setYear(year);
    }

    public int getDay() {
        // This is correct only while day and month each stay within 0..99; a larger value spills
        // into the neighbouring field.
        return (date % 100);
    }

    public int getMonth() {
        return ((date/100)%100);
    }

    public int getYear() {
        return (date/10000);
    }

    public void setYear(int year) {
        // The value is recomputed from the current month and day, so only the year digits change;
        // for example, setYear(7) on 1230504 gives 70504.
        date = (year * 10000) + (getMonth() * 100) + getDay();
    }

    public void setMonth(int month) {
        date = (getYear() * 10000) + (month * 100) + getDay();
    }

    void setDay(int day) {
        date = (getYear() * 10000) + (getMonth() * 100) + day;
    }

    @NonNull
    @Override
    public String toString() {

        int d = getDay();
        int m = getMonth();
        int y = getYear();

        // Day and month are padded to two digits and the year is not, so day 4, month 5, year 123
        // prints as "04.05.123".
        return ((d < 10)?"0":"") + d + "." + ((m < 10)?"0":"") +  m + "." + y;
    }

    @SuppressWarnings("unused")
    public static boolean equals(DayProfileDate lhs, DayProfileDate rhs) {

        // The same reference, including both null, counts as equal; exactly one null counts as not
        // equal.
        if (lhs == rhs ) return true;
        if (lhs == null || rhs == null) return false;
        return (lhs.date == rhs.date);
    }


    public static Comparator<? super DayProfileDate> get_comparator() {

        return new Comparator<DayProfileDate>() {
            @Override
            public int compare(DayProfileDate p1, DayProfileDate p2) {
                // Because of the year-month-day packing, this plain integer order is also
                // chronological order.
                return Integer.compare(p1.date, p2.date);
            }
        };
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }
}
