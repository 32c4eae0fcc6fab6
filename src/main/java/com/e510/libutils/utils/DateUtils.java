/*
 * Formats, parses and compares dates: shared SimpleDateFormat patterns turn Dates into display or
 * storage text and back, Calendar helpers build instants and measure differences between them, and
 * relative-time helpers turn a timestamp into text such as "now" or "N minutes ago" taken from
 * string resources. Calendar-day checks (isToday, isYesterday, isTomorrow) all go through getDays,
 * which compares dates at midnight, while the getDifferenceIn methods compare raw instants.
 * Parsing failures are handled differently per method: some return the input, the current time or
 * null.
 */
package com.e510.libutils.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.e510.libutils.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Each pattern is built once with the default locale, so month and weekday names (MMM, EEEE)
     * follow that locale; HH is the 00–23 hour.
     */
    public static SimpleDateFormat DATE_COMPLETE = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static SimpleDateFormat DATE_WITHOUT_SECONDS = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static SimpleDateFormat DATE_FOR_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat DATE_FOR_DB_SIMPLE = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat DATE_FOR_SIMPLE = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat HOUR_FOR_SIMPLE = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat HOUR_MINUTES_ONLY = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat DATE_USER_CHECK = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    public static SimpleDateFormat DATE_TO_FILE = new SimpleDateFormat("ddMMyyyyHHmmss");
    public static SimpleDateFormat DATE_MONTH_TEXT_AND_DAY = new SimpleDateFormat("MMM dd");
    public static SimpleDateFormat DATE_WITH_TEXT_DAY = new SimpleDateFormat("EEEE dd MMM HH.mm");
    public static SimpleDateFormat DATE_SIMPLE_FORMAT_WITH_TIME = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static SimpleDateFormat DATE_WITH_MONTH_TEXT_FORMAT = new SimpleDateFormat("dd MMM yyyy");
    public static SimpleDateFormat DATE_DAY_TEXT = new SimpleDateFormat("EEEE");
    public static SimpleDateFormat DATE_DAY_NUMBER = new SimpleDateFormat("d");
    public static SimpleDateFormat DATE_MONTH_TEXT = new SimpleDateFormat("MMM");
    public static SimpleDateFormat DATE_HOUR = new SimpleDateFormat("HH:mm");

    /**
     * The epoch start, written in DATE_COMPLETE's pattern.
     */
    public static String DATE_FAKE = "01/01/1970 00:00:00";

    /**
     * Day offsets compared against getDays: 0 is today, -1 yesterday and 1 tomorrow.
     */
    private static final int TODAY = 0;
    private static final int YESTERDAY = -1;
    private static final int TOMORROW = 1;

    /**
     * Formats the current instant with DATE_COMPLETE (dd/MM/yyyy HH:mm:ss), not with DATE_FOR_DB.
     */
    public static String getCurrentTimeDB() {
        return DATE_COMPLETE.format(new java.util.Date());
    }

    public static String getYesterdayDB() {
        Date today = new Date();
        // Subtracts a fixed 86,400,000 ms (24 h, small enough for int arithmetic), so across a
        // daylight-saving change the clock hour can differ from now by one.
        Date yesterday = new Date(today.getTime() - 1000 * 60 * 60 * 24);
        return DATE_COMPLETE.format(yesterday);
    }

    public static String getTimeDBWithoutSeconds(Date date) {
        return DATE_WITHOUT_SECONDS.format(date);
    }

    /**
     * Normalises text already in dd/MM/yyyy HH:mm by parsing and reformatting it; text that fails
     * to parse is returned unchanged, and a NullPointerException, such as from null input, gives
     * "".
     */
    public static String getTimeDBWithoutSeconds(String time) {
        String formatTime;
        try {
            formatTime = DATE_WITHOUT_SECONDS.format(DATE_WITHOUT_SECONDS.parse(time));
        } catch (ParseException e) {
            formatTime = time;
        } catch (NullPointerException e) {
            formatTime = "";
        }
        return formatTime;
    }

    public static String getTimeDBWithSeconds(Date date) {
        return DATE_COMPLETE.format(date);
    }

    public static String getCurrentTimeDBWithoutSeconds() {
        return DATE_WITHOUT_SECONDS.format(new java.util.Date());
    }

    public static String getCurrentDateDB() {
        return DATE_FOR_SIMPLE.format(new java.util.Date());
    }

    /**
     * On text that doesn't match DATE_COMPLETE it prints the stack trace and returns the current
     * time, so callers can't tell bad input from now.
     */
    public static Date parseDate(String data) {

        Date novaData;

        try {
            novaData = DATE_COMPLETE.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            novaData = new Date();
        }

        return novaData;
    }

    /**
     * Unlike the single-argument overload, any failure, including a null string or formatter,
     * prints the trace and returns null, so callers must check for null.
     */
    public static Date parseDate(String data, SimpleDateFormat formatter) {

        Date novaData;

        try {
            novaData = formatter.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            novaData = null;
        } catch (Exception e) {
            e.printStackTrace();
            novaData = null;
        }

        return novaData;
    }

    /**
     * A new SimpleDateFormat is built per call from the pattern text, so an invalid pattern throws
     * IllegalArgumentException here.
     */
    public static String dateToString(Date data, String formato) {
        SimpleDateFormat dd = new SimpleDateFormat(formato);
        return dd.format(data);
    }

    public static String dateToString(Date data, SimpleDateFormat formatter) {
        return formatter.format(data);
    }

    public static String currentDateToStringDB() {
        return dateToStringDB(new Date());
    }

    public static String dateToStringDB(Date data) {
        return DATE_FOR_DB.format(data);
    }

    /**
     * Uses Android's DateFormat on a Calendar in the default time zone; only day, month and year
     * are kept.
     */
    public static String timestampToDateString(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        String date = DateFormat.format("dd/MM/yyyy", cal).toString();
        return date;
    }

    public static String now() {
        return getTimeDBWithSeconds(new Date());
    }

    /**
     * Takes the absolute difference and truncates to whole hours, so argument order doesn't
     * matter: 90 minutes apart gives 1.
     */
    public static long hoursBetween(Calendar dateStart, Calendar dateEnd) {
        long diff = dateEnd.getTimeInMillis() - dateStart.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toHours(Math.abs(diff));
    }

    /**
     * Splits horas into whole days plus remaining hours, joined with the caller's singular and
     * plural words; minutes are not zero-padded. Example: horas=50, minutos=5 → 24 removed twice,
     * dias=2, diff=2 → "2 <strDias> 2:5 <strHoras>". horas=24, minutos=0 gives "1 <strDia> " with
     * a trailing space; horas=0, minutos=5 gives "00:5 <strHora>"; all zero, or negative horas
     * with no minutes, gives "".
     */
    public static String getTotalStringTime(long horas, long minutos, String strDias,
                                            String strDia, String strHoras, String strHora) {
        String result = "";
        long diff = horas;
        boolean flag = true;
        // Get difference in days first, removing days in excess
        int dias = 0;
        while (flag) {
            if ((diff - 24) >= 0) {
                diff -= 24;
                if (diff >= 0) {
                    dias++;
                }
            } else {
                flag = false;
            }
        }

        if (dias > 0) {
            result = (dias > 1) ? result + String.valueOf(dias) + " " + strDias + " " :
                    result + String.valueOf(dias) + " " + strDia + " ";
        }

        if (diff > 0) {
            result += String.valueOf(diff);

            if (minutos > 0) {
                result += ":" + String.valueOf(minutos);

                result = (diff > 1) ? result + " " + strHoras : result + " " + strHora;
            } else {
                result = (diff > 1) ? result + " " + strHoras : result + " " + strHora;
            }
        } else {
            if (minutos > 0) {
                result += "00:" + String.valueOf(minutos) + " " + strHora;
            }
        }

        return result;
    }

    /**
     * Signed, positive when date1 is later; toDays truncates toward zero, so 36 hours gives 1 and
     * -36 hours gives -1. Raw instants are compared here, unlike getDays.
     */
    public static long getDifferenceInDays(Calendar date1, Calendar date2) {
        long msDiff = date1.getTimeInMillis() - date2.getTimeInMillis();
        long daysDiff = TimeUnit.MILLISECONDS.toDays(msDiff);
        return daysDiff;
    }

    public static Calendar getCurrentDate() {
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        return calendar;
    }

    public static Calendar getCalendarDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    public static Calendar getCalendarDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * month is 0-based as in Calendar; set() leaves seconds and milliseconds at the current time's
     * values.
     */
    public static Calendar getCalendarDate(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    /**
     * Signed number of calendar days from today to ms: positive for a later date, so a timestamp
     * from yesterday evening gives -1.
     */
    private static long getDays(long ms) {
        Calendar calendar = getCurrentDate();
        Calendar otherCalendar = getCalendarDate(ms);
        // Compares calendar dates: both are moved to midnight, and rounding absorbs the 23 h or
        // 25 h days around a daylight-saving change.
        clearTime(calendar);
        clearTime(otherCalendar);
        long msDiff = otherCalendar.getTimeInMillis() - calendar.getTimeInMillis();
        return Math.round(msDiff / (double) TimeUnit.DAYS.toMillis(1));
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static boolean isToday(long ms) {
        return getDays(ms) == TODAY;
    }

    public static boolean isYesterday(long ms) {
        return getDays(ms) == YESTERDAY;
    }

    public static boolean isTomorrow(long ms) {
        return getDays(ms) == TOMORROW;
    }

    /**
     * Zero-pads both fields in the default time zone: 9 h 5 min gives "09:05".
     */
    public static String getHour(long ms) {
        Calendar calendar = getCalendarDate(ms);
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String min = (calendar.get(Calendar.MINUTE) < 10) ? ("0" + calendar.get(Calendar.MINUTE)) :
                String.valueOf(calendar.get(Calendar.MINUTE));
        hour = (calendar.get(Calendar.HOUR_OF_DAY) < 10) ? ("0" + hour) : hour;
        return hour + ":" + min;
    }

    /**
     * Integer division truncates toward zero; the result fits in int only for gaps under about 68
     * years.
     */
    public static int getDifferenceInSeconds(Calendar date1, Calendar date2) {
        long msDiff = date1.getTimeInMillis() - date2.getTimeInMillis();
        long seconds = msDiff / 1000;
        return (int) seconds;
    }

    /**
     * Truncates like the seconds version: 119 minutes gives 1 hour.
     */
    public static long getDifferenceInHours(Calendar date1, Calendar date2) {
        long msDiff = date1.getTimeInMillis() - date2.getTimeInMillis();
        long hours = msDiff / 1000 / 60 / 60;
        return hours;
    }

    public static long getDifferenceInMinutes(Calendar date1, Calendar date2) {
        long msDiff = date1.getTimeInMillis() - date2.getTimeInMillis();
        long minutes = msDiff / 1000 / 60;
        return minutes;
    }

    /**
     * Picks the first matching band on the seconds elapsed since timestamp, replacing %1 in the
     * resource with the count: under 5 s now, under 60 s seconds, under 120 s one minute, under 60
     * min minutes, under 120 min one hour, under 1440 min whole hours, under 2880 min yesterday,
     * under 10080 min whole days, else the date as dd MMM yyyy in lower case. Example: 220 minutes
     * ago → 220/60 = 3 hours. A future timestamp gives a negative difference and falls into now.
     */
    public static String getTimeElapsed(Context context, long timestamp) {
        Calendar otherDate = Calendar.getInstance();
        otherDate.setTimeInMillis(timestamp);
        int differenceInSeconds = getDifferenceInSeconds(getCurrentDate(), otherDate);
        int differenceInMinutes = differenceInSeconds / 60;
        String time;
        if (differenceInSeconds < 5) {
            time = context.getString(R.string.now);
        } else if (differenceInSeconds < 60) {
            time = context.getString(R.string.date_seconds_ago).replace("%1",
                                                                        String.valueOf(differenceInSeconds));
        } else if (differenceInSeconds < 120) {
            time = context.getString(R.string.one_minute_ago);
        } else if (differenceInMinutes < 60) {
            time = context.getString(R.string.date_minutes_ago).replace("%1",
                                                                        String.valueOf(differenceInMinutes));
        } else if (differenceInMinutes < 120) {
            time = context.getString(R.string.one_hour_ago);
        } else if (differenceInMinutes < 1440) {
            int hours = differenceInMinutes / 60;
            time = context.getString(R.string.date_hours_ago).replace("%1", String.valueOf(hours));
        } else if (differenceInMinutes < 2880) {
            time = context.getString(R.string.yesterday);
        } else if (differenceInMinutes < 10080) {
            int days = differenceInMinutes / 1440;
            time = context.getString(R.string.date_days_ago).replace("%1", String.valueOf(days));
        } else {
            // format(Object) accepts the long directly as milliseconds since the epoch.
            time = DateUtils.DATE_WITH_MONTH_TEXT_FORMAT.format(timestamp).toLowerCase();
        }
        return time;
    }

    /**
     * Keeps today's month and day but subtracts year from the current year, going through getDate,
     * so year=18 gives the same day 18 years back.
     */
    public static Calendar getCurrentDateSubstratingYear(int year) {
        Calendar calendar = getCurrentDate();
        calendar.setTimeInMillis(getDate(calendar.get(Calendar.YEAR) - year, calendar
                .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTime());
        return calendar;
    }

    public static Date getDate(int year, int month, int day) {
        Date date = getDateCalendarUTCTimeZone(year, month, day).getTime();
        return date;
    }

    private static Calendar getDateCalendarUTCTimeZone(int year, int month, int day) {

        Calendar calendar = getDateCalendar(year, month, day);
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Starts from the current instant, so hour, minute, second and millisecond keep now's values;
     * month is 0-based.
     */
    private static Calendar getDateCalendar(int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    /**
     * Formats a duration as [HH:]MM:SS, leaving out hours when zero and padding each field to two
     * digits. Example: 3,725,000 ms → 1 h, 2 min, 5 s → "01:02:05"; 65,000 ms → "01:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
            if (hours < 10) {
                finalTimerString = "0" + hours + ":";
            }
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        if (minutes < 10) {
            finalTimerString = finalTimerString + "0" + minutes + ":" + secondsString;
        } else {
            finalTimerString = finalTimerString + minutes + ":" + secondsString;
        }

        return finalTimerString;
    }

    /**
     * Expects hourOfDay in 0–23: 0 gives AM and 12 gives PM; values outside the range are not
     * checked.
     */
    public static String getMeridianTime(int hourOfDay) {
        String meridian = "AM";

        if (hourOfDay >= 12)
            meridian = "PM";

        return meridian;
    }
}
