package com.e510.libutils.fragment.listener;

import android.os.Parcelable;

/**
 * Callback from a child fragment to its host. Parcelable, so it can travel in the fragment's
 * arguments.
 */
public interface BaseFragmentListener extends Parcelable {
    void onActionPressed(int action);

    void onPerformBackPressed();

    void updateToolbar();
}
