/*
 * Checks DateUtils' relative time text, its yesterday test and its timer format against the device
 * clock and the English strings of the Robolectric application.
 */
package com.e510.libutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilsTest {

    /**
     * Builds a timestamp millisAgo milliseconds before the current time.
     */
    private String elapsed(long millisAgo) {
        Context context = RuntimeEnvironment.getApplication();
        return DateUtils.getTimeElapsed(context, System.currentTimeMillis() - millisAgo);
    }

    /**
     * Each step lands in a different band: 1 s reads "now", 30 s counts seconds, 90 s gives "a
     * minute ago", 90 minutes "an hour ago", and 30 hours "yesterday".
     */
    @Test
    public void timeElapsedPicksTheUnitByThreshold() {
        assertEquals("now", elapsed(1000));
        assertEquals("30 seconds ago", elapsed(30_000));
        assertEquals("a minute ago", elapsed(90_000));
        assertEquals("10 minutes ago", elapsed(10 * 60_000));
        assertEquals("an hour ago", elapsed(90 * 60_000));
        assertEquals("5 hours ago", elapsed(5 * 3600_000L));
        assertEquals("yesterday", elapsed(30 * 3600_000L));
        assertEquals("3 days ago", elapsed(3 * 24 * 3600_000L));
    }

    @Test
    public void aMinuteBeforeMidnightIsYesterday() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Today's local midnight minus 60 000 ms is 23:59 of the previous day.
        assertTrue(DateUtils.isYesterday(midnight.getTimeInMillis() - 60_000));
    }

    @Test
    public void timerFormatsMinutesAndHours() {
        // 65 000 ms is 1 min 5 s, giving "01:05" with no hour field. 3 725 000 ms is 1 h 2 min 5
        // s, giving "01:02:05".
        assertEquals("01:05", DateUtils.milliSecondsToTimer(65_000));
        assertEquals("01:02:05", DateUtils.milliSecondsToTimer(3_725_000));
    }
}
