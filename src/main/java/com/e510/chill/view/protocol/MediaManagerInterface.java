/*
 * Contract between a screen and a photo or video picker: it gives the fragment, checks and
 * requests camera and gallery permissions, and receives the chosen file.
 */
package com.e510.chill.view.protocol;

import com.e510.chill.view.fragment.CABaseFragment;

import java.io.File;

public interface MediaManagerInterface {

    CABaseFragment getFragment();

    void onPhotoReturned(File photo);

    void throwRequestCameraPermissions();

    boolean hasCameraPermissions();

    void throwRequestGalleryPermissions();

    boolean hasGalleryPermissions();

    void onVideoReturned(File video);

}
