package com.e510.libutils.jobs;

/**
 * Priorities handed to birbit's Params; a higher value runs first.
 */
public class VXPriority {
    public static final int MID = 0;
}
