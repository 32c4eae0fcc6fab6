/*
 * Callback receiving the clicked view, an integer id and attached data.
 */
package com.e510.chill.view.adapter;

import android.view.View;

public interface OnPermissionClicked {
    public void onClick(View view, int id, Object data);
}
