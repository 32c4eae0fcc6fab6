/*
 * Main screen. onCreate binds the views, sets their elevations, creates the presenter and asks for
 * storage and notification permissions. Each start clears push notifications and refreshes the
 * location, with upload enabled. If a Firebase user exists, it starts chat listening, queues the
 * initial data load when it is not yet loaded and checks subscriptions; otherwise it logs out.
 * onStop stops listening and resets the init-data flag once the app is in the background. Bus
 * events are forwarded to MainActivityPresenter.
 */
package com.e510.chill.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.iap.BillingManager;
import com.e510.chill.manager.jobs.backend.JobGetInitData;
import com.e510.chill.presenter.MainActivityPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends CABaseActivity {


    private static final String TAG = LogUtil.makeLogTag(MainActivity.class);

    private FloatingActionButton floatingToolbarButton;
    private FrameLayout floatingActionButtonFrameLayout;
    private TextView floatingToolbarButtonText;
    private RelativeLayout layoutNotification;
    private RelativeLayout allViewContainer;
    public Toolbar toolbar;

    private MainActivityPresenter mainActivityPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);

        floatingToolbarButton = findViewById(R.id.floating_toolbar_button);
        floatingToolbarButtonText = findViewById(R.id.floating_action_button_text);
        floatingActionButtonFrameLayout = findViewById(R.id.floating_action_button_frame_layout);
        allViewContainer = findViewById(R.id.layout_activity_main);
        layoutNotification = findViewById(R.id.layout_notification);

        // Fonts are applied here and again in onPostResume.
        FontUtils.setStandarTypeValueText(getToolbar(), getBaseContext());

        // Elevation sets the drawing order of overlapping sibling views, and a higher value is
        // drawn on top: 1dp for the toolbar, 2dp for the notification layout and the button frame,
        // 10dp for the button text and 15dp for the container.
        ViewCompat.setElevation(toolbar, ScreenUtils.dpToPx(1));
        ViewCompat.setElevation(layoutNotification, ScreenUtils.dpToPx(2));
        ViewCompat.setElevation(floatingActionButtonFrameLayout, ScreenUtils.dpToPx(2));
        ViewCompat.setElevation(floatingToolbarButtonText, ScreenUtils.dpToPx(10));
        ViewCompat.setElevation(allViewContainer, ScreenUtils.dpToPx(15));



        // mainActivityPresenter stays null until this line, which is why showHideBackButton checks
        // it.
        mainActivityPresenter = new MainActivityPresenter(this);
        hideHud();
        if (!VXPermissionManager.hasWriteExternalPermissions(this)) {
            // Request codes 3 and 6 differ from code 1, which the base class uses for location.
            VXPermissionManager.requestWriteExternalPermission(this, 3);
        }
        if (!VXPermissionManager.hasNotificationsPermissions(this)) {
            VXPermissionManager.requestNotificationsPermission(this, 6);
        }

    }

    @Override
    public void onStart() {
        // The base onStart runs first and rechecks device data and the push token.
        super.onStart();
        ChillApplication.INSTANCE.cleanPushNotifications();

        // From Android M on, location permission is granted at runtime, so it is checked first;
        // older versions read the location directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission(true);
        } else {
            obtenerLocalizacion(true);
        }

        if(E510Firebase.INSTANCE.hasUser()){

            // Analytics logs a chat_startListen event only when startListen returns a uid.
            String uid = E510Firebase.INSTANCE.startListen();

            if(uid != null) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                Bundle params = new Bundle();
                params.putString("uid", uid);
                firebaseAnalytics.logEvent("chat_startListen", params);
            }

            registerEventBus();
            // onStop clears this flag when the whole app goes to the background, which lets the
            // next start queue the job again.
            if(!ChillApplication.INSTANCE.isLoadInitData()) {
                E510Utils.getJobManager().addJobInBackground(new JobGetInitData("LOAD_INIT_DATA"));
            }

            checkSubscriptions();
        } else{
            // With no Firebase user, logout clears the session, opens WelcomeActivity and finishes
            // this screen.
            logout();
        }
    }

    @Override
    protected void onPostResume() {
        // Fonts are reapplied before super.onPostResume runs.
        FontUtils.setStandarTypeValueText(getToolbar(), getBaseContext());
        super.onPostResume();
    }

    @Override
    public void onStop() {

        // super.onStop runs first, so ChillApplication.activityStopped has already been called for
        // this activity before the background check.
        super.onStop();
        if (ChillApplication.isApplicationOnBackground()) {
            ChillApplication.INSTANCE.setLoadInitData(false);
        }

        // Listening is always stopped here, although it is started only when a Firebase user
        // exists.
        String uid = E510Firebase.INSTANCE.stopListen();

        if(uid != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
            Bundle params = new Bundle();
            params.putString("uid", uid);
            firebaseAnalytics.logEvent("chat_stopListen", params);
        }

        // cleanInfo runs on every stop, not only when the app goes to the background.
        ChillApplication.INSTANCE.cleanInfo();
    }

    @Override
    public void showHideBackButton(boolean value) {
        if (mainActivityPresenter != null) {
            mainActivityPresenter.selectAndPutMenuIcon(value);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse vxEventResponse) {
        // The base handling of push-token updates runs first, and then the presenter sees the same
        // response.
        super.onMessageEvent(vxEventResponse);
        mainActivityPresenter.onMessageEvent(vxEventResponse);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCode eventCode) {
        // super is not called, so the base handler does not start LocationService; the presenter
        // receives every EventCode.
        mainActivityPresenter.onMessageEvent(eventCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already unregistered the bus; this call runs after it.
        unRegisterEventBus();
    }

    public TextView getFloatingToolbarButtonText() {
        return floatingToolbarButtonText;
    }

    public FloatingActionButton getFloatingToolbarButton() {
        return floatingToolbarButton;
    }

    public MainActivityPresenter getMainActivityPresenter() {
        return mainActivityPresenter;
    }

    private void checkSubscriptions() {
        // Delegates to the BillingManager singleton; it is called from onStart only when a
        // Firebase user exists.
        BillingManager.getInstance().checkSubscriptions();
    }

}
