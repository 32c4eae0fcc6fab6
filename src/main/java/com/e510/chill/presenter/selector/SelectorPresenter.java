package com.e510.chill.presenter.selector;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.e510.chill.view.adapter.CAOptionSelectorRecycleAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.fragment.selector.SelectorFragment;

/**
 * Lists the selector's values. A tapped value goes to the fragment's OnClickItem, read at tap
 * time since the opener sets it after opening, and the selector closes.
 */
public class SelectorPresenter implements OnClickItem {

    private SelectorFragment selectorFragment;

    /**
     * The fragment's list must already be bound.
     */
    public SelectorPresenter(SelectorFragment selectorFragment) {
        this.selectorFragment = selectorFragment;
        init();
    }

    private void init() {
        selectorFragment.getRvOptionList().setLayoutManager(new LinearLayoutManager(selectorFragment.getContext()));
        CAOptionSelectorRecycleAdapter adapter = new CAOptionSelectorRecycleAdapter(selectorFragment.getValues());
        adapter.setOnClickItem(this);
        selectorFragment.getRvOptionList().setAdapter(adapter);
    }

    @Override
    public void onClick(View view, Object data) {
        OnClickItem onClickItem = selectorFragment.getOnClickItem();
        if (onClickItem != null) {
            onClickItem.onClick(view, data);
        }
        selectorFragment.closeThis();
    }
}
