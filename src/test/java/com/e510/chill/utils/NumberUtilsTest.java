/*
 * Checks NumberUtils rounding to a given number of decimals, and the currency text it builds,
 * which drops decimals for whole amounts and shows two otherwise.
 */
package com.e510.chill.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NumberUtilsTest {

    private Locale saved;

    /**
     * The formatted text depends on the default locale, so each test pins it to US, whose decimal
     * sign is a dot. restore puts the saved locale back so other tests are unaffected. Under a
     * comma locale, "15.50 €" would read "15,50 €".
     */
    @Before
    public void english() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void roundsToTheGivenDecimals() {
        assertEquals(2.35, NumberUtils.roundAvoid(2.346, 2), 0);
        assertEquals(2.3, NumberUtils.roundAvoid(2.346, 1), 0);
        assertEquals(10.0, NumberUtils.roundAvoidTwoDecimals(10.004), 0);
    }

    @Test
    public void wholeAmountsShowNoDecimals() {
        assertEquals("15 €", NumberUtils.getCorrectFormatValue(15.0, "€"));
        assertEquals("15.50 €", NumberUtils.getCorrectFormatValue(15.5, "€"));
        // rounded to cents first
        assertEquals("15 €", NumberUtils.getCorrectFormatValue(14.999, "€"));
        // 0.049 rounds up to 0.05, so the amount keeps its two decimals rather than printing as 0.
        assertEquals("0.05 €", NumberUtils.getCorrectFormatValue(0.049, "€"));
    }
}
