// Stand-in for kbeanie multipicker's ImagePicker: an image from the gallery (request 3111, which
// the app's onActivityResult expects).
package com.kbeanie.multipicker.api;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.core.ImagePickerImpl;

public class ImagePicker extends ImagePickerImpl {
    public ImagePicker(Fragment fragment) {
        super(fragment, 3111);
    }

    public void pickImage() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
    }
}
