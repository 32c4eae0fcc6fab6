package com.e510.libutils.fragment.interfaces;

/**
 * A detail screen that fills its views from the values it holds.
 */
public interface DetailInterface {
    void addValuesToView();
}
