/*
 * Builds a bottom sheet whose content is a vertical LinearLayout holding one TextView row per
 * BottomSheetItem, taking each row's text, colour and optional icon from its item. Each row's
 * click handler keeps its own item and passes the tap to whichever
 * OnClickItemFromBottomSheetDialog is set when the tap happens, so setOnClickItem can be called
 * after construction. The font, when given, is applied to the whole list once all rows exist, and
 * then the list becomes the dialog's content.
 */
package com.e510.libutils.view.bottomsheetdialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e510.libutils.utils.FontUtils;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * A bottom sheet listing BottomSheetItems, one row each in the given font (an assets file). A
 * tap on a row calls the click listener with the row's view and item; the listener dismisses.
 */
public class MyBottomSheetDialog extends BottomSheetDialog {

    /**
     * Read when a row is tapped, not when the dialog is built; while it is null a tap does nothing
     * and the sheet stays open.
     */
    private OnClickItemFromBottomSheetDialog onClickItem;

    public MyBottomSheetDialog(Context context, ArrayList<BottomSheetItem> items, String font) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels is used as the padding on every side of a row and as the gap to its
        // icon; the list gets half of it above and below, 8 dp each after integer division.
        int padding = ScreenUtils.dpToPx(16);
        list.setPadding(0, padding / 2, 0, padding / 2);
        for (final BottomSheetItem item : items) {
            TextView row = new TextView(context);
            // The screens' listeners tell a sheet row's tap by this id.
            row.setId(com.e510.libutils.R.id.id_row_bottom_sheet);
            row.setText(item.getTitle());
            row.setTextColor(Utils.getColor(context, item.getColor()));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            // An icon of 0 means none, as the three-argument item constructor sets it, so no
            // drawable is looked up for that row.
            if (item.getIcon() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.getDrawable(context, item.getIcon()), null, null, null);
                row.setCompoundDrawablePadding(padding);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItem != null) {
                        onClickItem.onClick(v, item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Applied after the loop so every row is already inside the list; a null font leaves the
        // default typeface.
        if (font != null) {
            FontUtils.setTypeValueText(list, font, context);
        }
        setContentView(list);
    }

    public static MyBottomSheetDialog getInstance(Context context, ArrayList<BottomSheetItem> items, String font) {
        return new MyBottomSheetDialog(context, items, font);
    }

    public void setOnClickItem(OnClickItemFromBottomSheetDialog onClickItem) {
        this.onClickItem = onClickItem;
    }
}
