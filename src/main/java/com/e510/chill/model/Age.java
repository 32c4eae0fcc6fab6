package com.e510.chill.model;

/**
 * An age as AgeCalculator splits it: whole years, then the months and days left over.
 */
public class Age {

    private int days;
    private int months;
    private int years;

    public Age(int days, int months, int years) {
        this.days = days;
        this.months = months;
        this.years = years;
    }

    public int getYears() {
        return years;
    }
}
