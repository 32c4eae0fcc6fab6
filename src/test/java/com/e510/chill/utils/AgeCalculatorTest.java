/*
 * Checks that AgeCalculator.calculateAge counts whole years from a birth instant in epoch
 * milliseconds. Each instant is built from the current clock, so the expected ages hold whatever
 * day the tests run.
 */
package com.e510.chill.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AgeCalculatorTest {

    /**
     * Moves today back by years, then shifts it by days. A positive days puts the birthday in the
     * future: (30, 1) is tomorrow thirty years ago, so the person is still 29.
     */
    private static long yearsAgoPlusDays(int years, int days) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        birth.add(Calendar.DATE, days);
        return birth.getTimeInMillis();
    }

    @Test
    public void aYearCountsFromTheBirthdayOn() {
        assertEquals(30, AgeCalculator.calculateAge(yearsAgoPlusDays(30, 0)).getYears());
        assertEquals(30, AgeCalculator.calculateAge(yearsAgoPlusDays(30, -1)).getYears());
        // the birthday is tomorrow: not yet 30
        assertEquals(29, AgeCalculator.calculateAge(yearsAgoPlusDays(30, 1)).getYears());
    }

    @Test
    public void aBirthMonthStillToComeBorrowsAYear() {
        // A birthday 40 days ahead has not yet come this year, so the count stays one short of 18;
        // 40 days behind gives the full 18.
        assertEquals(17, AgeCalculator.calculateAge(yearsAgoPlusDays(18, 40)).getYears());
        assertEquals(18, AgeCalculator.calculateAge(yearsAgoPlusDays(18, -40)).getYears());
    }
}
