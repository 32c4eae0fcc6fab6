/*
 * Callback receiving the name of the suggestion row that was tapped.
 */
package com.e510.chill.view.custom.tagText;

public interface OnClickFindItem {
    void OnClick(String itemTag);
}
