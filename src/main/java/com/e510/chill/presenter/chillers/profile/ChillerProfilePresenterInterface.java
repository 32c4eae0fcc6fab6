/*
 * The contract between the chiller detail screen and its presenters: menu-action wiring, event-bus
 * messages, options-menu selections, the gallery photo-count label, and restoring the toolbar
 * height.
 */
package com.e510.chill.presenter.chillers.profile;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.e510.libutils.events.VXEventResponse;

public interface ChillerProfilePresenterInterface {


    public void addMenuActionClick(View menuActionProfile);

    public void onMessageEvent(VXEventResponse vxEventResponse);

    public void onOptionsItemSelected(MenuItem item);

    public void initializeTotalTextImageGallery(TextView txtTotalNumberOfPhotos);

    public void returnToolbarToInitHeight();

}
