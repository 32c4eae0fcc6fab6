/*
 * A tag picker that lays out one CASelectorTextView per ChillsTags in rows that wrap at the
 * parent's width. setItems clears and rebuilds the children and keeps them in txtViewList, keyed
 * by each tag's codigo. A one-shot global layout listener then places each child once its size is
 * known. The selection, enabling and query methods all walk that list, so they act on nothing
 * until setItems has run.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.e510.chill.R;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.utils.VXArrayList;

/**
 * Clase CASelectorFeatures
 *
 * @category View
 * @package com.e510.chill.view.custom
 */
public class CASelectorFeatures extends RelativeLayout {

    private RelativeLayout rlSelectorParent;
    /**
     * Holds the child selectors in insertion order, keyed by String.valueOf(codigo), so selectItem
     * can find one by code and the loops can read them by index.
     */
    private VXArrayList txtViewList;

    public CASelectorFeatures(Context context) {
        super(context);
        init();
    }

    public CASelectorFeatures(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CASelectorFeatures(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Metodo init
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ca_selector, this, true);
        this.rlSelectorParent = view.findViewById(R.id.rlSelectorParent);

        // Set font
        FontUtils.setStandarTypeValueText(view, this.getContext());

        this.txtViewList = new VXArrayList();
    }

    /**
     * Metodo setItems
     *
     * @param list
     */
    public void setItems(VXArrayList list) {
        // Clean
        this.rlSelectorParent.removeAllViews();
        // Cleared together with the views, so old tags are neither queried nor laid out again.
        this.txtViewList.clear();

        // Fill
        for (int i = 0; i < list.size(); i++) {
            // Every element must be a ChillsTags, or this cast fails.
            ChillsTags chillsTag = (ChillsTags) list.get(i);
            CASelectorTextView caSelectorTextView = new CASelectorTextView(this.getContext());
            caSelectorTextView.setFeature(chillsTag);
            txtViewList.addItem(String.valueOf(chillsTag.codigo), caSelectorTextView);
            // Added without a position; the layout listener below sets x and y once the tag has
            // been measured.
            rlSelectorParent.addView(caSelectorTextView);
        }

        // Begin process to organize the tags
        this.rlSelectorParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // width is the x where the next tag goes in the current row; height is the y of
                // the current row.
                int width = 0, height;

                // The first row starts at the parent's own y position, read relative to its
                // container.
                height = (int) rlSelectorParent.getY();
                int maxRightSize = rlSelectorParent.getWidth();
                for (int i = 0; i < txtViewList.size(); i++) {
                    CASelectorTextView caSelectorTextView = (CASelectorTextView) txtViewList.get(i);
                    // Wraps when the tag would overflow: with a width of 300, tags of 120, 120 and
                    // 100 go to x 0 and 120, and the third starts a new row at x 0.
                    if ((width + caSelectorTextView.getWidth()) > maxRightSize) {
                        width = 0;
                        height += caSelectorTextView.getHeight();

                        // Increment size of parent
                        ViewGroup.LayoutParams layoutParams = rlSelectorParent.getLayoutParams();
                        // Grows the parent down to the bottom of the new row, which is the row's
                        // top plus this tag's height.
                        layoutParams.height = (height + caSelectorTextView.getHeight());
                        rlSelectorParent.setLayoutParams(layoutParams);
                    }
                    caSelectorTextView.setX(width);
                    caSelectorTextView.setY(height);
                    width += caSelectorTextView.getWidth();
                }

                // Removing itself makes the placement run once per setItems call, even though the
                // setLayoutParams above starts another layout pass.
                rlSelectorParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Metodo selectedAll
     */
    public void selectedAll() {
        for (int i = 0; i < txtViewList.size(); i++) {
            CASelectorTextView caSelectorTextView = (CASelectorTextView) txtViewList.get(i);
            // Each selector's setSelected applies its own activoSiempre rule.
            caSelectorTextView.setSelected(true);
        }
    }

    /**
     * Metodo unselectedAll
     */
    public void unselectedAll() {
        for (int i = 0; i < txtViewList.size(); i++) {
            CASelectorTextView caSelectorTextView = (CASelectorTextView) txtViewList.get(i);
            // Always-active tags stay selected, because CASelectorTextView.setSelected forces them
            // to true unless ignoreFieldActivoSiempre was called on them.
            caSelectorTextView.setSelected(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag to each tag, and each tag repaints itself as disabled or by its
        // selection.
        for (int i = 0; i < txtViewList.size(); i++) {
            ((CASelectorTextView) txtViewList.get(i)).setEnabled(enabled);
        }
    }

    /**
     * Metodo getSelectedItems
     *
     * @return VXArrayList
     */
    public VXArrayList getSelectedItems() {
        // A new list on each call, holding the tags themselves keyed by codigo; it is empty when
        // nothing is selected or setItems has not run.
        VXArrayList list = new VXArrayList();
        for (int i = 0; i < txtViewList.size(); i++) {
            CASelectorTextView caSelectorTextView = (CASelectorTextView) txtViewList.get(i);
            if (caSelectorTextView.isSelected()) {
                ChillsTags chillsTag = caSelectorTextView.getChillsTag();
                list.addItem(String.valueOf(chillsTag.codigo), chillsTag);
            }
        }
        return list;
    }

    /**
     * Metodo getUnselectedItems
     *
     * @return VXArrayList
     */
    public VXArrayList getUnselectedItems() {
        VXArrayList list = new VXArrayList();
        for (int i = 0; i < txtViewList.size(); i++) {
            CASelectorTextView caSelectorTextView = (CASelectorTextView) txtViewList.get(i);
            if (!caSelectorTextView.isSelected()) {
                ChillsTags chillsTag = caSelectorTextView.getChillsTag();
                list.addItem(String.valueOf(chillsTag.codigo), chillsTag);
            }
        }
        return list;
    }

    /**
     * Metodo selectItem
     *
     * @param codigo
     */
    public void selectItem(int codigo) {
        // Looks the code up in its string form, matching the keys written in setItems.
        CASelectorTextView caSelectorTextView = (CASelectorTextView) this.txtViewList.get(String.valueOf(codigo));
        if (caSelectorTextView != null) {
            caSelectorTextView.setSelected(true);
        }
    }

    /**
     * Metodo noClickableTags
     */
    public void noClickableTags() {
        // Marks each tag as not clickable, which makes it paint with the selected background while
        // enabled.
        for (int i = 0; i < txtViewList.size(); i++) {
            ((CASelectorTextView) txtViewList.get(i)).noClickableTag();
        }
    }

    /**
     * Metodo ignoreFieldActivoSiempre
     */
    public void ignoreFieldActivoSiempre() {
        for (int i = 0; i < txtViewList.size(); i++) {
            ((CASelectorTextView) txtViewList.get(i)).ignoreFieldActivoSiempre();
        }
    }
}
