/*
 * Drives tagging for a CAFinderText: it watches the edit field, lists matching names when the word
 * at the cursor contains the tag prefix, and recolours tagged words by rebuilding the text as
 * HTML. The text watcher is the main path. beforeTextChanged records the word under the cursor and
 * its occurrence number. onTextChanged then drops a selection the edit broke, positions and sizes
 * the suggestion list, repaints and refreshes the counter. Repainting calls setText on the same
 * field, so isBlockPaint is raised first and the watcher skips the change that follows.
 * selectedItems is shared between suggestion picks, edits and paintItems.
 */
package com.e510.chill.view.custom.tagText;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.Constants;

import java.util.ArrayList;

public class FinderText {
    private static final String HTML_LINE_BREAK = "<br>";
    private static final String PAD_TAG = "#";
    private static final String HEXADECIMAL_START_CHARACTER  = "#";
    private static final String LINE_BREAK = "\n" ;
    private static final String AT_TAG = "@";
    private static final String SPACE = " ";
    /**
     * Names offered as suggestions. setTagWithArray replaces the list, and init fills it with the
     * stored follower nicks and the @ prefix.
     */
    private ArrayList<String> originalList ;
    /**
     * Tagged words to colour, each stored with its prefix. Duplicates are kept, and
     * removeItemFromSelectList tells them apart by occurrence count.
     */
    private ArrayList<String> selectedItems ;
    private FinderTextRecyclerViewAdapter mAdapter;
    private String tag;
    /**
     * Kept as a string because it is only ever shown in the counter text.
     */
    private String MAX_DESCRIPTION_CHARACTERS = "400";
    /**
     * Raised just before each repaint so the watcher ignores the change setText produces; the
     * watcher's else branch lowers it again.
     */
    private boolean isBlockPaint;
    private String hexadecimalColor = "#ba1c1c";
    private CAFinderText customFinderText;
    private Context context;

    /**
     * Written in beforeTextChanged and read in onTextChanged: the word at the cursor before the
     * edit, and how many times it occurs from the text start to that word's end.
     */
    private String lastWord;
    private int positionLastWordOfTheRepeated;


    public FinderText (Context context, CAFinderText customFinderText) {
        this.customFinderText = customFinderText;
        this.context = context;
        init();
    }

    /**
     * Refreshes the counter right away as current length over the new maximum, the same format
     * onTextChanged writes after every edit.
     */
    public void setMaxChars(int maxChars) {
        MAX_DESCRIPTION_CHARACTERS = maxChars + "";

        final int length = customFinderText.getEdtFinder().getText().length();
        customFinderText.getTotalCharacters().setText(length + Constants.SPACE + "/" +  Constants.SPACE + MAX_DESCRIPTION_CHARACTERS);
    }

    /**
     * Adds the leading # when it is missing, so 'ba1c1c' and '#ba1c1c' both store '#ba1c1c'. The
     * value goes straight into the font color attribute of the painted HTML.
     */
    public FinderText withMarkColor (String hexadecimalColor){
        this.hexadecimalColor = !hexadecimalColor.contains(HEXADECIMAL_START_CHARACTER) ? HEXADECIMAL_START_CHARACTER + hexadecimalColor : hexadecimalColor  ;
        return this;
    }


    public void setTagWithArray(ArrayList<String> originalArrayList  , String nickPrefix) {
        originalList = originalArrayList;
        tag = nickPrefix;
    }


    private int getPositionLastWordOfTheRepeated(String wordWhichIntendToDelete){
        int indexCursor = customFinderText.getEdtFinder().getSelectionStart();

        String text = customFinderText.getEdtFinder().getText().toString();
        text = text.replace(LINE_BREAK, SPACE);
        String portion = text.substring(0, getEndWordPosition(indexCursor, text));
        String[] tokens = portion.split(Constants.SPACE);

        int countRepeats = 0;
        for (String word : tokens) {
            if (wordWhichIntendToDelete.equals(word)) countRepeats++;
        }

       return countRepeats;
   }

