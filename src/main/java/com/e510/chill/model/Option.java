package com.e510.chill.model;

/**
 * A row of the privacy settings menu. The id tells the presenter which action the row stands for;
 * an empty description hides the second line.
 */
public class Option {

    private int id;
    private String title;
    private String description;

    public Option(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
