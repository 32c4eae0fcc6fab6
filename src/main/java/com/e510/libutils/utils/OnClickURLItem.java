package com.e510.libutils.utils;

/**
 * Tap on a URL of a text made by StringUtils.getSpannableText.
 */
public interface OnClickURLItem {
    void onClick(String url);
}
