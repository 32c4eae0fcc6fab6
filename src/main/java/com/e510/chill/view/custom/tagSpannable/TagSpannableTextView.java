/*
 * Colours and links the words of a text. setText splits the text on spaces and asks getTag for
 * each word's first-character tag or URL. Words that match a plain tag, a tag's word list or a URL
 * become red clickable spans, and everything else is black. Tags live in two registries: tags
 * holds prefixes that any word may follow, and listOfTag holds prefixes limited to a list of
 * words, so both must be filled before setText. Taps go to onClickItem with a SpannableTag of the
 * tag and the word.
 */
package com.e510.chill.view.custom.tagSpannable;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.model.SpannableTag;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.StringUtils;
import com.e510.chill.utils.Utils;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

public class TagSpannableTextView extends RelativeLayout {

    /**
     * Tag value given to URL words; SpanableManager checks it to open the link instead of
     * searching.
     */
    public static final String URL = "URL";

    private TextView txtTagTextView;
    private VXArrayList tags;
    private VXArrayList listOfTag;
    private Context context;
    private static final String LINE_BREAK = "\n";

    private OnClickItem onClickItem;

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public TagSpannableTextView(Context context) {
        super(context);
        init(context);
    }

    public TagSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagSpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mVIew = mInflater.inflate(R.layout.custom_tag_spannable_text_view, this, true);
        txtTagTextView = mVIew.findViewById(R.id.tag_text_view);

        this.context = context;
        listOfTag = new VXArrayList();
        tags = new VXArrayList();

    }

    public void addTag(String tag) {
        tags.addItem(tag, tag);
    }

    public void addTagWithList(String tag, ArrayList list) {
        listOfTag.addItem(tag, list);
    }

    /**
     * Returns URL for a URL, otherwise the registered tag equal to the word's first character, or
     * null; the loop does not break, so with duplicates the last match wins, and tags longer than
     * one character or one-character words never match.
     */
    private String getTag(String word) {
        String result = null;

        VXArrayList allTags = new VXArrayList();
        Object[] tagsList = listOfTag.getKeys().toArray();

        for (int i = 0; i < tags.size(); i++) {
            allTags.add(tags.get(i));
        }

        for (int i = 0; i < tagsList.length; i++) {
            allTags.add(tagsList[i]);
        }

        if (StringUtils.isValidURL(word)) {
            result = URL;
        } else if (word.length() > 1) {
            for (String tag : (Iterable<String>) allTags) {
                if (word.substring(0, 1).equals(tag)) {
                    result = tag;
                }
            }
        }
        return result;
    }

    private boolean isValidListWord(String tag, String word) {

        ArrayList<String> tagsList = (ArrayList<String>) listOfTag.get(tag);

        if (tag != null) {
            String wordToEvaluated = word.replace(tag, "");

            if (tagsList != null) {
                for (String object : tagsList) {
                    if (wordToEvaluated.length() > 0) {
                        if (wordToEvaluated.toUpperCase().equals(object.toUpperCase())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null tag never equals an entry, so untagged words return false here.
     */
    private boolean isDefaultTags(String tag) {
        for (String tags : (Iterable<String>) tags) {
            if (tags.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private SpannableString getSpannableText(String text) {

        // Line breaks are padded with separators so that each becomes its own word; the offsets
        // below still refer to the unpadded text, and their +1 per word assumes a one-character
        // separator.
        String[] words = text.replace(LINE_BREAK, Constants.SPACE+LINE_BREAK+Constants.SPACE).split(Constants.SPACE);
        SpannableString spannableText = new SpannableString(text);

        // Start of the current word in the original, unpadded text.
        int initPoint = 0;
        for (String word : words) {
            boolean isBreakLine = false;
            String tag = getTag(word);

            if (isDefaultTags(tag) || isValidListWord(tag, word) || StringUtils.isValidURL(word)) {
                spannableText.setSpan(getClickableSpan(new SpannableTag(tag, word)), initPoint, initPoint + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableText.setSpan(new ForegroundColorSpan(Utils.getColor(context, R.color.colorPrimaryRed)), initPoint, initPoint + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (word.equals("\n")) {
                    isBreakLine = true;
                }
                // A line-break word sits one position left of initPoint, because its leading pad
                // does not exist in the original text, so its span is shifted back by one.
                spannableText.setSpan(new ForegroundColorSpan(Utils.getColor(context, R.color.black)), (isBreakLine?initPoint-1:initPoint), initPoint + word.length() - (isBreakLine?1:0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Normal words advance by their length plus one separator, while a line break advances
            // by zero, cancelling its two pads; e.g. ab\ncd gives words ab, \n and cd with spans
            // 0..2, 2..3 and 3..5.
            initPoint = initPoint - (isBreakLine?1:0) + word.length() + 1 - (isBreakLine?1:0);
        }
        return spannableText;
    }

    private ClickableSpan getClickableSpan(final SpannableTag spannableTag) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (onClickItem != null) {
                    onClickItem.onClick(view, spannableTag);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
    }

    public void setText(String text) {
        txtTagTextView.setText(getSpannableText(text));
        // LinkMovementMethod is what lets taps reach the ClickableSpans; the highlight colour
        // tints a word while it is pressed.
        txtTagTextView.setMovementMethod(LinkMovementMethod.getInstance());
        txtTagTextView.setHighlightColor(Utils.getColor(context, R.color.colorPrimaryRed));
    }

    public void centerAligment() {
        txtTagTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
    }
}
