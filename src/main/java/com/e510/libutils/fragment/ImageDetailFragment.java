/*
 * Viewer that shows a local file or an inline Base64 image, chosen once when the view is created.
 * newInstance stores the data, an optional path and a close-button flag as fragment arguments, and
 * onCreate reads them back. onCreateView inflates the layout, then sets up or hides the close
 * button, then calls loadImage. A path takes priority over data: a path ending in .mp4 plays in
 * E510VideoView, and any other path is decoded as a bitmap file. Closing goes through the host's
 * back-press handling.
 */
package com.e510.libutils.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.e510.libutils.R;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.view.E510VideoView;

import java.io.File;

public class ImageDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(ImageDetailFragment.class);


    /**
     * Argument keys; values kept in the arguments bundle survive fragment recreation.
     */
    private static final String IMAGE_DATA = "image_data";
    private static final String IMAGE_PATH = "image_path";
    private static final String CLOSE_HIDDEN = "close_hidden";

    private String imageData;
    private String imagePath;

    private ImageView imgView;
    private E510VideoView videoView;

    private boolean closeHidden;

    /**
     * Null until onCreateView has run.
     */
    public ImageView getImgView() {
        return imgView;
    }

    public E510VideoView getVideoView() {
        return videoView;
    }

    public ImageDetailFragment() {
    }

    public static ImageDetailFragment newInstance(String imageData) {
        return newInstance(imageData, null);
    }

    /**
     * A null imagePath makes loadImage fall back to imageData.
     */
    public static ImageDetailFragment newInstance(String imageData, String imagePath) {
        return newInstance(imageData, imagePath, false);
    }

    public static ImageDetailFragment newInstance(String imageData, String imagePath, boolean closeHidden) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_DATA, imageData);
        args.putString(IMAGE_PATH, imagePath);
        args.putBoolean(CLOSE_HIDDEN, closeHidden);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the fields stay null and false, so loadImage shows nothing and the
            // close button stays visible.
            imageData = getArguments().getString(IMAGE_DATA, null);
            imagePath = getArguments().getString(IMAGE_PATH, null);
            closeHidden = getArguments().getBoolean(CLOSE_HIDDEN, false);
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        imgView = (ImageView) v.findViewById(R.id.imgView);
        videoView = (E510VideoView) v.findViewById(R.id.videoView);

        RelativeLayout btnClose = (RelativeLayout) v.findViewById(R.id.btn_close);
        // When hidden, no click listener is attached to the button.
        if (closeHidden) {
            btnClose.setVisibility(View.GONE);
        } else {
            ImageView imgViewClose = (ImageView) v.findViewById(R.id.imgClose);
            Drawable wrappedDrawable = imgViewClose.getDrawable();
            // Tints the close icon white.
            DrawableCompat.setTint(wrappedDrawable, Utils.getColor(getContext(), android.R.color.white));

            btnClose.setOnClickListener(this);
        }


        // Must run after imgView and videoView are looked up, because loadImage uses both.
        loadImage();
        return v;
    }

    @Override
    public void onClick(View v) {
        // The id check ensures that only the close button closes the fragment.
        if (v != null && v.getId() == R.id.btn_close) {
            closeThis();
        }
    }

    /**
     * Only calls super, so the behaviour is BaseFragment's host back press.
     */
    @Override
    public void closeThis() {
        super.closeThis();
    }

    private void loadImage() {
        if (imagePath != null) {
            // Example: "clip.mp4" plays as video, while "clip.MP4" fails the case-sensitive suffix
            // test and takes the bitmap path.
            if (imagePath.endsWith(".mp4")) {
                imgView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURL(imagePath);
                videoView.requestFocus();
                videoView.play();
            } else {
                videoView.setVisibility(View.GONE);
                imgView.setVisibility(View.VISIBLE);

                File f = new File(imagePath);
                // A missing file leaves the image view visible but empty; a file that cannot be
                // decoded gives a null bitmap, which clears the view.
                if (f.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    imgView.setImageBitmap(bitmap);
                }
            }
        } else if (imageData != null) {
            try {
                // Flag 0 is Base64.DEFAULT; invalid Base64 throws and is caught below, bytes that
                // are not an image give a null bitmap that is ignored, and view visibility is left
                // as the layout sets it.
                byte[] decodedBytes = Base64.decode(imageData, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, e.getMessage());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean removeAnimated() {
        return false;
    }
}
