/*
 * Sets up the welcome screen by binding the register and entry buttons, the info text and a
 * background image view, then varies the screen by the flavour flags of ChillApplication. The
 * swinger flavour downloads a splash bitmap sized to the display and shows it as the background.
 * The chill flavour overlays a tutorial fragment until the stored state marks the welcome as done.
 * Fonts, the presenter and, on newer Android versions, a location permission check run after the
 * views are bound.
 */
package com.e510.chill.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.presenter.WelcomePresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.fragment.welcometutorial.WelcomeTutorialFragment;

import java.util.Calendar;

/**
 * The getters expose the register and entry views to other code, and they return null until
 * onCreate has bound them.
 */
public class WelcomeActivity extends CABaseActivity {

    private Button registerButton;

    public Button getRegisterButton() {
        return registerButton;
    }

    public TextView getEntryButton() {
        return entryButton;
    }

    private TextView entryButton;
    private TextView txtInfoText;

    private ImageView backgroundImageView;

    private WelcomePresenter welcomePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise each lookup
        // returns null.
        setContentView(R.layout.welcome_activity);
        registerButton = findViewById(R.id.welcome_register_button);
        entryButton = findViewById(R.id.welcome_entry_button);
        txtInfoText = findViewById(R.id.welcome_info_text);
        backgroundImageView = findViewById(R.id.backgroundImageView);
        // Only the button background changes for this flavour; its text and handlers stay as laid
        // out.
        if (ChillApplication.isCoronaParty()) {
            registerButton.setBackground(ImageUtils.getDrawable(this, R.drawable.rounded_blue_welcome_buttons));
        }
        if (ChillApplication.isSwingerApp()) {
            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int week = cal.get(Calendar.WEEK_OF_YEAR);
            // Cache key changes once per week so the splash is refreshed weekly
            int weekNumForPrefName = (week * 100) + year;
            // The full display size is passed as the target size, so the splash is requested to
            // cover the whole screen, for example 1080 by 1920 pixels on such a display.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            String image = CAStorage.getSplash();
            // With no splash name stored, a default file name under the same splash base URL is
            // used.
            if (image == null) {
                image = "background.png";
            }
            // The signature is the week-based key computed above; for example, week 7 gives 700
            // plus the year. While the key is unchanged Glide reuses its cached bitmap, and a new
            // week forces a fresh download even when the file name stays the same.
            Glide.with(this).load(Constants.getInstance().API_AWS_URL_SPLASH + image)
                    .asBitmap()
                    .signature(new StringSignature(String.valueOf(weekNumForPrefName)))
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The bitmap is wrapped with the context's resources so the drawable
                            // takes the display density into account.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable((WelcomeActivity.this.getBaseContext()).getResources(),
                                    resource);
                            backgroundImageView.setImageDrawable(bitmapDrawable);
                        }
                    });
        }

        // Standard fonts go on the toolbar and the whole content tree first, and then the three
        // headline views get the bold rounded font, which replaces the standard one on them.
        FontUtils.setStandarTypeValueText(getToolbar(), getBaseContext());
        FontUtils.setStandarTypeValueText(findViewById(android.R.id.content), getApplicationContext());
        FontUtils.setTypeValueText(entryButton, "VAGRounded-Bold.otf", getBaseContext());
        FontUtils.setTypeValueText(registerButton, "VAGRounded-Bold.otf", getBaseContext());
        FontUtils.setTypeValueText(txtInfoText, "VAGRounded-Bold.otf", getBaseContext());

        welcomePresenter = new WelcomePresenter(this);

        // Runtime location permissions exist only from Android 6.0 (API 23), so older versions
        // skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { checkLocationPermission(false); }

        // The tutorial shows only when the stored flag is the literal string "false"; any other
        // stored value skips it.
        if (ChillApplication.isChillApp() && CAStorage.getWelcomeDone().equals("false")) {
            showInitialFragment(WelcomeTutorialFragment.newInstance(true), R.id.fragment_container);
        }

    }
}
