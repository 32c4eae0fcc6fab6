/*
 * Screen callbacks to replace the rows, apply a text filter, hide the refresh indicator and
 * restart the list.
 */
package com.e510.chill.view.fragment.privacity.view;

import com.e510.libutils.utils.VXArrayList;

public interface GalleryPermissionsRequestView {

    void updateRows(VXArrayList contacts);

    void applyFilter(String filter);

    void hideRefresh();

    void restartList();

}
