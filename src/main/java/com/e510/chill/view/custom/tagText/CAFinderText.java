/*
 * Compound text field that inflates the finder layout into itself and passes its edit field,
 * suggestion list, list container and character counter to a FinderText, which does all tagging
 * and painting. Every constructor runs init, so the child views and the FinderText exist before
 * any setter is called. setText writes the raw text first, then rebuilds the selected tags from it
 * and repaints. That order matters because both later steps read the text back from the edit
 * field.
 */
package com.e510.chill.view.custom.tagText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;

public class CAFinderText  extends RelativeLayout {

    public EditText edtFinder;
    private RecyclerView recyclerView;
    private RelativeLayout parentRecyclerView;
    private TextView totalCharacters;
    private FinderText finderText;
    public CAFinderText(Context context) {
        super(context);
        init(context);
    }

    public CAFinderText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CAFinderText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CAFinderText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so the child views become children of this layout and the
     * lookups below find them. The FinderText is created last because its constructor reaches
     * those views through the getters.
     */
    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_finder_text, this, true);
        edtFinder = view.findViewById(R.id.edt_finder);
        recyclerView = view.findViewById(R.id.list_found_elements);
        parentRecyclerView = view.findViewById(R.id.parent_recycler_view);
        totalCharacters = view.findViewById(R.id.total_characters);
        finderText = new FinderText(context,this);
    }

    public EditText getEdtFinder() {
        return edtFinder;
    }

    public FinderText getFinderText() {
        return finderText;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RelativeLayout getParentRecyclerView() {
        return parentRecyclerView;
    }

    public TextView getTotalCharacters() {
        return totalCharacters;
    }

    public void setTextHint(String text) {
        edtFinder.setHint(text);
    }

    public void setText(String text) {
        edtFinder.setText(text);
        finderText.initSelectedItemsWhensetText();
        finderText.paintToSetText();
    }

    public String getText() {
        return edtFinder.getText().toString();
    }
}
