/*
 * Builds the banner view in code and adds it to the activity window's decor view, pinned to the
 * top over the content. Both public entry points turn their colours into colour values and then go
 * through show, which closes any current banner before building the new one. The singleton keeps
 * the shown view and its listener in banner and bannerListener. The delayed auto-close and the tap
 * handler compare banner with the view they were made for, so a replaced banner's timer never
 * closes a newer one.
 */
package com.e510.libutils.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.Utils;

/**
 * In-app notification banner shown over the top of the current activity. One banner at a time:
 * a new one replaces the one shown. A tap calls onBannerClicked and closes it; every close
 * calls onBannerClosed once.
 */
public class VXBannerManager {

    public interface VXBannerListener {
        void onBannerClicked();

        void onBannerClosed();
    }

    /**
     * Milliseconds a banner with autoClose stays before the posted runnable closes it: 4000 is
     * four seconds.
     */
    private static final long AUTO_CLOSE_MS = 4000;
    /**
     * Already a colour value, unlike the colour resource ids the long overload takes.
     */
    private static final int DEFAULT_BACKGROUND = Color.rgb(50, 50, 50);
    private static VXBannerManager instance;

    /**
     * The attached banner view, or null when none is shown.
     */
    private View banner;
    private VXBannerListener bannerListener;

    /**
     * Lazily created and synchronized, so every caller shares one banner state.
     */
    public static synchronized VXBannerManager getInstance() {
        if (instance == null) {
            instance = new VXBannerManager();
        }
        return instance;
    }

    /**
     * Dark banner with white text that closes by itself after a few seconds. Returns the banner's
     * image view, for the caller to load an icon or avatar into.
     */
    public ImageView showNotification(Activity activity, String title, String message, VXBannerListener listener) {
        // Passes colour values straight to show, skipping resource lookup, with autoClose on.
        return show(activity, title, message, DEFAULT_BACKGROUND, Color.WHITE, Color.WHITE, true, listener);
    }

    /**
     * The colours are colour resources; with autoClose false the banner stays until tapped.
     */
    public ImageView showNotification(Activity activity, String title, String message, int backgroundColor,
                                      int titleColor, int textColor, boolean autoClose, VXBannerListener listener) {
        // Each resource id is resolved with Utils.getColor before show uses it.
        return show(activity, title, message, Utils.getColor(activity, backgroundColor), Utils.getColor(activity, titleColor),
                Utils.getColor(activity, textColor), autoClose, listener);
    }

    private ImageView show(Activity activity, String title, String message, int backgroundColor, int titleColor,
                           int textColor, boolean autoClose, final VXBannerListener listener) {
        // Closing first removes the earlier banner and sends its listener onBannerClosed before
        // the new listener is stored.
        close();
        int padding = ScreenUtils.dpToPx(12);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(backgroundColor);
        // The top padding is doubled: with 12 dp the banner gets 24 dp above its content and 12 dp
        // on the other sides.
        layout.setPadding(padding, padding * 2, padding, padding);

        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageSize = ScreenUtils.dpToPx(40);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageParams.rightMargin = padding;
        layout.addView(image, imageParams);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(activity, title, titleColor, Typeface.BOLD));
        texts.addView(text(activity, message, textColor, Typeface.NORMAL));
        // Width 0 with weight 1 gives the text column all the width left after the 40 dp image and
        // its margin.
        layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Captures this layout so the click and timer callbacks can tell whether it is still the
        // current banner.
        final View shown = layout;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the tap still closes the banner.
                if (listener != null) {
                    listener.onBannerClicked();
                }
                if (banner == shown) {
                    close();
                }
            }
        });

        // The decor view is a FrameLayout, so Gravity.TOP in these params keeps the banner at the
        // top, over the whole content.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Stored only after the view is attached, so close() can find and remove it.
        banner = layout;
        bannerListener = listener;

        // Posted on the banner view itself; if a newer banner has replaced this one by then, the
        // check inside does nothing.
        if (autoClose) {
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (banner == shown) {
                        close();
                    }
                }
            }, AUTO_CLOSE_MS);
        }
        // Returned empty; the caller loads an image into it.
        return image;
    }

    private TextView text(Activity activity, String value, int color, int style) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(color);
        view.setTypeface(null, style);
        // Both lines use 14 sp, so only the bold or normal style tells the title from the message.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return view;
    }

    private void close() {
        // The state is copied and cleared before the listener runs. A listener that shows a new
        // banner from onBannerClosed therefore keeps it, and a second close finds nothing and
        // calls no listener.
        View shown = banner;
        VXBannerListener listener = bannerListener;
        banner = null;
        bannerListener = null;
        if (shown != null) {
            // A view with no ViewGroup parent is not removed, but the listener is still told.
            if (shown.getParent() instanceof ViewGroup) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
            if (listener != null) {
                listener.onBannerClosed();
            }
        }
    }
}
