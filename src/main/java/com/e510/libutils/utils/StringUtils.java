package com.e510.libutils.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import java.text.Normalizer;
import java.util.regex.Matcher;

/**
 * Form checks and text helpers.
 */
public class StringUtils {

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmptyField(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean hasSpace(String text) {
        return text != null && text.contains(" ");
    }

    /**
     * True when the password is shorter than min characters (null counts as shorter).
     */
    public static boolean passDoesntHaveMinChar(String pass, int min) {
        return pass == null || pass.length() < min;
    }

    public static boolean stringEqualToString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Drops the diacritics: "José" becomes "Jose". Null stays null.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Adds "http://" to a URL without a scheme, so a browser or WebView can open it.
     */
    public static String checkAndReturnUrlFormat(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        String lower = trimmed.toLowerCase();
        if (lower.startsWith(HTTP) || lower.startsWith(HTTPS)) {
            return trimmed;
        }
        return HTTP + trimmed;
    }

    public static boolean isValidURL(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The text in colorText (a colour resource), each URL in colorUrl and clickable: a tap calls
     * listener.onClick with the URL. The TextView needs LinkMovementMethod for the taps.
     */
    public static SpannableString getSpannableText(Context context, String text, final OnClickURLItem listener, int colorText, int colorUrl) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        spannable.setSpan(new ForegroundColorSpan(Utils.getColor(context, colorText)), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final int urlColor = Utils.getColor(context, colorUrl);
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(urlColor);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
