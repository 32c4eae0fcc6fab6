// Stand-in for kbeanie multipicker's CameraImagePicker: a photo from the camera (request 4222,
// which the app's onActivityResult expects).
package com.kbeanie.multipicker.api;

import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.core.ImagePickerImpl;

public class CameraImagePicker extends ImagePickerImpl {
    public CameraImagePicker(Fragment fragment) {
        super(fragment, 4222);
    }

    /** Returns the path the photo is written to (for reinitialize), or null when none could start. */
    public String pickImage() {
        return startCapture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
    }
}
