package com.e510.chill.utils;

/**
 * Shared literals of the data utilities and the map: empty and "null" texts, the address
 * separator, small indices and the map's zoom levels.
 */
public class ChillConstants {
    public static final String EMPTY_STRING = "";
    public static final String NULL = "null";
    public static final String COMMA = ",";
    public static final int _ZERO = 0;
    public static final int _ONE = 1;
    public static final int _NUMBER_FOURTEEN = 14;
    public static final int _NUMBER_SEVENTEEN = 17;
}
