/*
 * Sets up the app process at startup and holds state shared across screens. onCreate initialises
 * the utility, crash-reporting, REST, Firebase, EventBus, ads and billing libraries. Activities
 * report start and stop through static counters, and that count decides whether an incoming push
 * event becomes an in-app EventBus event or a status bar notification. Cached lists stay on the
 * instance until cleanInfo drops them. Static helpers reach the application through INSTANCE,
 * which is null until onCreate runs, so they return false or "" before then.
 */
package com.e510.chill;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.e510.chill.manager.iap.BillingManager;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.activity.SplashActivity;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.retrofit.VXRetrofitType;
import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.FirebasePaths;
import com.e510.libutils.E510Utils;
import com.e510.libutils.domain.PushNotification;
import com.e510.libutils.events.EventNotification;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.manager.VXNotificationManager;
import com.e510.libutils.utils.DeviceUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.e510.libutils.utils.VXArrayList;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillApplication extends MultiDexApplication {

    private static final String TAG = LogUtil.makeLogTag(ChillApplication.class);
    /**
     * Assigned in onCreate. Static helpers below check it for null before using it.
     */
    public static ChillApplication INSTANCE = null;
    /**
     * The same id is passed to VXNotificationManager when a notification is shown and is cancelled
     * in cleanPushNotifications.
     */
    public final int NOTIFICATION_PUSH_ID = 10020;
    /**
     * Number of activities between activityStarted and activityStopped calls. It stays correct
     * only if every start is matched by exactly one stop.
     */
    protected static int stateCounter = 0;
    public boolean openAppFromNotification;
    /**
     * Set by sendNotification; at most one of this flag and pushChatClicked is set by a given chat
     * or alert push.
     */
    public boolean pushNotifAlertClicked;
    public String pushChatClicked;
    /**
     * Process-wide caches of loaded lists. cleanInfo sets all six to null when a clean is due.
     */
    public VXArrayList chills;
    public VXArrayList<Chiller> chillers;
    public VXArrayList clubs;
    public VXArrayList partners;
    public VXArrayList myChills;
    public VXArrayList myChillsInvited;
    public boolean isAdmin;
    /**
     * Starts true in onCreate. Setting it false makes the next cleanInfo call skip clearing once.
     */
    private boolean necessaryCleanInfo;
    private boolean loadInitData = false;

    public boolean isLoadInitData() {
        return loadInitData;
    }

    public void setLoadInitData(boolean loadInitData) {
        this.loadInitData = loadInitData;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // when onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Compares the stored "build" preference with the current device build. Any mismatch,
     * including no stored value, leads onCreate to reset the stored version code.
     */
    private boolean isSameBuildNumber() {
        String savedBuild = Prefs.loadData("build", "");
        if (savedBuild.equals(DeviceUtils.getDevice().getBuild())) {
            return true;
        }
        return false;
    }

    private void resetVersionPreferences(){
        // Stores "0" as the saved version code.
        CAStorage.setVersionCodePreferences("0");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Dismisses any push notification left from a previous run as soon as the process starts.
        cleanPushNotifications();

        INSTANCE = this;

        // Runs before the CAStorage and Prefs reads that follow.
        E510Utils.init(this);

        // configure crashlytics
        Chiller chiller = CAStorage.getProfile();
        if (chiller != null && chiller.nick != null) {
            // The user id is attached only when a profile with a nick is stored.
            FirebaseCrashlytics.getInstance().setUserId(chiller.nick);
        }

        // init e510CommunicationServiceRest
        E510Communication.init(this, null);
        // Constants must be initialised here before the Constants.getInstance() calls below.
        Constants.init(getString(R.string.api_base_url), getString(R.string.api_aws_url), getString(R.string.email_info_chill),
                getString(R.string.chillapp_admin), getString(R.string.chillapp_admin_chiller));
        Constants.getInstance().GOOGLE_KEY_PLACES = getString(R.string.google_key_places);
        E510Communication.initRetrofit(VXRetrofitType.JSON, Constants.getInstance().API_BASE_URL);
        // Requests carry a bearer Authorization header only when a token is already stored at
        // startup.
        if (CAStorage.getUserToken() != null) {
            E510Communication.getRetrofitManager().addHeader("Authorization", "Bearer "
                    + CAStorage.getUserToken());
        }

        // init firebase
        FirebasePaths.getInstance().rootPath = getString(R.string.firebase_root_path);
        // The root path is assigned just before Firebase is initialised.
        E510Firebase.init(this);

        // subscribe to receive event notifications related to push
        if (EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber registers twice, so any earlier registration
            // is removed first.
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        // set the necessary to clean the information
        setNecessaryCleanInfo(true);

        // verify if the build version is the same
        if (!isSameBuildNumber()) {
            // reset pref version
            resetVersionPreferences();
        }
        // GOOGLE_KEY_ADS is not assigned in this method; ads start only if it was set elsewhere.
        if (Constants.getInstance().GOOGLE_KEY_ADS != null) {
            MobileAds.initialize(this);
        }
        BillingManager.init(this);
    }

    public static boolean isApplicationOnBackground() {
        // True when no activity is currently started, for example after each started activity has
        // also stopped.
        return (stateCounter == 0);
    }

    public static void activityStarted() {
        stateCounter++;
    }

    public static void activityStopped() {
        stateCounter--;
    }


    /**
     * Runs on the main thread. Only events sent with the LIB_PUSH_MESSAGE_RECEIVED sender code are
     * handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse response) {
        try {
            if (response != null) {
                if ("LIB_PUSH_MESSAGE_RECEIVED".equals(response.senderCode)) {
                    // Save the message
                    PushNotification message = (PushNotification) response.object;
                    // In foreground post an in-app event, otherwise show a status bar notification
                    if (!isApplicationOnBackground()) {
                        // Extra data with the wall prefix carries a chill id
                        if (message.getExtraData() != null && message.getExtraData().startsWith("muroChill:")) {
                            // Strips the wall prefix to leave the chill id, for example
                            // "muroChill:42" becomes "42".
                            String chillId = message.getExtraData().replace("muroChill:", "");

                            // Muro de chill
                            EventBus.getDefault().post(new EventNotification(getString(R.string.app_name),
                                    message.getMessage(), "LIB_PUSH_NOTIFICATION_CHILL_MURO", chillId));
                        } else {
                            // In the foreground, chat messages post no event. Every other type,
                            // including a null type, posts the default push event.
                            if (message.getType() == null || !message.getType().equals("CHAT_MESSAGE")) {
                                // default push
                                EventBus.getDefault().post(new EventNotification(getString(R.string.app_name),
                                        message.getMessage(), "LIB_PUSH_NOTIFICATION"));
                            }
                        }
                    } else {
                        LogUtil.logD(TAG, "Message Notification Body: " + message.getMessage());
                        // In the background, a status bar notification is shown instead, with
                        // openLastActivity false.
                        sendNotification(false, message);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as response.object not being a PushNotification, is logged and the
            // event is dropped.
            LogUtil.logE(TAG, "onMessageEvent: " + ex.getMessage(), ex);
        }
    }

    public void cleanPushNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_PUSH_ID);
    }

    /**
     * Send notification to the status bar of the device
     */
    private void sendNotification(boolean openLastActivity, PushNotification pushNotification) {
        // Notification channel info
        String channelName = getString(R.string.default_notification_channel_name);
        // Channel id, name and description all come from string resources.
        String channelId = getString(R.string.default_notification_channel_id);
        String channelDescription = getString(R.string.default_notification_channel_description);

        // A chat push stores its extra data for the chat to open and clears the alert flag. An
        // alert push does the reverse. Other types leave both unchanged.
        if (pushNotification.getType() != null && pushNotification.getType().equals("CHAT_MESSAGE")) {
            this.pushChatClicked = pushNotification.getExtraData();
            pushNotifAlertClicked = false;
        } else if (pushNotification.getType() != null && pushNotification.getType().equals("ALERT_MESSAGE")) {
            pushNotifAlertClicked = true;
            pushChatClicked = null;
        }
        // Tapping the notification launches SplashActivity, which can then read the flags set
        // above.
        VXNotificationManager.sendNotification(this, new Intent(this, SplashActivity.class),
                openLastActivity, pushNotification, channelName, channelId, channelDescription,
                R.drawable.ic_notification, NOTIFICATION_PUSH_ID);
    }

    public boolean isNecessaryCleanInfo() {
        return necessaryCleanInfo;
    }

    public void setNecessaryCleanInfo(boolean necessaryCleanInfo) {
        this.necessaryCleanInfo = necessaryCleanInfo;
    }

    /**
     * When a clean is due, drops all cached lists and the selected chill tags. Otherwise it only
     * re-arms the flag, so a clean that was switched off is skipped for one call.
     */
    public void cleanInfo() {
        if (isNecessaryCleanInfo()) {
            chills = null;
            chillers = null;
            clubs = null;
            partners = null;
            myChills = null;
            myChillsInvited = null;
            CAFilterStorage.setChillsSelectedTags(null);
        } else {
            necessaryCleanInfo = true;
        }
    }

    /**
     * True only when the running package name is exactly com.e510.swinger. Returns false before
     * onCreate or if the lookup throws.
     */
    public static boolean isSwingerApp() {
        try {
            if (INSTANCE == null) {
                return false;
            }
            String packageName = INSTANCE.getApplicationContext().getPackageName();
            return packageName != null && packageName.equals("com.e510.swinger");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check against com.e510.chillapp.
     */
    public static boolean isChillApp() {
        try {
            if (INSTANCE == null) {
                return false;
            }
            String packageName = INSTANCE.getApplicationContext().getPackageName();
            return packageName != null && packageName.equals("com.e510.chillapp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same check against com.e510.coronaparties.
     */
    public static boolean isCoronaParty() {
        try {
            if (INSTANCE == null) {
                return false;
            }
            String packageName = INSTANCE.getApplicationContext().getPackageName();
            return packageName != null && packageName.equals("com.e510.coronaparties");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the device ANDROID_ID, or "" when INSTANCE is null, the setting is missing or the
     * lookup throws.
     */
    public static String getAndroidID() {
        try {
            if (INSTANCE == null) {
                return "";
            }
            String androidID = Settings.Secure.getString(INSTANCE.getContentResolver(), Settings.Secure.ANDROID_ID);
            return (androidID != null ? androidID : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
