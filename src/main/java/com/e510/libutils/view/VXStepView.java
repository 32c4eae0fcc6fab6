/*
 * Shows a horizontal row of numbered step circles joined by lines, styling each one as current,
 * done or still ahead. Styling comes from XML attributes read in init. When numberSteps is above
 * zero the row is built at once; otherwise a caller builds it later with initWithTotalSteps.
 * setStep restyles every circle in listSteps, which the build fills in display order, and nextStep
 * and previousStep move the zero-based current index by one, ignoring moves past either end.
 */
package com.e510.libutils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.libutils.R;
import com.e510.libutils.utils.Utils;

import java.util.ArrayList;

public class VXStepView extends RelativeLayout {
    private static final String TAG = "VXStepView";
    private Context context;
    /**
     * Null until initWithTotalSteps runs; inflating with attachToRoot true returns this view
     * itself, which then holds the container layout.
     */
    private ViewGroup view;

    /**
     * Index i holds the view for step number i + 1.
     */
    private ArrayList<View> listSteps;

    private int numberSteps;
    private int backgroundColor;
    private int lineColor;
    private int currentStep;
    private float stepSize;
    private float stepTextSize;
    private int stepCurrentTextColor;
    private int stepTextColor;

    private Drawable stepBackgroundCurrent;
    private Drawable stepBackgroundOld;
    private Drawable stepBackground;

    public VXStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public VXStepView(Context context) {
        super(context);
        init(context, null, R.styleable.VXStepView_numberSteps);
    }

