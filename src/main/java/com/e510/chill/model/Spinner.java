package com.e510.chill.model;

/**
 * An item of the drop-down lists (CASpinner): the label shown and the object behind it (a Paises,
 * Provincias or SelectOption).
 */
public class Spinner {

    private String title;
    private Object object;

    public Spinner(String title, Object object) {
        this.title = title;
        this.object = object;
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }
}
