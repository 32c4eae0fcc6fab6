/*
 * Shows the key recovery screen: one phone-or-mail field and a restore button, with a
 * RememberPresenter created in init, and a back button that defers to the activity. In the swinger
 * variant Glide loads a remote background before init runs, using a cache signature that changes
 * each week. Every incoming VXEventResponse is forwarded unchanged to the presenter.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.presenter.login.RememberPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RememberFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(RememberFragment.class);

    private Button restoreKeyButton;
    private EditText editTxtPhoneOrMail;
    private RememberPresenter rememberPresenter;
    private Button backButton;
    private ImageView backgroundImageView;

    public EditText getEditTxtPhoneOrMail() {
        return editTxtPhoneOrMail;
    }

    public Button getRestoreKeyButton() {
        return restoreKeyButton;
    }

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    // ---------------------------------------------------------------------------
    // Construction

    public RememberFragment() {
        // Required empty public constructor
    }

    public static RememberFragment newInstance() {
        RememberFragment fragment = new RememberFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remember, container, false);

        // Each cast assumes fragment_remember declares the id with a matching widget type; a
        // mismatch throws ClassCastException here.
        this.restoreKeyButton = (Button) view.findViewById(R.id.restore_pass_button);
        this.backButton = (Button) view.findViewById(R.id.back_button);
        this.editTxtPhoneOrMail = (EditText) view.findViewById(R.id.editxt_phone_or_mail);

        FontUtils.setStandarTypeValueText(view, getContext());
        FontUtils.setTypeValueText(this.restoreKeyButton, "VAGRounded-Bold.otf", getContext());


        // Must be bound before the swinger branch below, because its Glide callback writes into
        // this view.
        this.backgroundImageView = (ImageView) view.findViewById(R.id.backgroundImageView) ;

        if(ChillApplication.isSwingerApp()) {
            Calendar cal = Calendar.getInstance();
            int weekNumber = cal.get(Calendar.WEEK_OF_YEAR);
            int weekYear = cal.get(Calendar.YEAR);


            // Week number times 100 plus the year, so week 3 gives 300 plus the year. As the Glide
            // signature it keeps the cached image for the week and forces a reload when the week
            // changes.
            int weekYearNumber = weekNumber * 100 + weekYear;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            // The display size in pixels becomes the SimpleTarget size, so the bitmap is decoded
            // to fit the screen.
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
                            // The bitmap is wrapped with the view's resources so the drawable
                            // matches that view's display density.
                            BitmapDrawable drawable =new BitmapDrawable( backgroundImageView.getResources(),bitmap);
                            backgroundImageView.setImageDrawable(drawable);

                        }
                    });

        }

        // Runs after the views are bound; this class sets no listener on restoreKeyButton.
        init();

        // Back taps go directly to the activity's back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    // Private

    private void init() {
        // Only creates the presenter, passing this fragment so it can reach the field and button
        // through the getters.
        this.rememberPresenter = new RememberPresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        // Forwards every event, including null, without filtering, so the presenter decides what
        // each response means.
        this.rememberPresenter.onMessageEvent(eventResponse);
    }

    @Override
    public boolean needEventBus() {
        // Reports that this fragment needs the event bus, which the @Subscribe handler above
        // relies on.
        return true;
    }
}
