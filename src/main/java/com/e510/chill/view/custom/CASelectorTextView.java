/*
 * One selectable tag label for a ChillsTags. setFeature sets its text and starting selection, a
 * touch on the label toggles the selection, and paintView picks the background from the enabled,
 * selected and clickable flags. A tag whose isActivoSiempre is true cannot be deselected by touch
 * or by setSelected unless ignoreFieldActivoSiempre has been called. setFeature must run before
 * any touch or setSelected call, because both read chillsTag.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;

/**
 * Clase CASelectorTextView
 *
 * @category View
 * @package com.e510.chill.view.custom
 */
public class CASelectorTextView extends RelativeLayout {
    private TextView txtSelector;
    /**
     * Backs isSelected and setSelected here in place of the framework's selected state.
     */
    private boolean selected;
    private boolean enabled = true;
    /**
     * Read only by paintView: when false, an enabled tag shows the selected background whatever
     * its selection.
     */
    private boolean clickable = true;
    /**
     * Once set, selection toggles and setSelected ignore isActivoSiempre.
     */
    private boolean ignoreFieldActivoSiempre = false;
    private ChillsTags chillsTag;

    public CASelectorTextView(Context context) {
        super(context);
        init();
    }

    public CASelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CASelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Metodo init
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ca_txt_selector, this, true);
        this.txtSelector = view.findViewById(R.id.txtSelector);
        this.txtSelector.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    if (isEnabled()) {
                        // With the flag set, a tap simply flips the state; otherwise an
                        // always-active tag stays true and any other tag flips, so selected true
                        // with isActivoSiempre true stays true.
                        selected = (ignoreFieldActivoSiempre ? !selected : (chillsTag.isActivoSiempre() || !selected));
                        paintView();
                    }
                }
                // Consuming the gesture from ACTION_DOWN on is what lets ACTION_UP reach this
                // listener.
                return true;
            }
        });

        // Set font
        FontUtils.setStandarTypeValueText(view, this.getContext());
    }

    /**
     * Metodo setFeature
     *
     * @param chillsTag
     */
    public void setFeature(ChillsTags chillsTag) {
        this.chillsTag = chillsTag;
        // A tag starts selected exactly when it is always active; this method does not repaint, so
        // the background changes on the next setEnabled, setSelected or tap.
        this.selected = chillsTag.isActivoSiempre();
        this.txtSelector.setText(chillsTag.descrip);
    }

    @Override
    public boolean isEnabled() {
        // Backed only by this field, and the touch listener reads it to decide whether taps count.
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.paintView();
    }

    @Override
    public void setSelected(boolean selected) {
        // Unless the flag is set, the stored value is selected OR isActivoSiempre, so
        // setSelected(false) on an always-active tag still leaves it true.
        if (!ignoreFieldActivoSiempre) {
            if (this.chillsTag.isActivoSiempre() || selected)
                selected = true;
            else
                selected = false;
        }
        this.selected = selected;
        this.paintView();
    }

    /**
     * Metodo isSelected
     *
     * @return boolean
     */
    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Metodo getText
     *
     * @return String
     */
    public String getText() {
        return this.txtSelector.getText().toString();
    }

    /**
     * Metodo getChillsTag
     *
     * @return ChillsTags
     */
    public ChillsTags getChillsTag() {
        return this.chillsTag;
    }

    /**
     * Metodo paintView
     */
    private void paintView() {
        // Disabled takes priority over everything; otherwise selected and non-clickable tags share
        // the selected look, and the rest look unselected.
        if (this.enabled) {
            if (this.selected || !this.clickable)
                this.txtSelector.setBackground(ImageUtils.getDrawable(getContext(),
                        R.drawable.ca_selector_textview_selected));
            else
                this.txtSelector.setBackground(ImageUtils.getDrawable(getContext(),
                        R.drawable.ca_selector_textview_unselected));
        } else {
            this.txtSelector.setBackground(ImageUtils.getDrawable(getContext(),
                    R.drawable.ca_selector_textview_disabled));
        }
    }

    /**
     * Metodo noClickableTag
     */
    public void noClickableTag() {
        this.clickable = false;
        this.paintView();
    }

    /**
     * Metodo ignoreFieldActivoSiempre
     */
    public void ignoreFieldActivoSiempre() {
        this.ignoreFieldActivoSiempre = true;
        this.paintView();
    }
}
