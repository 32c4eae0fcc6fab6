/*
 * Finds words containing @ or # in a text and wraps each in a red HTML font tag, and capitalises
 * the first letter of a string. getWordsWithSpecificCharacters splits the text on single spaces
 * and passes each matching word to deleteSpecificCharacters, which trims surrounding punctuation.
 * changeSpecificWordsColorToRed then builds one regex from those words and rewrites the text in a
 * single pass.
 */
package com.e510.chill.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils extends com.e510.libutils.utils.StringUtils {

    private final static String[] SPECIFIC_CHARACTERS_TO_DELETE = {",", ".", ":", ";", "'", "\""};
    private final static String SPACE = " ";
    private static final int FIRST_POSITION = 0;
    private static final int SECOND_POSITION = 1;

    /**
     * Wraps every word that contains "@" or "#" in a red font tag and returns the text as HTML
     * markup. The text must not be null, because contains() is called on it. Every occurrence
     * of the word is changed, not only the first.
     */
    public static String changeSpecificWordsColorToRed(String text) {
        String[] specificCharacters = {"@", "#"};

        ArrayList<String> wordsWithSpecificCharacters = getWordsWithSpecificCharacters(specificCharacters, text);
        if (wordsWithSpecificCharacters.size() > 0) {
            // Longest words go first because regex alternation takes the first alternative that
            // matches at a position: for "@ana and @anabel" the pattern \Q@anabel\E|\Q@ana\E wraps
            // @anabel whole, whereas "@ana" listed first would wrap only its first four
            // characters.
            Collections.sort(wordsWithSpecificCharacters, new Comparator<String>() {
                @Override
                public int compare(String first, String second) {
                    return second.length() - first.length();
                }
            });
            StringBuilder alternatives = new StringBuilder();
            for (String specificWord : wordsWithSpecificCharacters) {
                if (alternatives.length() > 0) {
                    alternatives.append("|");
                }
                // Pattern.quote makes characters such as . or $ inside a word match literally;
                // matching is not tied to word edges, so a listed word is also wrapped inside
                // longer text.
                alternatives.append(Pattern.quote(specificWord));
            }
            Matcher matcher = Pattern.compile(alternatives.toString()).matcher(text);
            StringBuffer result = new StringBuffer();
            // One left-to-right pass never rescans the inserted tags, so nothing is wrapped twice;
            // quoteReplacement stops a $ or \ in the word from being read as a group reference.
            while (matcher.find()) {
                String specialWord = "<font color='red'>" + matcher.group() + "</font>";
                matcher.appendReplacement(result, Matcher.quoteReplacement(specialWord));
            }
            matcher.appendTail(result);
            text = result.toString();
        }
        return text;
    }

    /**
     * Splits only on single spaces, so a tab or newline stays inside a word, and "hi\n@ana" is
     * collected whole. A word holding both @ and # is added twice, once per character; an empty
     * list comes back when neither occurs.
     */
    public static ArrayList<String> getWordsWithSpecificCharacters(String[] specificCharacters, String text) {
        ArrayList<String> specificWords = new ArrayList<>();
        for (String specificCharacter : specificCharacters) {
            if (text.contains(specificCharacter)) {
                String[] allWordsInText = text.split(SPACE);
                for (String wordInText : allWordsInText) {
                    if (wordInText.contains(specificCharacter)) {
                        String specificWord = deleteSpecificCharacters(wordInText);
                        specificWords.add(specificWord);
                    }
                }
            }
        }
        return specificWords;
    }

    // Strips at most one leading and one trailing punctuation character
    private static String deleteSpecificCharacters(String specificWord) {
        // Each list entry is tested in order against the current first and last character, so the
        // stripped end depends on list order: "@ana.," loses the comma on the first pass, and the
        // dot then stays because the trailing flag is already spent.
        String finalWord = specificWord;
        boolean deleteInitialSpecificCharacter = true;
        boolean deleteLastSpecificCharacter = true;
        for (String character : SPECIFIC_CHARACTERS_TO_DELETE) {
            if (deleteInitialSpecificCharacter && finalWord.length() > 0 && character.equals(Character.toString(finalWord.charAt(FIRST_POSITION)))) {
                finalWord = finalWord.substring(SECOND_POSITION);
                deleteInitialSpecificCharacter = false;
            }
            // The trailing strip needs more than two characters, so "#," stays as is while "@a,"
            // becomes "@a". As called here the word always keeps its @ or #, which is not in the
            // strip list, so the result is never empty.
            if (deleteLastSpecificCharacter && (finalWord.length() > 2) && character.equals(Character.toString(finalWord.charAt(finalWord.length() - SECOND_POSITION)))) {
                finalWord = finalWord.substring(FIRST_POSITION, finalWord.length() - SECOND_POSITION);
                deleteLastSpecificCharacter = false;
            }
        }
        return finalWord;
    }

    public static String upperCaseFirstLeeter(String chillCategory) {
        // Null and strings of length 0 or 1 come back unchanged, so "a" is not capitalised, while
        // "music" becomes "Music".
        if (chillCategory != null && chillCategory.length() > 1) {
            return chillCategory.substring(FIRST_POSITION, SECOND_POSITION).toUpperCase() + chillCategory.substring(SECOND_POSITION);
        }
        return chillCategory;
    }
}
