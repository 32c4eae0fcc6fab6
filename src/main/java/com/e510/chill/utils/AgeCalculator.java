/*
 * Computes an age as years, months and days between a birth instant and the current time, using
 * Calendar fields in the default time zone. The Long overload only wraps its value in a Date.
 */
package com.e510.chill.utils;

import com.e510.chill.model.Age;

import java.util.Calendar;
import java.util.Date;

public class AgeCalculator {

    /**
     * A null Long throws NullPointerException on unboxing.
     */
    public static Age calculateAge(Long birthday) {
        return calculateAge(new Date(birthday));
    }

    public static Age calculateAge(Date birthday) {
        Calendar yearMonthDayTo1 = Calendar.getInstance();
        yearMonthDayTo1.setTimeInMillis(birthday.getTime());

        Calendar yearMonthDayTo2 = Calendar.getInstance();
        yearMonthDayTo2.setTimeInMillis(System.currentTimeMillis());

        int diffYear = yearMonthDayTo2.get(Calendar.YEAR) - yearMonthDayTo1.get(Calendar.YEAR);
        int diffMonth = yearMonthDayTo2.get(Calendar.MONTH) + 1 - (yearMonthDayTo1.get(Calendar.MONTH) + 1);
        int diffDay = 0;

        // A year is borrowed when the birth month is still ahead. Example: born 15 March, today 10
        // January gives diffMonth = 1 - 3 = -2, so years drop by one and months become 12 - 3 + 1
        // = 10, then 9 because day 10 comes before day 15.
        if (diffMonth < 0) {
            diffYear--;
            diffMonth = (12 - (yearMonthDayTo1.get(Calendar.MONTH) + 1) + (yearMonthDayTo2.get(Calendar.MONTH) + 1));
            if ((yearMonthDayTo2.get(Calendar.DATE)) < yearMonthDayTo1.get(Calendar.DATE)) {
                diffMonth--;
            }
        } else if (diffMonth == 0 && (yearMonthDayTo2.get(Calendar.DATE)) < yearMonthDayTo1.get(Calendar.DATE)) {
            diffYear--;
            diffMonth = 11;
        } else if (diffMonth > 0 && (yearMonthDayTo2.get(Calendar.DATE)) < yearMonthDayTo1.get(Calendar.DATE)) {
            diffMonth--;
        }

        if ((yearMonthDayTo2.get(Calendar.DATE)) > yearMonthDayTo1.get(Calendar.DATE)) {
            diffDay = (yearMonthDayTo2.get(Calendar.DATE)) - yearMonthDayTo1.get(Calendar.DATE);
        } else if ((yearMonthDayTo2.get(Calendar.DATE)) < yearMonthDayTo1.get(Calendar.DATE)) {
            int today = yearMonthDayTo2.get(Calendar.DATE);
            yearMonthDayTo2.add(Calendar.MONTH, -1);
            // Days are counted across the month boundary using the previous month's length. In the
            // example, December has 31 days, so 31 - 15 + 10 = 26.
            diffDay = yearMonthDayTo2.getActualMaximum(Calendar.DAY_OF_MONTH) - yearMonthDayTo1.get(Calendar.DATE) + today;
        } else if (diffMonth == 12) {
            diffDay = 0;
            diffMonth = 0;
            diffYear++;
        }

        return new Age(diffDay, diffMonth, diffYear);
    }
}
