/*
 * Collapsible bottom card. It inflates its layout into itself and hides the urban tribe section
 * when ChillApplication.isSwingerApp() is true. After the first layout pass it parks the card
 * mostly below its bottom edge. Each tap on the card flips the expanded flag, swaps the arrow icon
 * and animates the bottom margin between the collapsed and expanded values measured in that pass.
 * Callers fill the chat button, last-connection text and affiliate row through the public setters.
 */
package com.e510.chill.view.custom.chillers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.ScreenUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BottomLayoutAppearChillers extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout bottomLayout;
    private TextView textAppearLastConnection;
    private FloatingActionButton bottomFloatingActionButtonAppearChat;
    private ImageView arrowImg;
    private RelativeLayout affiliateCodeRelativeView;
    private TextView affiliateCodeTextView;
    private Button affiliateButton;

    /**
     * Bottom margins in pixels, set by the one-shot global layout listener; both stay 0 until that
     * pass runs, so a tap before it animates nothing.
     */
    private int cardCollapsedBottomMargin;
    private int cardExpandedBottomMargin;
    /**
     * Target state of the card: onClick flips it before the animation starts, so
     * startCardAnimation reads it as the direction to move toward.
     */
    private boolean expanded;

    public BottomLayoutAppearChillers(Context context) {
        super(context);
        init(context);
    }

    public BottomLayoutAppearChillers(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomLayoutAppearChillers(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mIFragView = mInflater.inflate(R.layout.bottom_layout_appear, this, true);

        if (ChillApplication.isSwingerApp()){
            mIFragView.findViewById(R.id.urban_tribe_layout).setVisibility(GONE);
        }

        bottomLayout = mIFragView.findViewById(R.id.bottom_layout_appear_parent_layout);
        arrowImg = mIFragView.findViewById(R.id.arrow_img);
        bottomFloatingActionButtonAppearChat = mIFragView.findViewById(R.id.bottom_layout_appear_chat);
        textAppearLastConnection = mIFragView.findViewById(R.id.bottom_layout_appear_last_connection);

        affiliateCodeRelativeView = mIFragView.findViewById(R.id.affiliateCodeRelativeView);
        affiliateCodeTextView = mIFragView.findViewById(R.id.affiliateCodeTextView);
        affiliateButton = mIFragView.findViewById(R.id.affiliateButton);

        FontUtils.setStandarTypeValueText(mIFragView, context);

        expanded = false;

        // The margins depend on the card's measured height, which is only known after layout, so
        // they are computed in a global layout callback.
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // A negative margin pushes the card down by its full height, leaving only the
                // start dimension visible; e.g. a 400 px card with a 60 px dimension gives -400 +
                // 60 = -340.
                cardCollapsedBottomMargin = - bottomLayout.getMeasuredHeight() + Math.round(getResources().getDimension(R.dimen.bottom_layout_appear_chillers_card_start_margin_bottom));
                cardExpandedBottomMargin = Math.round(getResources().getDimension(R.dimen.activity_vertical_margin));

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                // This reduces to cardCollapsedBottomMargin, so the card first appears collapsed;
                // it is the animation formula toward collapsed taken at interpolated time 1.
                params.bottomMargin = cardExpandedBottomMargin + (int) ((float) (cardCollapsedBottomMargin - cardExpandedBottomMargin));
                bottomLayout.setLayoutParams(params);

                // Removed after the first pass so that later layouts, including the one
                // setLayoutParams just requested, do not recompute the margins and snap the card
                // back to collapsed.
                bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        bottomLayout.setOnClickListener(this);
    }

    private void startCardAnimation() {

        Animation m = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Runs once per frame: each call rewrites the bottom margin and requests a new
                // layout, which moves the card.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();

                // expanded already holds the new state, so true means moving from collapsed to
                // expanded; e.g. from -340 to 16 at interpolated time 0.5 the margin is -340 + 356
                // * 0.5 = -162.
                if (expanded){
                    params.bottomMargin = cardCollapsedBottomMargin + (int) ((float) ((cardExpandedBottomMargin - cardCollapsedBottomMargin) * interpolatedTime));
                }
                else{
                    params.bottomMargin = cardExpandedBottomMargin + (int) ((float) ((cardCollapsedBottomMargin - cardExpandedBottomMargin) * interpolatedTime));
                }
                bottomLayout.setLayoutParams(params);
            }
        };

        // Decelerating over 300 ms, so the card moves fast at first and eases into its final
        // margin.
        m.setInterpolator(new DecelerateInterpolator());
        m.setDuration(300);
        bottomLayout.startAnimation(m);
    }

    public void hideButtonChat(){
        bottomFloatingActionButtonAppearChat.setVisibility(GONE);
    }

    public void hideLastConnection(){
        textAppearLastConnection.setVisibility(GONE);
    }

    public void setLastConnectionText(String text){
        textAppearLastConnection.setText(text);
    }

    /**
     * Makes the affiliate row visible, shows the code and attaches the caller's listener to the
     * affiliate button; a later call replaces the previous listener.
     */
    public void setAffiliate(String affiliateCode, OnClickListener onClickListener) {
        affiliateCodeRelativeView.setVisibility(View.VISIBLE);
        affiliateCodeTextView.setText(affiliateCode);
        affiliateButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {

        // init registers only the card itself with this listener, so any other id falls through
        // without action.
        switch (v.getId()) {
            case R.id.bottom_layout_appear_parent_layout:

                // The flag is flipped before the animation, which uses the new value to pick the
                // direction; the down arrow signals that another tap collapses the card.
                expanded = !expanded;

                if (expanded){
                    arrowImg.setImageDrawable(ImageUtils.getDrawable(getContext(), R.drawable.ic_expand_down));
                }
                else{
                    arrowImg.setImageDrawable(ImageUtils.getDrawable(getContext(), R.drawable.ic_expand_up));
                }

                startCardAnimation();
                break;
        }
    }

}
