// Stand-in for kbeanie multipicker's VideoPickerImpl: brings the picked or captured video into a
// file of the app as it is and hands it to the callback at once.
package com.kbeanie.multipicker.core;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.io.IOException;
import java.util.Collections;

public abstract class VideoPickerImpl extends PickerManager {
    private VideoPickerCallback callback;

    protected VideoPickerImpl(Fragment fragment, int requestId) {
        super(fragment, requestId);
    }

    public void setVideoPickerCallback(VideoPickerCallback callback) {
        this.callback = callback;
    }

    /** This stand-in reads no metadata. */
    public void shouldGenerateMetadata(boolean generate) {
    }

    /** The video is kept as recorded; this stand-in does not re-encode. */
    public void setQuality(int quality) {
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
            String path = received(data, ".mp4").getAbsolutePath();
            if (callback != null) {
                callback.onVideosChosen(Collections.singletonList(new ChosenVideo(path)));
            }
        } catch (IOException e) {
            onError(e.getMessage());
        }
    }
}
