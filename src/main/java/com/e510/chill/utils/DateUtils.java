/*
 * Adds app-specific date helpers on top of the library DateUtils, using its inherited formatters
 * and helpers such as getCurrentDate, isToday, isYesterday and getHour. Some methods turn
 * timestamps into display strings or arrays of words. Others build Date and Calendar values from
 * year, month and day fields, or compare a timestamp with the current time.
 */
package com.e510.chill.utils;

import android.content.Context;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils extends com.e510.libutils.utils.DateUtils {

    /**
     * Splits the formatted text on single spaces, so the number of parts depends on the inherited
     * format and the locale.
     */
    public static String[] getArrayStringDate(long date) {
        String stringDate = DATE_MONTH_TEXT_AND_DAY.format(new Date(date));
        return stringDate.split(Constants.SPACE);
    }

    public static String[] getArrayDateSimpleFormatWithTime(long milliseconds) {
        String date = DATE_SIMPLE_FORMAT_WITH_TIME.format(new Date(milliseconds));
        return date.split(Constants.SPACE);
    }

    /**
     * Today's messages show the hour, yesterday's show the localized word, and anything older
     * shows a short date.
     */
    public static String getDateChatLastMessage(long milliseconds) {
        String stringDate;
        if (isToday(milliseconds)) {
            stringDate = getHour(milliseconds);
        } else if (isYesterday(milliseconds)) {
            stringDate = ChillApplication.INSTANCE.getString(R.string.yesterday);
        } else {
            stringDate = DATE_FOR_SIMPLE.format(new Date(milliseconds));
        }
        return stringDate;
    }

    private static Calendar getDateCalendarUTCTimeZone(int year, int month, int day) {
        Calendar calendar = getDateCalendar(year, month, day);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Starts from Calendar.getInstance, so the hour, minute, second and millisecond stay those of
     * the moment of the call. The default calendar is lenient, so an out-of-range day rolls into
     * the next month.
     */
    private static Calendar getDateCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);

        // Android return months from 0 to 11 so we should to pass that months by param.
        calendar.set(Calendar.MONTH, month);

        calendar.set(Calendar.DAY_OF_MONTH, day);

        return calendar;
    }

    public static Date getDate(int year, int month, int day) {
        return getDateCalendarUTCTimeZone(year, month, day).getTime();
    }

    public static Date getDateWithHour(int year, int month, int day, int hour, int minute) {
        Calendar calendar = getDateCalendar(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Example: on 29 February 2024 with years = 1, the fields become 29 February 2023, which the
     * lenient calendar turns into 1 March 2023. A negative argument adds years instead.
     */
    public static Calendar getCurrentDateSubstratingYear(int years) {

        Calendar calendar = DateUtils.getCurrentDate();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        //Subtract years
        calendar.setTimeInMillis(getDateCalendar(year - years, month, day).getTimeInMillis());
        return calendar;
    }

    /**
     * The check is strictly after now, so a timestamp equal to the current instant returns false.
     */
    public static boolean isLaterDateThanCurrentDate(long timeStamp) {

        Calendar current = DateUtils.getCurrentDate();

        Date auxDateEvent = new Date(timeStamp);
        return auxDateEvent.after(current.getTime());
    }

    /**
     * Returns true only when the end is strictly after the start; equal timestamps give false.
     */
    public static boolean isStartingDateOlderThanEndDate(long startingDateTimestamp, long endingDateTimestamp) {
        Date usDateEventIn = new Date(startingDateTimestamp);
        Date auxDateEventOut = new Date(endingDateTimestamp);

        return auxDateEventOut.after(usDateEventIn);
    }

    /**
     * All dots are removed from the month text. Nothing is inserted between the month and the
     * chill_detail_at string, so any spacing there comes from that resource. With an empty
     * measure, as in getDateText, the result starts with a space.
     */
    private static String getDateDetailDetailFormat(Context context, long date, String measure){
        String dayName = DATE_DAY_TEXT.format(date);
        String month = DATE_MONTH_TEXT.format(date).replace(Constants.POINT, "");
        String dayOfMonth = DATE_DAY_NUMBER.format(date);
        String hour = DATE_HOUR.format(date);

        return measure + Constants.SPACE +
                dayName + Constants.SPACE +
                dayOfMonth + Constants.SPACE +
                month +
                context.getString(R.string.chill_detail_at) + Constants.SPACE +
                hour;
    }

    public static String getStartDateText(Context context, long date) {
        String measure = context.getString(R.string.chill_detail_date_since);
        return getDateDetailDetailFormat(context, date, measure) + "h";
    }

    public static String getDateText(Context context, long date) {
        String measure = "";
        return getDateDetailDetailFormat(context, date, measure) + "h";
    }

    public static String getEndDateText(Context context, long date) {
        String measure = context.getString(R.string.chill_detail_date_to);
        return getDateDetailDetailFormat(context, date, measure) + "h";
    }

    /**
     * TimeUnit.convert truncates toward zero, so 119,999 ms counts as 1 minute, and a start time
     * in the future gives a negative result.
     */
    public static long getMinutesAgoTimestamp(long startDate) {

        Date endDate = DateUtils.getCurrentDate().getTime();

        return DateUtils.getDateDiff(new Date(startDate), endDate, TimeUnit.MINUTES);
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillis = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }
}
