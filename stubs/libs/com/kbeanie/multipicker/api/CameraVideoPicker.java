// Stand-in for kbeanie multipicker's CameraVideoPicker: a video from the camera (request 6444,
// which the app's onActivityResult expects).
package com.kbeanie.multipicker.api;

import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.core.VideoPickerImpl;

public class CameraVideoPicker extends VideoPickerImpl {
    public CameraVideoPicker(Fragment fragment) {
        super(fragment, 6444);
    }

    /** Returns the path the video is written to (for reinitialize), or null when none could start. */
    public String pickVideo() {
        return startCapture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
    }
}
