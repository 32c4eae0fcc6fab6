package com.e510.libutils.view.bottomsheetdialog;

import android.view.View;

/**
 * A row of MyBottomSheetDialog was tapped; item is its BottomSheetItem.
 */
public interface OnClickItemFromBottomSheetDialog {
    void onClick(View view, Object item);
}
