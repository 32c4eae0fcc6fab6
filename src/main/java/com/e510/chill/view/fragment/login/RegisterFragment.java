/*
 * Shows the registration screen. onCreateView binds the email field, two CAPassEditText key
 * fields, three CACheckbox and label pairs and the entry button, applies fonts, and then creates a
 * RegisterPresenter. This class attaches no listener to the entry button or the checkboxes. Any
 * such wiring and all handling of results rest with the presenter, which receives this fragment.
 * onMessageEvent forwards every VXEventResponse to it unchanged. The back button defers to the
 * activity, and in the swinger variant a remote background is loaded with a cache signature that
 * changes each week.
 */
package com.e510.chill.view.fragment.login;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.presenter.login.RegisterPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.custom.CACheckbox;
import com.e510.chill.view.custom.CAPassEditText;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(RegisterFragment.class);

    private TextView txtPrivacyPolicy;
    /**
     * Each checkbox pairs with the label TextView declared just before it, and the getters expose
     * both, so code holding this fragment can read the checked state and the text.
     */
    private CACheckbox checkboxPrivacyPolicy;
    private TextView txtTermsConditions;
    private CACheckbox checkboxTermsAndConditions;
    private Button entry;
    private EditText email;
    /**
     * Both key fields are CAPassEditText rather than plain EditText and are bound to ids ending in
     * _layout.
     */
    private CAPassEditText key;
    private CAPassEditText repeteKey;
    private TextView txtIsAdult;
    private CACheckbox checkboxIsAdult;
    /**
     * Assigned in init during onCreateView; onMessageEvent uses it for every incoming event.
     */
    private RegisterPresenter registerPresenter;

    private Button backButton;
    private ImageView backgroundImageView;

    public TextView getTxtPrivacyPolicy() {
        return txtPrivacyPolicy;
    }

    public CACheckbox getCheckboxPrivacyPolicy() {
        return checkboxPrivacyPolicy;
    }

    public TextView getTxtTermsConditions() {
        return txtTermsConditions;
    }

    public CACheckbox getCheckboxTermsAndConditions() {
        return checkboxTermsAndConditions;
    }

    public Button getEntry() {
        return entry;
    }

    public EditText getEmail() {
        return email;
    }

    public CAPassEditText getKey() {
        return key;
    }

    public CAPassEditText getRepeteKey() {
        return repeteKey;
    }

    public TextView getTxtIsAdult() {
        return txtIsAdult;
    }

    public CACheckbox getCheckboxIsAdult() {
        return checkboxIsAdult;
    }

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    // ---------------------------------------------------------------------------
    // Construction

    public RegisterFragment() {
        // Required empty public constructor
    }

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        this.backButton = (Button) view.findViewById(R.id.back_button);

        this.email = (EditText) view.findViewById(R.id.email);
        // Each cast assumes fragment_register declares the id with a matching type, including the
        // custom CAPassEditText and CACheckbox views; a mismatch throws ClassCastException here.
        this.key = (CAPassEditText) view.findViewById(R.id.register_pass_layout);
        this.repeteKey = (CAPassEditText) view.findViewById(R.id.register_repeat_pass_layout);
        this.entry = (Button) view.findViewById(R.id.entry);
        this.txtTermsConditions = (TextView) view.findViewById(R.id.txt_terms_conditions);
        this.checkboxTermsAndConditions = (CACheckbox) view.findViewById(R.id.checkBox_terms);
        this.txtPrivacyPolicy = (TextView) view.findViewById(R.id.txt_privacity_policy);
        this.checkboxPrivacyPolicy = (CACheckbox) view.findViewById(R.id.checkBox_privacy_policy);
        this.txtIsAdult = (TextView) view.findViewById(R.id.txt_is_adult);
        this.checkboxIsAdult = (CACheckbox) view.findViewById(R.id.checkBox_is_adult);
        this.backgroundImageView = (ImageView) view.findViewById(R.id.backgroundImageView) ;

        FontUtils.setStandarTypeValueText(view, getContext());
        FontUtils.setTypeValueText(this.entry, "VAGRounded-Bold.otf", getContext());

        // Runs after all views are bound, so the presenter built with this fragment can already
        // reach them through the getters.
        init();


        // This is the only click listener set in this class, and it sends back taps to the
        // activity's back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if(ChillApplication.isSwingerApp()) {
            Calendar cal = Calendar.getInstance();
            int weekNumber = cal.get(Calendar.WEEK_OF_YEAR);
            int weekYear = cal.get(Calendar.YEAR);


            // Week number times 100 plus the year, so week 12 gives 1200 plus the year. As the
            // Glide signature it reuses the cached bitmap within a week and forces a fresh
            // download when the week changes.
            int weekYearNumber = weekNumber * 100 + weekYear;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            // These pixel sizes become the SimpleTarget size, so Glide scales the bitmap to the
            // screen.
            int width = displayMetrics.widthPixels;

            String background = CAStorage.getSplash();
            // With no stored splash name, background.png under the same base URL is used.
            if(background==null) {
                background = "background.png";
            }

            Glide.with(getContext()).load(Constants.getInstance().API_AWS_URL_SPLASH + background)
                    .asBitmap()
                    .signature(new StringSignature(String.valueOf(weekYearNumber)))
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The bitmap is wrapped with the image view's resources so the
                            // drawable uses that view's display density.
                            BitmapDrawable drawable =new BitmapDrawable( backgroundImageView.getResources(),bitmap);
                            backgroundImageView.setImageDrawable(drawable);

                        }
                    });

        }

        return view;
    }

    // Private


    private void init() {
        // Only creates the presenter; unlike the login screen, no listeners are attached here.
        this.registerPresenter = new RegisterPresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        // Forwards every event, including null, with no check on sender code, so all filtering and
        // error handling happens in the presenter.
        this.registerPresenter.onMessageEvent(eventResponse);
    }

    @Override
    public boolean needEventBus() {
        // Reports that this fragment needs the event bus, which the @Subscribe handler above
        // relies on.
        return true;
    }
}
