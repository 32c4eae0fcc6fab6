package com.e510.libutils.view.bottomsheetdialog;

/**
 * One option of MyBottomSheetDialog: an optional icon (drawable resource, 0 for none), its title
 * in a colour resource, and the action the click handler switches on.
 */
public class BottomSheetItem {

    private final int icon;
    private final String title;
    private final int color;
    private final int action;

    public BottomSheetItem(int icon, String title, int color, int action) {
        this.icon = icon;
        this.title = title;
        this.color = color;
        this.action = action;
    }

    public BottomSheetItem(String title, int color, int action) {
        this(0, title, color, action);
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public int getAction() {
        return action;
    }
}
