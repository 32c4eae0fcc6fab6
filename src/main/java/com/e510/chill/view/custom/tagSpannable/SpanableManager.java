/*
 * Handles a tap on a tagged word: URL tags open the link through a view intent, and any other tag
 * runs the word as a search and hides the keyboard.
 */
package com.e510.chill.view.custom.tagSpannable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import com.e510.chill.ChillApplication;
import com.e510.chill.model.SpannableTag;
import com.e510.chill.utils.StringUtils;
import com.e510.libutils.fragment.BaseFragment;

public class SpanableManager {

    public static void doAction(BaseFragment fragment, SpannableTag spannableTag, SearchView searchView) {

        if (spannableTag.getTag().equals(TagSpannableTextView.URL)) {
            ChillApplication.INSTANCE.setNecessaryCleanInfo(false);
            String url = spannableTag.getText();
            // The word is normalised by checkAndReturnUrlFormat before Uri.parse.
            url = StringUtils.checkAndReturnUrlFormat(url);
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            if (searchView != null) {
                // Passing true submits the query at once; the fragment must be attached and have a
                // view, because the keyboard is hidden through its activity and window token.
                searchView.setQuery(spannableTag.getText(), true);
                searchView.setIconified(false);
            }
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
        }
    }
}
