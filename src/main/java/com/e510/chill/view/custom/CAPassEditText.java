/*
 * A text field paired with an icon: tapping the icon hands the field to
 * EditTextUtils.showOrHideKey. The view also exposes the field's text size, hint and current text.
 * init inflates the layout, applies the standard font and wires the icon listener. The public
 * methods check for a missing field, and getText returns an empty string in that case.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.e510.chill.R;
import com.e510.chill.utils.EditTextUtils;
import com.e510.chill.utils.FontUtils;

/**
 * Clase CAPassEditText
 *
 * @category View
 * @package com.e510.chill.view.custom
 */
public class CAPassEditText extends RelativeLayout {

    private EditText edtText;
    private RelativeLayout rlIcon;

    public CAPassEditText(Context context) {
        super(context);
        init();
    }

    public CAPassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CAPassEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Metodo init
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ca_key_edittext, this, true);
        this.edtText = view.findViewById(R.id.edit_text);
        this.rlIcon = view.findViewById(R.id.icon);

        // Set font
        FontUtils.setStandarTypeValueText(view, this.getContext());

        this.initOnClickIcon();
    }

    /**
     * Metodo initOnClickIcon
     */
    public void initOnClickIcon() {
        // Skips the wiring when the layout has no view with the icon id.
        if (this.rlIcon != null) {
            this.rlIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditTextUtils.showOrHideKey(edtText);
                }
            });
        }
    }

    /**
     * Metodo setTextSize
     *
     * @param idDimensionResource
     */
    public void setTextSize(int idDimensionResource) {
        // getDimension gives pixels and the one-argument setTextSize reads scaled pixels, so the
        // pixel value is divided by density first; at density 2, a 32px dimension becomes size 16.
        if (this.edtText != null) {
            this.edtText.setTextSize(getResources()
                    .getDimension(idDimensionResource) / getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Metodo setHint
     *
     * @param text
     */
    public void setHint(String text) {
        if (this.edtText != null) {
            this.edtText.setHint(text);
        }
    }

    /**
     * Metodo getText
     *
     * @return String
     */
    public String getText() {
        if (this.edtText != null) {
            return this.edtText.getText().toString();
        }
        // Returned when the field is absent, so callers never get null.
        return "";
    }

}
