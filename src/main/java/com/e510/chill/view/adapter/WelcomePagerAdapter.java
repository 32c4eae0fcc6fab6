package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.utils.ImageUtils;

/**
 * Builds the four welcome slides of a ViewPager from one shared layout and sets each slide's
 * image, colors and texts by position. instantiateItem inflates a slide, adds it to the container
 * and returns the View as the page key; isViewFromObject matches on that identity and destroyItem
 * removes the same View. Only the last slide shows its action button. The click listener is
 * attached when a slide is made, so setOnClickListener must be called before the pager builds its
 * pages for them to get it.
 */
public class WelcomePagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private View.OnClickListener onClickListener;

    // layout ids
    private int[] layouts;

    public WelcomePagerAdapter(Context ctx) {
        this.ctx = ctx;

        createLayoutFiles();
    }

    private void createLayoutFiles() {
        layouts = new int[]{R.layout.welcome_slide, R.layout.welcome_slide, R.layout.welcome_slide, R.layout.welcome_slide};
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflater is fetched again on every call; the field keeps only the last one and is
        // not read anywhere else.
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // below, as PagerAdapter requires.
        View view = layoutInflater.inflate(layouts[position], container, false);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        FontUtils.setStandarTypeValueText(title, ctx, "VAGRounded-Bold.otf");
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        FontUtils.setStandarTypeValueText(subtitle, ctx, "VAGRounded-Light.otf");
        LinearLayout backgroundTexts = (LinearLayout) view.findViewById(R.id.backgroundTexts);
        Button btnAction = (Button) view.findViewById(R.id.btnAction);
        FontUtils.setStandarTypeValueText(btnAction, ctx, "VAGRounded-Light.otf");

        // Positions 0 and 1 use a gradient image background with colorPrimary behind the texts; 2
        // and 3 use black for both. A position past 3 would keep the layout's defaults, but
        // getCount limits positions to 0 through 3.
        if(position == 0) {
            image.setImageDrawable(ImageUtils.getDrawable(ctx,R.drawable.welcome_image_one));
            image.setBackground(ImageUtils.getDrawable(ctx, R.drawable.background_gradient_welcome));
            backgroundTexts.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));

            title.setText(view.getResources().getString(R.string.welcome_title_one));
            subtitle.setText(view.getResources().getString(R.string.welcome_subtitle_one));

            btnAction.setVisibility(View.GONE);
        }else if(position == 1) {
            image.setImageDrawable(ImageUtils.getDrawable(ctx,R.drawable.welcome_image_two));
            image.setBackground(ImageUtils.getDrawable(ctx, R.drawable.background_gradient_welcome));
            backgroundTexts.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));

            title.setText(view.getResources().getString(R.string.welcome_title_two));
            subtitle.setText(view.getResources().getString(R.string.welcome_subtitle_two));

            btnAction.setVisibility(View.GONE);
        }else if(position == 2) {
            image.setImageDrawable(ImageUtils.getDrawable(ctx,R.drawable.welcome_image_three));
            image.setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            backgroundTexts.setBackgroundColor(ctx.getResources().getColor(android.R.color.black));

            title.setText(view.getResources().getString(R.string.welcome_title_three));
            subtitle.setText(view.getResources().getString(R.string.welcome_subtitle_three));

            btnAction.setVisibility(View.GONE);
        }else if(position == 3) {
            image.setImageDrawable(ImageUtils.getDrawable(ctx,R.drawable.welcome_image_four));
            image.setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            backgroundTexts.setBackgroundColor(ctx.getResources().getColor(android.R.color.black));

            title.setText(view.getResources().getString(R.string.welcome_title_four));
            subtitle.setText(view.getResources().getString(R.string.welcome_subtitle_four));

            // The fourth slide, position 3, is the only one whose action button is visible.
            btnAction.setVisibility(View.VISIBLE);
        }

        // The listener in the field right now is attached; if it is still null the button does
        // nothing, and slides already built keep whatever listener they got.
        btnAction.setOnClickListener(onClickListener);

        // Adding the view to the container is needed for the page to appear; destroyItem undoes
        // this.
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        // Returns 4, the number of entries in layouts.
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own View, since instantiateItem returns the inflated view
        // itself.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * Affects only slides built after this call, because instantiateItem reads the field once per
     * slide.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
