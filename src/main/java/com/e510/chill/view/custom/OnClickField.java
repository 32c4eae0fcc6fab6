/*
 * Callback that receives the clicked view together with an arbitrary data object.
 */
package com.e510.chill.view.custom;

import android.view.View;

public interface OnClickField {

    public void onClick(View view, Object data);
}
