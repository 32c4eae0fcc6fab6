package com.e510.libutils.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Typefaces from the app's assets.
 */
public class FontUtils {

    private static final String TAG = LogUtil.makeLogTag(FontUtils.class);
    private static final HashMap<String, Typeface> CACHE = new HashMap<>();

    /**
     * Sets the font file of the assets on view, or on every TextView (and Button) inside it.
     * A font that cannot be loaded is logged and the views keep their typeface.
     */
    public static void setTypeValueText(View view, String font, Context context) {
        Typeface typeface = getTypeface(font, context);
        if (typeface != null) {
            apply(view, typeface);
        }
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }

    private static synchronized Typeface getTypeface(String font, Context context) {
        if (!CACHE.containsKey(font)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), font);
            } catch (RuntimeException e) {
                LogUtil.logE(TAG, "font not found: " + font, e);
            }
            CACHE.put(font, typeface);
        }
        return CACHE.get(font);
    }
}
