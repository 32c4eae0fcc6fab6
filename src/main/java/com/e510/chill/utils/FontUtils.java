/*
 * Names four font files of one family and applies them to views through the inherited
 * setTypeValueText. The two-argument overload always uses FONT_LIGHT; the three-argument one takes
 * any font name.
 */
package com.e510.chill.utils;

import android.content.Context;
import android.view.View;

public class FontUtils extends com.e510.libutils.utils.FontUtils {

    public static final String FONT_LIGHT = "VAGRounded-Light.otf";

    public static final String FONT_BOLD = "VAGRounded-Bold.otf";

    public static final String FONT_THIN = "VAGRounded-Thin.otf";

    public static final String FONT_BLACK = "VAGRounded-Black.otf";

    public static void setStandarTypeValueText(View view, Context context) {
        setTypeValueText(view, FONT_LIGHT, context);
    }

    public static void setStandarTypeValueText(View view, Context context,  String font) {
        setTypeValueText(view, font, context);
    }
}
