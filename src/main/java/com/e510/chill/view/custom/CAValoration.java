/*
 * A five-star rating control: tapping a star sets the value from 1 to 5, repaints the stars, then
 * notifies a CAValorationClickListener if one is set. setValorationValue is the single path that
 * stores the value and repaints, used both by taps and by callers. paintStarts empties all five
 * stars first and then fills them from the left up to the value. While the control is disabled,
 * taps change nothing and the listener is not called.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;

/**
 * Clase CAValoration
 *
 * @category View
 * @package com.e510.chill.view.custom
 */
public class CAValoration extends RelativeLayout implements View.OnClickListener {

    /**
     * Ordered left to right; the id of each star decides which value a tap on it sets.
     */
    private ImageView firstStart, secondStart, thirdStart, fourthStart, fithStart;
    /**
     * Starts at 0, with no star filled; the stars are not repainted until the first
     * setValorationValue.
     */
    private int valorationValue;
    /**
     * Backs isEnabled and setEnabled; onClick is the only method that reads it.
     */
    private boolean enabled = true;

    private CAValorationClickListener caValorationClickListener;

    public CAValoration(Context context) {
        super(context);
        init();
    }

    public CAValoration(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CAValoration(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Metodo init
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ca_valoration, this, true);
        this.firstStart = view.findViewById(R.id.first_star);
        this.secondStart = view.findViewById(R.id.second_star);
        this.thirdStart = view.findViewById(R.id.third_star);
        this.fourthStart = view.findViewById(R.id.fourth_star);
        this.fithStart = view.findViewById(R.id.fifth_star);

        // Set font
        FontUtils.setStandarTypeValueText(view, this.getContext());

        this.firstStart.setOnClickListener(this);
        this.secondStart.setOnClickListener(this);
        this.thirdStart.setOnClickListener(this);
        this.fourthStart.setOnClickListener(this);
        this.fithStart.setOnClickListener(this);
    }

    /**
     * Metodo paintStarts
     */
    private void paintStarts() {

        // Loaded once and shared by every star filled below.
        Drawable drawable = ImageUtils.getDrawable(this.getContext(), R.drawable.ic_star_full);

        // Resetting first is what lets a lower value clear stars: going from 4 to 2 leaves stars
        // three and four empty.
        this.resetStarts();

        // Each star fills once the value reaches its position, so 0 or less leaves all five empty.
        if (this.valorationValue >= 1) this.firstStart.setImageDrawable(drawable);
        if (this.valorationValue >= 2) this.secondStart.setImageDrawable(drawable);
        if (this.valorationValue >= 3) this.thirdStart.setImageDrawable(drawable);
        if (this.valorationValue >= 4) this.fourthStart.setImageDrawable(drawable);
        if (this.valorationValue == 5) this.fithStart.setImageDrawable(drawable);
    }

    /**
     * Metodo isEnabled
     *
     * @return boolean
     */
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only stored; setValorationValue still repaints while disabled, and only taps are
        // blocked.
        this.enabled = enabled;
    }

    /**
     * Metodo setCaValorationClickListener
     *
     * @param caValorationClickListener
     */
    public void setCaValorationClickListener(CAValorationClickListener caValorationClickListener) {
        this.caValorationClickListener = caValorationClickListener;
    }

    /**
     * Metodo resetStarts
     */
    private void resetStarts() {

        Drawable drawable = ImageUtils.getDrawable(this.getContext(), R.drawable.ic_star_empty);

        this.firstStart.setImageDrawable(drawable);
        this.secondStart.setImageDrawable(drawable);
        this.thirdStart.setImageDrawable(drawable);
        this.fourthStart.setImageDrawable(drawable);
        this.fithStart.setImageDrawable(drawable);
    }

    /**
     * Metodo getValorationValue
     *
     * @return int
     */
    public int getValorationValue() {
        return valorationValue;
    }

    /**
     * Metodo setValorationValue
     *
     * @param valorationValue
     */
    public void setValorationValue(int valorationValue) {
        this.valorationValue = valorationValue;
        this.paintStarts();
    }

    @Override
    public void onClick(View view) {
        // The id picks which star was tapped, since the same listener serves all five.
        int id = view.getId();

        if (isEnabled()) {
            if (id == R.id.first_star)
                this.setValorationValue(1);
            else if (id == R.id.second_star)
                this.setValorationValue(2);
            else if (id == R.id.third_star)
                this.setValorationValue(3);
            else if (id == R.id.fourth_star)
                this.setValorationValue(4);
            else if (id == R.id.fifth_star)
                this.setValorationValue(5);
            // Runs after the new value is painted, so getValorationValue already returns the
            // tapped value inside the callback.
            if (this.caValorationClickListener != null) this.caValorationClickListener.onClickValoration();
        }
    }
}
