/*
 * Callback receiving a clicked view and that row's data object.
 */
package com.e510.chill.view.adapter;

import android.view.View;

public interface OnClickItem {
    public void onClick(View view, Object data);
}
