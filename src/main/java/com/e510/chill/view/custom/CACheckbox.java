/*
 * A custom checkbox built from an inflated layout: touching the inner layout flips a boolean and
 * shows or hides the check image to match, and isChecked reports that boolean. The state starts
 * false, and the image keeps whatever visibility the layout gives it until the first tap.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.e510.chill.R;

/**
 * Clase CACheckbox
 *
 * @category View
 * @package com.e510.chill.view.custom
 */
public class CACheckbox extends RelativeLayout {

    /**
     * Changed only by the touch listener in init, so the checkbox starts unchecked.
     */
    private boolean checkState;
    private ImageView imgCheck;
    private RelativeLayout checkLayout;

    public CACheckbox(Context context) {
        super(context);
        init(context);
    }

    public CACheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CACheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Metodo init
     *
     * @param context
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this layout itself, so the lookups below
        // search the inflated children.
        View view = layoutInflater.inflate(R.layout.ca_checkbox, this, true);
        this.checkLayout = view.findViewById(R.id.btn_check_layout);
        this.imgCheck = view.findViewById(R.id.img_check);
        this.checkLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Acting only on ACTION_UP toggles once per tap; DOWN and MOVE events are consumed
                // without effect.
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    checkState = !checkState;
                    if (checkState)
                        imgCheck.setVisibility(VISIBLE);
                    else
                        imgCheck.setVisibility(INVISIBLE);
                }
                // Returning true claims the gesture from ACTION_DOWN on, which is what lets the
                // later ACTION_UP reach this listener.
                return true;
            }
        });
    }

    /**
     * Metodo isChecked
     *
     * @return boolean
     */
    public boolean isChecked() {
        return this.checkState;
    }

}
