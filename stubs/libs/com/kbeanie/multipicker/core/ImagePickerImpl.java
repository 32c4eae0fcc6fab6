// Stand-in for kbeanie multipicker's ImagePickerImpl: brings the picked or captured image into a
// file of the app, scaled down to fit ensureMaxSize and saved as JPEG at setQuality, and hands it
// to the callback at once (on the thread that submits the result).
package com.kbeanie.multipicker.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

public abstract class ImagePickerImpl extends PickerManager {
    private ImagePickerCallback callback;
    private int quality = 100;
    private int maxWidth;
    private int maxHeight;

    protected ImagePickerImpl(Fragment fragment, int requestId) {
        super(fragment, requestId);
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** This stand-in reads no metadata. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    /** This stand-in makes no thumbnails. */
    public void shouldGenerateThumbnails(boolean generate) {
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void ensureMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void reinitialize(String path) {
        capturePath = path;
    }

    @Override
    protected void onError(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }

    public void submit(Intent data) {
        try {
            File file = received(data, ".jpg");
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("Not an image: " + file);
            }
            float scale = 1f;
            if (maxWidth > 0 && maxHeight > 0) {
                scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            }
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File out = new File(folder(), "image_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream o = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, o);
            }
            if (callback != null) {
                callback.onImagesChosen(Collections.singletonList(new ChosenImage(out.getAbsolutePath())));
            }
        } catch (IOException e) {
            onError(e.getMessage());
        }
    }
}
