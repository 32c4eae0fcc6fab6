/*
 * Shows the login screen: onCreateView binds the email and key fields and the buttons, applies
 * fonts, and gives click handling to a LoginPresenter built in init. In the swinger variant it
 * also paints a remote background that Glide refetches once a week. Login runs in two steps
 * through onMessageEvent. A LOGIN_USER success starts a Firebase login with the stored email and
 * the typed key. The Firebase_LOGIN_RES reply then either finishes through the presenter or
 * reports the error. hideHud is called only on a LOGIN_USER failure or when that Firebase reply
 * arrives.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.presenter.login.LoginPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(LoginFragment.class);

    private EditText email;
    private EditText key;
    private RelativeLayout showKeyLayout;
    private TextView rememberKeyButton;
    private Button entryButton;
    private Button backButton;
    /**
     * Created in init, which must run after the buttons are bound because the presenter is
     * attached to them as their click listener.
     */
    private LoginPresenter loginPresenter;
    private ImageView backgroundImageView;

    public EditText getEmail() {
        return email;
    }

    public EditText getKey() {
        return key;
    }

    public RelativeLayout getShowKeyLayout() {
        return showKeyLayout;
    }

    public TextView getRememberKeyButton() {
        return rememberKeyButton;
    }

    public Button getEntryButton() {
        return entryButton;
    }

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    // ---------------------------------------------------------------------------
    // Construction

    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Each cast assumes fragment_login declares the id with a matching widget type; a mismatch
        // throws ClassCastException here.
        this.entryButton = (Button) view.findViewById(R.id.entry_button);
        this.rememberKeyButton = (TextView) view.findViewById(R.id.login_remember_key);
        this.backButton = (Button) view.findViewById(R.id.back_button);
        this.showKeyLayout = (RelativeLayout) view.findViewById(R.id.login_eye_layout);
        this.email = (EditText) view.findViewById(R.id.login_user_or_email);
        this.key = (EditText) view.findViewById(R.id.login_key);
        this.backgroundImageView = (ImageView) view.findViewById(R.id.backgroundImageView) ;

        FontUtils.setStandarTypeValueText(view, getContext());
        FontUtils.setTypeValueText(this.entryButton, "VAGRounded-Bold.otf", getContext());

        // init needs the button fields assigned above, otherwise its setOnClickListener calls
        // would hit null.
        init();

        // A view keeps only one click listener, so this replaces the presenter listener that init
        // put on backButton, and back taps go straight to the activity's back handling.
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


            // Week number times 100 plus the year, so week 7 gives 700 plus the year. As the Glide
            // signature it keeps the cached bitmap for the rest of the week and forces a new
            // download once the week changes.
            int weekYearNumber = weekNumber * 100 + weekYear;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The screen size in pixels becomes the SimpleTarget size, so Glide sizes the bitmap
            // to the display.
            int height = displayMetrics.heightPixels;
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
                            // Wrapping the bitmap with the view's own resources keeps the drawable
                            // tied to that view's display density.
                            BitmapDrawable drawable =new BitmapDrawable( backgroundImageView.getResources(),bitmap);
                            backgroundImageView.setImageDrawable(drawable);

                        }
                    });

        }
        return view;
    }

    // Private


    private void init() {
        // One presenter instance listens on all three buttons, so its onClick must tell them apart
        // by the clicked view.
        this.loginPresenter = new LoginPresenter(this);
        this.rememberKeyButton.setOnClickListener(this.loginPresenter);
        this.entryButton.setOnClickListener(this.loginPresenter);
        this.backButton.setOnClickListener(this.loginPresenter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        try {
            if (eventResponse != null) {
                if ("LOGIN_USER".equals(eventResponse.senderCode)) {
                    if (eventResponse.code == 0) {
                        //ok
                        String emailAuth = CAStorage.getUserEmail();

                        String uniqueId = Prefs.loadData("unique_id");

                        // Success here does not finish login. The stored email and the key as
                        // currently typed become a Firebase credential, the result returns as a
                        // Firebase_LOGIN_RES event, and so the HUD stays up in the meantime.
                        E510Firebase.INSTANCE.loginUser(E510Firebase.INSTANCE.getEmailAuthCredential(emailAuth, getKey().getText().toString()),emailAuth,uniqueId);

                    } else {
                        // A failure ends the flow at the first step: the HUD is hidden and the
                        // response goes to this fragment's own processResponse.
                        hideHud();
                        processResponse(eventResponse);
                    }
                }else if ("Firebase_LOGIN_RES".equals(eventResponse.senderCode)) {
                    // Hidden for both outcomes, since this is the last reply of the flow.
                    hideHud();
                    if (eventResponse.code == 0) {

                            // Set before loginOk so the flag is already in place when the
                            // presenter continues.
                            ChillApplication.INSTANCE.setLoadInitData(true);
                            loginPresenter.loginOk();

                    } else {
                        // Firebase failures are handed to mListener, unlike LOGIN_USER failures,
                        // which use processResponse directly.
                        mListener.processResponse((eventResponse));
                    }
                }
            } else {
                // A null event is only logged; nothing else happens.
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            // Any exception thrown while handling, for example by reading the key field, is logged
            // here and does not reach the event bus.
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean needEventBus() {
        // Reports that this fragment needs the event bus, which the @Subscribe handler above
        // relies on.
        return true;
    }
}
