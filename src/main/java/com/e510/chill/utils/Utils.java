/*
 * Turns a distance given as text in kilometres into display text, switching to metres when the
 * whole-kilometre part is below 1. Both public methods ask isDistanteSmallerThanOneKm which unit
 * applies and format through one helper that truncates to at most two decimals. They then append
 * the unit after Constants.SPACE; the first method also drops the decimals.
 */
package com.e510.chill.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Utils extends com.e510.libutils.utils.Utils {

    private static final String DECIMAL_FORMAT = "##.##";
    private static final int KM_IN_METERS = 1000;
    private static final int FIRST_DECIMAL_POSITION = 0;
    private static final String DECIMAL_SEPARATOR = ".";

    private static String truncateFloatWithTwoDecimalsAndReturnString(Float number) {
        DecimalFormat df = new DecimalFormat(DECIMAL_FORMAT);
        // DOWN truncates toward zero, so 1.125 gives 1.12, not 1.13. With no grouping character in
        // the pattern, 1500 has no thousands separator; the decimal separator follows the default
        // locale and may be a comma.
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(number);
    }

    private static String getDistanceStringInKm(String distance) {
        if (distance != null) {
            return truncateFloatWithTwoDecimalsAndReturnString(Float.parseFloat(distance));
        }
        return "";
    }

    private static String getDistanceStringInMeters(String distance) {
        if (distance != null) {
            Float distanceInMeters = Float.parseFloat(distance);
            // Kilometres times 1000: "0.5" becomes 500.0 and formats as "500".
            distanceInMeters = distanceInMeters * KM_IN_METERS;
            return truncateFloatWithTwoDecimalsAndReturnString(Float.parseFloat(String.valueOf(distanceInMeters)));
        }
        return "";
    }

    private static boolean isDistanteSmallerThanOneKm(String distanceIn) {
        int kmNumber = 0;
        if (distanceIn != null && distanceIn.contains(DECIMAL_SEPARATOR)) {
            // split takes a regex, so the dot is escaped; a bare "." would match every character.
            String[] distanceArray = distanceIn.split("\\"+DECIMAL_SEPARATOR);
            // Only the part before "." is read, so "0.8" counts as under 1 km and "3.2" does not.
            // Input without "." is read whole, so "3" does not count as under 1 km. Null returns true.
            // ".5" throws NumberFormatException, because its integer part is empty.
            kmNumber = Integer.valueOf(distanceArray[FIRST_DECIMAL_POSITION]);
        } else if (distanceIn != null) {
            kmNumber = (int) Float.parseFloat(distanceIn);
        }
        return kmNumber < 1;
    }

    public static String getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(String distanceIn) {
        // The unit test runs twice on the same input and agrees both times, keeping number and
        // unit in step. A null input yields an empty number, then Constants.SPACE and m.
        String distance = (isDistanteSmallerThanOneKm(distanceIn)) ? getDistanceStringInMeters(distanceIn) : getDistanceStringInKm(distanceIn);
        String unit = (isDistanteSmallerThanOneKm(distanceIn)) ? "m" : "km";
        // Commas become dots so the cut below finds the separator: "1.125" formats as "1.12" and
        // ends as "1 km".
        distance = distance.replace(",", DECIMAL_SEPARATOR);
        int index = distance.indexOf(DECIMAL_SEPARATOR);
        distance = (index!=-1?distance.substring(0, index):distance);
        return distance + Constants.SPACE + unit;
    }

    public static String getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKMWithDecimal(String distanceIn) {
        String distance = (isDistanteSmallerThanOneKm(distanceIn)) ? getDistanceStringInMeters(distanceIn) : getDistanceStringInKm(distanceIn);
        String unit = (isDistanteSmallerThanOneKm(distanceIn)) ? "m" : "km";
        // Keeps the decimals: "1.125" gives "1.12 km" and "0.5" gives "500 m".
        return (distance + Constants.SPACE + unit).replace(",", DECIMAL_SEPARATOR);
    }
}
