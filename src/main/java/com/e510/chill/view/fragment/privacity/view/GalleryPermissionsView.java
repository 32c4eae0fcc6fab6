/*
 * Screen callbacks to handle a response, show or hide the progress indicator and react to a tapped
 * Chiller row.
 */
package com.e510.chill.view.fragment.privacity.view;

import com.e510.chill.model.Chiller;
import com.e510.libutils.events.VXEventResponse;

public interface GalleryPermissionsView {

    void processResponse(VXEventResponse response);

    void showHud();

    void hideHud();

    void onClickRow(int callbackTo, Chiller chiller);
}