    private void removeItemFromSelectList(String wordWhichIntendToDelete, int positionOfTheDeletedWord , boolean isAdd){
        if (wordWhichIntendToDelete.length() > 0 && wordWhichIntendToDelete.substring(0, 1).toString().equals(tag)) {
            int position = 0;
            int counter = 0;
            for (int index = 0; index < selectedItems.size(); index++) {
                if (selectedItems.get(index).equals(wordWhichIntendToDelete)) {
                    counter++;
                    position = index;
                }
                if (counter == positionOfTheDeletedWord)
                    break;
            }

            if (counter == positionOfTheDeletedWord) {
                selectedItems.remove(position);
                paintItems();
            }
        }
    }
    /**
     * The adapter must exist before the watcher can call setList. The list and prefix must be set
     * before typing reaches getSimilarItems or haveLastWordTheTag.
     */
    private void init() {
        initRecyclerView();
        selectedItems = new ArrayList<>();

        setTagWithArray(CAStorage.getFollowersNick(), AT_TAG);


        customFinderText.getEdtFinder().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit is applied, so the word and its occurrence number describe
                // the old text.
                lastWord = getWordByCursorPosition();
                positionLastWordOfTheRepeated =  getPositionLastWordOfTheRepeated(lastWord);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isBlockPaint) {
                    int	indexCursor = customFinderText.getEdtFinder().getSelectionStart();
                    String word = getWordByCursorPosition();
                    boolean isTagWord = false;
                    // Suggestions show when the word contains the prefix anywhere and the cursor
                    // is not at the start. The list's top margin follows the computed cursor y but
                    // is capped at the field height plus its top margin.
                    if (haveLastWordTheTag(word) && indexCursor != 0) {
                        // The prefix is stripped before matching, so '@an' searches for 'an'.
                        ArrayList<String> search = getSimilarItems(word.replace(tag, ""));
                        mAdapter.setList(search);

                        float	y = getYCursorPosition();
                        float	maxY = customFinderText.getEdtFinder().getHeight() + getEditTextMarginTop();
                        if (y < maxY)
                            setListMarginTop((int) y);
                         else
                            setListMarginTop((int) maxY);
                        setListHeightDependsOfNumItemsInList(search.size());
                        isTagWord = true;
                    } else {
                        // No tag word at the cursor: empty the list and collapse its container to
                        // zero height.
                        clearAdapterItems();
                        setListMarginTop(0);
                        setListHeightDependsOfNumItemsInList(0);
                    }

                    // If the text grew and the old word became a longer word containing it, the
                    // old tag is treated as edited and removed from the selection. Any shrink
                    // removes it as well, and equal-length replacements leave the selection alone.
                    if (count > before) {
                        if (lastWord != null && word.length() > lastWord.length() && word.contains(lastWord))
                            removeItemFromSelectList(lastWord, positionLastWordOfTheRepeated,false);
                    }
                    else if (count < before)
                          removeItemFromSelectList(lastWord, positionLastWordOfTheRepeated,true);


                    // Words with # or @ that are not being completed are repainted so the colours
                    // match the current selection.
                    if (word.length() > 0 && (word.contains(PAD_TAG) || word.contains(AT_TAG)) && !isTagWord)
                        paintItems();

                    final int length = customFinderText.getEdtFinder().getText().length();
                    customFinderText.getTotalCharacters().setText(length + Constants.SPACE + "/" +  Constants.SPACE + MAX_DESCRIPTION_CHARACTERS);

                } else {
                    // skip the change caused by repainting the text
                    isBlockPaint = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores the picked name with the prefix added, matching how ReplaceTextByCursorPosition
     * writes it into the text.
     */
    private void addItemThatNoContainTag(String itemTag) {
        selectedItems.add(tag + itemTag);
    }


    /**
     * Adds each word longer than one character that starts with @. Line breaks are padded with
     * spaces first so a word at a line start splits cleanly. It appends to the existing list, so
     * running it twice on the same text adds each tag twice.
     */
    public void initSelectedItemsWhensetText() {
        String[] wordsList = customFinderText.getEdtFinder().getText().toString().replace(LINE_BREAK, SPACE + LINE_BREAK + SPACE).split(SPACE);

        for (String word : wordsList) {
            if (word.length() > 1) {
                if (word.substring(0, 1).equals(AT_TAG))
                    selectedItems.add(word);
            }
        }
    }


    /**
     * On a pick, the name is recorded, the word at the cursor is replaced with prefix plus name,
     * the cursor is moved to that word's end, the text is repainted and the list is emptied. The
     * cursor index is read before setText because setText resets the selection.
     */
    private void initRecyclerView() {
        mAdapter = new FinderTextRecyclerViewAdapter(new ArrayList<>(), new OnClickFindItem() {
            @Override
            public void OnClick(String itemTag) {

                int indexCursor = customFinderText.getEdtFinder().getSelectionStart();
                addItemThatNoContainTag(itemTag);
                String textReplaced = ReplaceTextByCursorPosition(itemTag);
                customFinderText.getEdtFinder().setText(textReplaced);
                // Searching the new text from the old cursor index finds the first space or line
                // break at or after it. For a name without spaces, that is the end of the inserted
                // name.
                int indexCursorReplaced = getEndWordPosition(indexCursor, textReplaced);
                customFinderText.getEdtFinder().setSelection(indexCursorReplaced);
                paintItems();
                clearAdapterItems();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        customFinderText.getRecyclerView().setLayoutManager(mLayoutManager);
        customFinderText.getRecyclerView().setAdapter(mAdapter);
    }



    private String getFormatedText(ArrayList<String> listItemsValid, boolean removeAtTag) {
        String[] totalList = customFinderText.getEdtFinder().getText().toString().replace(LINE_BREAK, SPACE + LINE_BREAK + SPACE).split(SPACE);

        String textFormated = "";

        for (String word : totalList) {
            if (word.length()>1) {
                if ((removeAtTag ? !listItemsValid.contains(word.replace(tag, "")) : !listItemsValid.contains(word)) && !word.substring(0, 1).equals(PAD_TAG)) {
                    textFormated += SPACE + TextUtils.htmlEncode(word);
                }
                else {
                    if (word.contains(LINE_BREAK)) {
                        textFormated += " " + "<font color=" + hexadecimalColor + ">" + TextUtils.htmlEncode(word.replace(LINE_BREAK,"")) + "</font>" + LINE_BREAK;
                    } else {
                        textFormated +=  " " + "<font color=" + hexadecimalColor + ">" + TextUtils.htmlEncode(word) + "</font>";
                    }
                }
            }
            else
                textFormated += SPACE + TextUtils.htmlEncode(word);
        }
        return textFormated;
    }

    /**
     * Turns spaces outside angle brackets into &nbsp; so Html.fromHtml keeps runs of spaces
     * instead of collapsing them. Spaces inside tags such as '<font color=...>' stay literal so
     * the markup still parses, and index 0 is never converted.
     */
    private static String encodeSpaces(String html) {
        StringBuilder out = new StringBuilder();
        boolean inTag = false;
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            if (c == '<') inTag = true;
            else if (c == '>') inTag = false;
            out.append(c == ' ' && !inTag && i > 0 ? "&nbsp;" : String.valueOf(c));
        }
        return out.toString();
    }

    /**
     * Collapses each padded break back to one newline, turns newlines into <br> and parses the
     * HTML. It then turns every non-breaking space back into a plain space, so the field holds
     * ordinary text with colour spans.
     */
    private void setFormatedText(String textFormated) {
        textFormated = textFormated.replace(SPACE + LINE_BREAK + SPACE, LINE_BREAK).replace(LINE_BREAK, HTML_LINE_BREAK);
        SpannableStringBuilder spanned = new SpannableStringBuilder(Html.fromHtml(encodeSpaces(textFormated)));
        for (int i = 0; i < spanned.length(); i++) {
            if (spanned.charAt(i) == '\u00A0') spanned.replace(i, i + 1, SPACE);
        }
        customFinderText.getEdtFinder().setText(spanned, TextView.BufferType.SPANNABLE);
    }

    /**
     * Used after setText: colours words found in the full suggestion list rather than the
     * selection, and leaves the cursor where setText put it.
     */
    public void paintToSetText() {
        String textFormated = getFormatedText(originalList, true);
        isBlockPaint = true;
        setFormatedText(textFormated);
    }

    /**
     * Colours selected words and # words, then restores the earlier cursor index when it still
     * fits within the new text.
     */
    public void paintItems() {
        String textFormated = getFormatedText(selectedItems, false);
        int	indexCursor = customFinderText.getEdtFinder().getSelectionStart();

        isBlockPaint = true;
        setFormatedText(textFormated);

        if (indexCursor != -1 && indexCursor <= customFinderText.getEdtFinder().getText().length())
            customFinderText.getEdtFinder().setSelection(indexCursor);
    }


    private boolean isCharacterOutOfWord(String character) {
        return (SPACE.equals(character) || LINE_BREAK.equals(character));
    }

    private int getStartWordPosition(int indexCursor, String text) {
        int startWordPosition = 0;

        for (int item = indexCursor; item > 0; item--) {
            if (isCharacterOutOfWord(text.substring(item - 1, item).toString())) {
                startWordPosition = item;
                break;
            }
        }
       return startWordPosition;
    }

    private int getEndWordPosition(int indexCursor, String text) {
        int endWordPosition = text.length();

        for (int item = indexCursor; item < text.length(); item++) {
            if (isCharacterOutOfWord(text.substring(item, item + 1).toString())) {
                endWordPosition = item;
                break;
            }
        }

        return endWordPosition;
    }

    /**
     * Returns an empty string when the cursor sits between two separators.
     */
    private String getWordByCursorPosition() {
        int indexCursor = customFinderText.getEdtFinder().getSelectionStart();
        String text = customFinderText.getEdtFinder().getText().toString();

        int indexStartWord = getStartWordPosition(indexCursor, text);
        int indexEndWord = getEndWordPosition(indexCursor, text	);

        return text.substring(indexStartWord, indexEndWord);
    }

   /**
    * Replaces the whole word at the cursor, including any text after the cursor, with the prefix
    * plus the chosen name.
    */
   private String ReplaceTextByCursorPosition(String textToReplace) {
        int indexCursor = customFinderText.getEdtFinder().getSelectionStart();
        String text = customFinderText.getEdtFinder().getText().toString();

        int indexStartWord = getStartWordPosition(indexCursor, text);
        int indexEndWord = getEndWordPosition(indexCursor, text);

        return text.substring(0, indexStartWord) + tag + textToReplace + text.substring(indexEndWord);
   }


    /**
     * Collects words starting with #, counting line breaks as spaces, and removes every prefix
     * occurrence from them. With @ as the prefix, '#a@b' becomes '#ab'.
     */
    public ArrayList<String> getPadTagList() {
        ArrayList<String> padTagList = new ArrayList<>();
        int	length = customFinderText.getEdtFinder().getText().length();

        if (length > 0) {
            String text = customFinderText.getEdtFinder().getText().toString();
            text = text.replace(LINE_BREAK, SPACE);
            String[] wordsList = text.split(SPACE);

            for (String word : wordsList) {
                if (word.length() > 0 && PAD_TAG.equals(word.substring(0, 1).toString())) {
                    word = word.replace(tag, "");
                    padTagList.add(word);
                }
            }
        }
        return	padTagList;
    }


    /**
     * Returns the live list, so callers see and affect the same entries the painter uses.
     */
    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    private void clearAdapterItems() {
        if (mAdapter != null)
            mAdapter.setList(new ArrayList<>());
    }

    /**
     * Checks containment, not a leading prefix, so 'me@x' also counts as a tag word.
     */
    private boolean haveLastWordTheTag(String word) {
        return (word != null && word.contains(tag));
    }

    /**
     * Case-insensitive substring match over the full list. An empty query matches every item, so
     * typing just the prefix lists all names.
     */
    private ArrayList<String> getSimilarItems(String word) {
        ArrayList<String> similarList = new ArrayList<>();
        for (String item : originalList) {
            if (item.toUpperCase().contains(word.toUpperCase()))
                similarList.add(item);
        }
        return similarList;
    }

    /**
     * Line ascent is negative, so baseline plus ascent gives the top of the cursor's line. The
     * widget margin, one text size, row padding and the list separator are added to that.
     */
    private float getYCursorPosition() {
        int	indexCursor = customFinderText.getEdtFinder().getSelectionStart();

        Layout textViewLayout = customFinderText.getEdtFinder().getLayout();
        int	cursorLine = textViewLayout.getLineForOffset(indexCursor);
        int	cursorBaseLine = textViewLayout.getLineBaseline(cursorLine);
        int	cursorTop = textViewLayout.getLineAscent(cursorLine);
        float	marginTopWidgetHeight = context.getResources().getDimension(R.dimen.activity_horizontal_margin_medium);
        float	textHeight = customFinderText.getEdtFinder().getTextSize();
        float	paddingItemsHeight = context.getResources().getDimension(R.dimen.custom_finder_list_rows_padding);
        float	separatorBetweenTextViewAndList = context.getResources().getDimension(R.dimen.custom_finder_text_separator_between_edit_text_and_list);

        return cursorBaseLine + cursorTop + marginTopWidgetHeight + textHeight + paddingItemsHeight + separatorBetweenTextViewAndList;
    }

    private void setListMarginTop(int y) {
        ViewGroup.MarginLayoutParams	layoutMarginParameters = (ViewGroup.MarginLayoutParams) customFinderText.getParentRecyclerView().getLayoutParams();
        layoutMarginParameters.topMargin = y;
        customFinderText.getParentRecyclerView().setLayoutParams(layoutMarginParameters);
    }

    /**
     * A row is the text size plus padding above and below, and the height is rows times item
     * count, capped at three rows. Example: text 40px and padding 10px give 60px rows, so 5 items
     * get 180px, 2 get 120px and 0 collapse the list.
     */
    private void setListHeightDependsOfNumItemsInList(int numItemsOfRecyclerView) {
        ViewGroup.MarginLayoutParams layoutMarginParameters = (ViewGroup.MarginLayoutParams) customFinderText.getParentRecyclerView().getLayoutParams();
        float textHeight = customFinderText.edtFinder.getTextSize();
        float paddingItemsHeight = context.getResources().getDimension(R.dimen.custom_finder_list_rows_padding);

        float maxRowsNumberToShowInListHeight = (textHeight + (paddingItemsHeight * 2)) * 3;
        float listHeight = (textHeight + (paddingItemsHeight * 2)) * numItemsOfRecyclerView;

        layoutMarginParameters.height = listHeight > maxRowsNumberToShowInListHeight ? (int)(maxRowsNumberToShowInListHeight) : (int) listHeight;
        customFinderText.getParentRecyclerView().setLayoutParams(layoutMarginParameters);
    }

    /**
     * Casts to MarginLayoutParams, so the edit field's parent must supply margin-capable layout
     * params.
     */
    private float getEditTextMarginTop() {
        ViewGroup.MarginLayoutParams	layoutMarginParameters = (ViewGroup.MarginLayoutParams) customFinderText.getEdtFinder().getLayoutParams();
        return layoutMarginParameters.topMargin;
    }

}
