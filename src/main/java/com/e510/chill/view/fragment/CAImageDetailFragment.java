/*
 * Shows one image full screen in the image view that ImageDetailFragment provides. newInstance
 * stores the URL in the arguments, onCreate reads it back into a field, and onViewCreated loads it
 * through ImageUtils. With no URL, the view is left empty.
 */
package com.e510.chill.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.fragment.ImageDetailFragment;

public class CAImageDetailFragment extends ImageDetailFragment {

    private static final String IMAGE_URL = "image_url";
    private String imageUrl;

    public static CAImageDetailFragment newInstance(String imgUrl) {
        final CAImageDetailFragment fragment = new CAImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_URL, imgUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public CAImageDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the URL from the arguments rather than from a constructor lets it survive the
        // framework recreating the fragment.
        if (getArguments() != null) {
            imageUrl = getArguments().getString(IMAGE_URL, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (imageUrl != null)
            ImageUtils.loadImg(getActivity(), getImgView(), imageUrl);

    }


}