    public VXStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, R.styleable.VXStepView_numberSteps);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;
        this.currentStep = 0;

        this.stepBackgroundCurrent = null;
        this.stepBackgroundOld = null;
        this.stepBackground = null;

        listSteps = new ArrayList<>();

        // defStyle is not passed on, so values come only from attrs or the fallbacks below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VXStepView, 0, 0);
        try {
            numberSteps = typedArray.getInt(R.styleable.VXStepView_numberSteps, 0);
            backgroundColor = typedArray.getColor(R.styleable.VXStepView_backgroundColor, Utils.getColor(context, android.R.color.white));
            lineColor = typedArray.getColor(R.styleable.VXStepView_lineColor, Utils.getColor(context, R.color.grayColor));
            // Zero stands for unset here; the build checks for it and then keeps the sizes from
            // the step layout.
            stepSize = typedArray.getDimensionPixelSize(R.styleable.VXStepView_stepSize, 0);
            stepTextSize = typedArray.getDimensionPixelSize(R.styleable.VXStepView_stepTextSize, 0);
            stepCurrentTextColor = typedArray.getColor(R.styleable.VXStepView_stepCurrentTextColor, Utils.getColor(context, android.R.color.white));
            stepTextColor = typedArray.getColor(R.styleable.VXStepView_stepTextColor, Utils.getColor(context, android.R.color.white));

            stepBackgroundCurrent = typedArray.getDrawable(R.styleable.VXStepView_stepBackgroundCurrent);
            stepBackgroundOld = typedArray.getDrawable(R.styleable.VXStepView_stepBackgroundOld);
            stepBackground = typedArray.getDrawable(R.styleable.VXStepView_stepBackground);
        } finally {
            typedArray.recycle();
        }

        // With no count in XML nothing is inflated, so the row stays empty until
        // initWithTotalSteps is called.
        if(numberSteps > 0)
        {
            initWithTotalSteps(numberSteps);
        }
    }

    /**
     * listSteps is never cleared, so each call inflates another container and adds numberSteps
     * more entries.
     */
    public void initWithTotalSteps(int numberSteps)
    {
        this.numberSteps = numberSteps;

        LayoutInflater inflater = LayoutInflater.from(context);

        this.view = (ViewGroup)inflater.inflate(R.layout.vxstepview, this, true);
        // Must follow the inflation, because the color is applied to a container found inside
        // view.
        changeBackgroundColor(backgroundColor);

        LinearLayout layoutContent = ((LinearLayout) this.view.findViewById(R.id.layoutStepViewContent));

        for(int i = 0; i < this.numberSteps; i++)
        {
            boolean isFirstStep = (i == 0);
            boolean isLastStep = (i == this.numberSteps - 1);

            // Not attached here; it is added to layoutContent at position i below.
            View layoutStep = inflater.inflate(R.layout.vxstepview_step, this, false);

            View lineLeft = layoutStep.findViewById(R.id.step_left_line);
            View lineRight = layoutStep.findViewById(R.id.step_right_line);

            TextView textViewStep = layoutStep.findViewById(R.id.step_title);

            lineLeft.setBackgroundColor(lineColor);
            lineRight.setBackgroundColor(lineColor);

            // For example, a stepSize of 48 px makes the step circle 48 by 48 px.
            if(stepSize != 0)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textViewStep.getLayoutParams();
                params.width = (int)stepSize;
                params.height = (int)stepSize;
                textViewStep.setLayoutParams(params);
            }

            if(stepTextSize != 0)
            {
                // Pixel units, because the attribute was read as a pixel size; the default sp unit
                // would scale it a second time.
                textViewStep.setTextSize(TypedValue.COMPLEX_UNIT_PX, stepTextSize);
            }

            // Lines are hidden at the row's outer ends. With 3 steps, step 1 shows only its right
            // line, step 2 shows both and step 3 only its left; a single step shows none.
            if(this.numberSteps == 1)
            {
                lineLeft.setVisibility(GONE);
                lineRight.setVisibility(GONE);
            }
            else if(isFirstStep)
            {
                lineLeft.setVisibility(GONE);
                lineRight.setVisibility(VISIBLE);
            }
            else if(isLastStep)
            {
                lineLeft.setVisibility(VISIBLE);
                lineRight.setVisibility(GONE);
            }
            else
            {
                lineLeft.setVisibility(VISIBLE);
                lineRight.setVisibility(VISIBLE);
            }

            listSteps.add(layoutStep);
            layoutContent.addView(layoutStep, i);
        }

        // currentStep is 0 on a first build, so step 1 is styled as current.
        setStep(currentStep);
    }

    public int getCurrentStep()
    {
        return currentStep;
    }

    public int getTotalSteps()
    {
        return numberSteps;
    }

    // Returns the requested step, even when it was out of range and not applied
    private int setStep(int step)
    {
        // An index out of range, or any index while the row is empty, leaves currentStep and every
        // style unchanged.
        if(step >= 0 && step < listSteps.size())
        {
            currentStep = step;

            for(int i = 0; i < listSteps.size(); i++)
            {
                // Labels are one-based: index 0 shows "1".
                int stepNumber = (i + 1);

                View layoutStep = listSteps.get(i);
                TextView textViewStep = layoutStep.findViewById(R.id.step_title);

                if(currentStep == i)
                {
                    if(stepBackgroundCurrent != null)
                    {
                        textViewStep.setBackground(stepBackgroundCurrent);
                    }
                    else
                    {
                        textViewStep.setBackgroundResource(R.drawable.circle_image_accent);
                    }

                    textViewStep.setText(stepNumber + "");
                    textViewStep.setTextColor(stepCurrentTextColor);
                }
                else if(i < currentStep)
                {
                    if(stepBackgroundOld != null) {
                        // The check drawable's shape layer is made fully transparent and its
                        // drawable layer is replaced by stepBackgroundOld, so done steps show only
                        // the custom image.
                        LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.circle_image_check);
                        GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.check_shape);
                        shape.setAlpha(0);
                        layerDrawable.setDrawableByLayerId(R.id.check_drawable, stepBackgroundOld);

                        textViewStep.setBackground(layerDrawable);
                    }
                    else
                    {
                        textViewStep.setBackgroundResource(R.drawable.circle_image_check);
                    }

                    // Done steps show no number, and their text color is not touched.
                    textViewStep.setText("");
                }
                else
                {
                    if(stepBackground != null) {
                        textViewStep.setBackground(stepBackground);
                    }
                    else
                    {
                        textViewStep.setBackgroundResource(R.drawable.circle_image_gray);
                    }
                    textViewStep.setText(stepNumber + "");
                    textViewStep.setTextColor(stepTextColor);
                }
            }
        }

        return step;
    }

    public int nextStep()
    {
        // With 3 steps at index 2 this returns 3 while currentStep stays 2, so callers compare the
        // result with getTotalSteps to detect the end.
        return setStep(currentStep + 1);
    }

    public int previousStep()
    {
        // At index 0 this returns -1 and nothing changes.
        return setStep(currentStep - 1);
    }

    /**
     * Has effect only after initWithTotalSteps; before that, the lookup on the null view throws
     * and the exception is only logged. The backgroundColor field is not updated here, so a later
     * rebuild applies the XML color again.
     */
    public void changeBackgroundColor(int color) {
        try {
            RelativeLayout container = view.findViewById(R.id.layoutStepView);
            container.setBackgroundColor(color);
        } catch (Exception ele) {
            Log.e(TAG, ele.getMessage());
        }
    }
}
