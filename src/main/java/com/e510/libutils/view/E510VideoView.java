/*
 * Callers call setVideoURL first and then play. play only starts the VideoView, which loads the
 * source given to setVideoURI.
 */
package com.e510.libutils.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A VideoView that plays a remote URL with the standard playback controls.
 */
public class E510VideoView extends VideoView {

    public E510VideoView(Context context) {
        super(context);
    }

    public E510VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public E510VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoURL(String url) {
        // A new controller is made and anchored on each call, so setting another URL replaces the
        // previous controls.
        MediaController controller = new MediaController(getContext());
        controller.setAnchorView(this);
        setMediaController(controller);
        setVideoURI(Uri.parse(url));
    }

    public void play() {
        start();
    }
}
