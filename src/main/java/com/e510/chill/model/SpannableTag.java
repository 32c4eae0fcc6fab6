package com.e510.chill.model;

/**
 * A clicked word of a TagSpannableTextView: the tag tells its kind (TagSpannableTextView.URL for a
 * link, otherwise a search tag) and text is the word itself.
 */
public class SpannableTag {

    private String tag;
    private String text;

    public SpannableTag(String tag, String text) {
        this.tag = tag;
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }
}
