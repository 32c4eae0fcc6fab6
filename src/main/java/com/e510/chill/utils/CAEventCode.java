/*
 * Lists the event codes; it declares one value.
 */
package com.e510.chill.utils;

public enum CAEventCode {
    UPDATE_CHILL_RECYCLER_VIEW,
}
