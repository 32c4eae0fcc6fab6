/*
 * Launch screen that waits two seconds and then routes the user. A device with a stored device_id
 * goes straight to continueToApp, while a new device first queues a registration job and continues
 * when the REGISTER_DEVICE event arrives. continueToApp opens MainActivity when both a stored user
 * token and a Firebase user exist, otherwise WelcomeActivity, and finishes the splash either way.
 * In the swinger build the logo is replaced by a black background and a remote image sized to the
 * screen.
 */
package com.e510.chill.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobRegisterDevice;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.Utils;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.DeviceUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends CABaseActivity
{

    private static final String TAG = LogUtil.makeLogTag(SplashActivity.class);

    private static final int RC_SIGN_IN = 100;

    private Handler mSplashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When extras exist but lack the key, getBoolean yields false; with no extras at all, the
        // application flag is left unchanged.
        if (getIntent().getExtras() != null) {
            boolean fromNotifications = getIntent().getExtras().getBoolean("APP_OPEN_FROM_NOTIFICATION");
            ChillApplication.INSTANCE.openAppFromNotification = fromNotifications;
        }

        initSplash();

        if (ChillApplication.isSwingerApp()) {

            Calendar c = Calendar.getInstance();

            int weekNumber = c.get(Calendar.WEEK_OF_YEAR);
            int year = c.get(Calendar.YEAR);

            // Cache signature for Glide: week 12 gives 1200 plus the year, so the key changes from
            // one week to the next within a year and the image is fetched again.
            int version = (weekNumber * 100) + year;   // il numero della settimana cambia ogni settimana

            final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);

            ImageView imageView = findViewById(R.id.logoImageView);
            imageView.setVisibility(View.GONE);

            relativeLayout.setBackgroundColor(Utils.getColor(getBaseContext(), R.color.black));

            DisplayMetrics mDisplayMetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

            int height = mDisplayMetrics.heightPixels;
            int width = mDisplayMetrics.widthPixels;

            // Image name saved by CAStorage, falling back to "background.png"; it is appended to
            // the splash server base URL.
            String image = CAStorage.getSplash();

            if (image == null) {
                image = "background.png";
            }

            String server = Constants.getInstance().API_AWS_URL_SPLASH;
            String url = server + image;

            StringSignature stringSignature = new StringSignature(String.valueOf(version));

            // Decodes the bitmap at the screen's pixel size and, once ready, sets it as the layout
            // background; if loading fails, the black background stays.
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .signature(stringSignature)
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            BitmapDrawable ob = new BitmapDrawable(getBaseContext().getResources(), resource);
                            relativeLayout.setBackground(ob);
                        }
                    });
        }
    }

    private void initSplash()
    {
        mSplashHandler = new Handler();
        mSplashHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A saved device_id means registration already happened; otherwise navigation
                // waits for the REGISTER_DEVICE event.
                if(Prefs.loadData("device_id")!=null)
                {
                    continueToApp();
                }
                else
                {
                    registerDevice();

                }
            }
        }, 2000);


    }


    private void registerDevice()
    {
        // The backend job reports completion as a REGISTER_DEVICE event, while the Firebase device
        // update is sent at the same time without being awaited.
        E510Utils.getJobManager().addJobInBackground(new JobRegisterDevice("REGISTER_DEVICE"));

        E510Firebase.INSTANCE.updateDevice(DeviceUtils.getDevice());
    }

    private boolean isRegisteredUserLoged()
    {
        String token = CAStorage.getUserToken();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Needs a non-empty token and a signed-in Firebase user; if either is missing, the user is
        // sent to the welcome screen.
        if (token != null && !token.equals("") && firebaseUser != null)
        {
            return true;
        }
        return false;
    }

    private void continueToApp()
    {
        if (isRegisteredUserLoged())
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {

            Intent welcome = new Intent(this,WelcomeActivity.class);
            startActivity(welcome);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse)
    {
        try
        {

            if(eventResponse!=null)
            {
                // Other events go to the base class handling, and any exception is logged, not
                // rethrown.
                if ("REGISTER_DEVICE".equals(eventResponse.senderCode))
                {
                    continueToApp();
                }
                else {
                    super.onMessageEvent(eventResponse);
                }
            }
            else
            {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }

        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);

        }
    }

    @Override
    protected void onDestroy()
    {
        if (mSplashHandler != null)
        {
            // A null token removes every pending callback and message, including the two-second
            // runnable, so it cannot start activities after the splash is gone.
            mSplashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Left empty, so responses routed here have no effect on this screen.
     */
    @Override
    public void processResponse(VXEventResponse eventResponse)
    {

    }

}
