// Stand-in for kbeanie multipicker's VideoPicker: a video from the gallery (request 5333, which
// the app's onActivityResult expects).
package com.kbeanie.multipicker.api;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.core.VideoPickerImpl;

public class VideoPicker extends VideoPickerImpl {
    public VideoPicker(Fragment fragment) {
        super(fragment, 5333);
    }

    public void pickVideo() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE));
    }
}
