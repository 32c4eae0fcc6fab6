/*
 * Shared constants; EMPTY_TEXT gives callers one empty string for blank values.
 */
package com.e510.libutils.utils;

public class BaseConstants {

    public final static String EMPTY_TEXT = "";

}
