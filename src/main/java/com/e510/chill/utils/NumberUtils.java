package com.e510.chill.utils;

import java.util.Locale;

/**
 * Money amounts: rounding to cents and the text shown next to a price.
 */
public class NumberUtils {

    /**
     * Rounds half up to the given number of decimals, e.g. (2.345, 2) gives 2.35 and (2.344, 2)
     * gives 2.34.
     */
    public static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    public static double roundAvoidTwoDecimals(double value) {
        return roundAvoid(value, 2);
    }

    /**
     * The amount rounded to cents followed by the currency: a whole amount has no decimals ("15 €"),
     * any other has two ("15.50 €", with the device's decimal separator).
     */
    public static String getCorrectFormatValue(double value, String currency) {
        double rounded = roundAvoidTwoDecimals(value);
        String amount;
        if (rounded == Math.rint(rounded)) {
            amount = String.valueOf((long) rounded);
        } else {
            amount = String.format(Locale.getDefault(), "%.2f", rounded);
        }
        return amount + Constants.SPACE + currency;
    }
}
