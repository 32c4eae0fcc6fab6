/*
 * Callback interface whose single method receives the View of a clicked header item.
 */
package com.e510.chill.utils;

import android.view.View;

public interface HeaderItemsEvent {

  void onClickHeaderItemsEvent(View v);
}
