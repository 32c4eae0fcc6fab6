/*
 * Base activity that other screens extend. On each start it reports changed device data and push
 * tokens through background jobs and Firebase, and it can read the location, cache it and upload
 * it. It maps backend error codes to alert dialogs and clears the stored session on logout. The
 * event bus is registered in onCreate and unregistered in onDestroy, so the three onMessageEvent
 * handlers only run between those calls. They react to push-token updates, location permission
 * grants and push notifications.
 */
package com.e510.chill.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobRegisterDevice;
import com.e510.chill.manager.jobs.backend.JobUpdateToken;
import com.e510.chill.manager.jobs.backend.JobUpdateUserLocation;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.service.LocationService;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.fragment.wall.ChillMuroFragment;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.E510Utils;
import com.e510.libutils.activity.BaseActivity;
import com.e510.libutils.domain.Device;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.EventNotification;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.manager.VXBannerManager;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.DeviceUtils;
import com.e510.libutils.utils.LocationUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CABaseActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag(CABaseActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        registerEventBus();
    }


    /**
     * Asks LocationUtils for a location asynchronously; a null location changes nothing, while a
     * real one is always cached and is only uploaded when a user token exists and enviarWS is
     * true.
     */
    protected void obtenerLocalizacion(final boolean enviarWS) {

        LocationUtils.obtenerLocation(this, new LocationUtils.ObtenerLocationInterface() {
            @Override
            public void onLocationObtenida(Location location) {
                if (location != null) {

                    // Coordinates are stored before the token check, so the cache is refreshed
                    // even for a logged-out user or when enviarWS is false.
                    CAStorage.setLocationLatitud(location.getLatitude());
                    CAStorage.setLocationLongitud(location.getLongitude());
                    if (CAStorage.getUserToken() != null  && enviarWS) {
                        Log.v(TAG, "location lat: " + location.getLatitude() + " long: " + location.getLongitude());


                        // Queued as a background job, so the callback returns without waiting for
                        // the network call.
                        E510Utils.getJobManager().addJobInBackground(new JobUpdateUserLocation("UPDATE_LOCATION", location.getLatitude(),location.getLongitude()));
                    }
                }
            }
        });
    }

    /**
     * Has three outcomes: location services off shows a dialog pointing to the system settings;
     * services on without permission requests it with request code 1 and returns without a
     * location; services on with permission fetches the location. Any exception is only logged.
     */
    protected void checkLocationPermission(boolean sendToWs) {
        try {
            if (LocationUtils.isLocationEnabled(getApplicationContext())) {
                if (!VXPermissionManager.hasLocationPermissions(this)) {
                    VXPermissionManager.requestLocationPermission(this, 1);
                } else {
                    obtenerLocalizacion(sendToWs);
                }
            } else {
                showAlert(getString(R.string.app_name), getString(R.string.location_disabled), getString(R.string.activate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This action string opens the system location source settings screen.
                        Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivity(viewIntent);
                    }
                }, new DialogInterface.OnClickListener() {
                    // The second button only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "checkLocationPermission: " + e.getMessage());
        }
    }

    /**
     * Without location permission this only requests it and leaves the map untouched, so the
     * caller must call again after the grant. With permission it draws a static preview with one
     * marker at the parsed coordinates and zoom 14. Both strings go through Double.parseDouble, so
     * a null or non-numeric value throws out of this method.
     */
    public void verifyLocationPermissionsAndStartMap(GoogleMap googleMap, String latitud, String longitud) {
        if (!VXPermissionManager.hasLocationPermissions(this)) {
            VXPermissionManager.requestLocationPermission(this, 1);
        } else {
            googleMap.setIndoorEnabled(false);
            // The my-location layer stays off even when permission is held; only the passed
            // coordinates are shown.
            googleMap.setMyLocationEnabled(false);
            LatLng marker = new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud));
            googleMap.addMarker(new MarkerOptions().position(marker));

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud)), 14));

            // With every gesture disabled, the camera stays on the marker.
            googleMap.getUiSettings().setAllGesturesEnabled(false);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unRegisterEventBus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with ChillApplication.activityStopped in onStop. Device data and the push token
        // are rechecked on every start, so changes made while the screen was hidden are sent.
        ChillApplication.activityStarted();
        updateDevice();
        updateToken();
    }

    @Override
    public void onStop() {
        ChillApplication.activityStopped();
        super.onStop();
    }

    /**
     * Runs only for a device that already has a stored device_id and whose current data differs
     * from the stored values. It queues JobRegisterDevice and sends the same Device to Firebase.
     * The push id is attached only when a confirmed token exists. This method writes none of the
     * keys that hasChanges compares.
     */
    private void updateDevice() {
        if (Prefs.loadData("device_id") != null && hasChanges()) {
            E510Utils.getJobManager().addJobInBackground(new JobRegisterDevice("UPDATE_DEVICE"));
            Device device = DeviceUtils.getDevice();
            String pushToken = Prefs.loadData("push_token_confirmed");
            if (pushToken != null) {
                device.setPushId(pushToken);
            }
            E510Firebase.INSTANCE.updateDevice(device);
        }
    }

    /**
     * Returns true as soon as one of five fields differs from its stored value. For example, a new
     * app version with the same locale, model, OS and build still returns true. A stored value of
     * null also counts as a change, because equals(null) is false.
     */
    private boolean hasChanges() {
        Device device = DeviceUtils.getDevice();
        if (!device.getLocale().equals(Prefs.loadData("locale_device"))
                || !device.getDeviceString().equals(Prefs.loadData("model_device"))
                || !device.getOs().equals(Prefs.loadData("os_device"))
                || !device.getAppVersion().equals(Prefs.loadData("app_version_device"))
                || !device.getBuild().equals(Prefs.loadData("build"))) {
            return true;
        }
        return false;
    }

    /**
     * Sends the last received token when it differs from the confirmed one, or when nothing is
     * confirmed yet. For example, last "A" with confirmed null is sent, while last "A" with
     * confirmed "A" is skipped. This method does not update push_token_confirmed itself.
     */
    private void updateToken() {

        if (Prefs.loadData("device_id") != null) {
            String pushToken = Prefs.loadData("push_token_last");

            String pushTokenConfirmed = Prefs.loadData("push_token_confirmed");
            if (pushToken != null && !pushToken.equals(pushTokenConfirmed)) {
                E510Utils.getJobManager().addJobInBackground(new JobUpdateToken(pushToken));
                E510Firebase.INSTANCE.updateToken(Prefs.loadData("unique_id"), pushToken);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse vxEventResponse) {
        try {
            if (vxEventResponse != null) {
                // Every other senderCode is ignored here.
                if ("LIB_PUSH_UPDATE_TOKEN".equals(vxEventResponse.senderCode)) {
                    // The token must be saved before updateToken runs, because updateToken reads
                    // it back from Prefs. If the object is not a String, the cast throws, and the
                    // catch only logs it.
                    Prefs.saveData("push_token_last", (String) vxEventResponse.object);
                    updateToken();
                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCode eventCode) {
        try {
            if (eventCode != null) {
                // Only this code is handled; the location service is started once permission has
                // been granted.
                if (eventCode == EventCode.PERMISSION_LOCATION_GRANTED) {
                    Intent locationServiceIntent = new Intent(this, LocationService.class);
                    this.startService(locationServiceIntent);
                }
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventNotification eventNotification) {
        try {
            if (eventNotification != null) {
                // For wall notifications, a banner is shown unless the wall for the same idChill
                // is on top of the back stack. In that case the wall reloads instead, and no
                // banner is shown.
                if ("LIB_PUSH_NOTIFICATION_CHILL_MURO".equals(eventNotification.senderCode)) {
                    boolean showPushMuro = true;


                    String idChill = eventNotification.extraData;
                    if (idChill != null) {
                        // Only fragments on the back stack are checked; with an empty stack, the
                        // banner path runs.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            // The last index is the top back-stack entry, the one on screen.
                            String currentFragment = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                            // The lookup uses the back-stack entry name as the fragment tag. A
                            // fragment added under a different tag yields null, which fails the
                            // instanceof test and leaves showPushMuro true.
                            BaseFragment myCurrentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(currentFragment);
                            if (myCurrentFragment instanceof ChillMuroFragment) {
                                ChillMuroFragment muroFragmentRefresh = (ChillMuroFragment) myCurrentFragment;
                                if (muroFragmentRefresh.getIdChill().equals(idChill)) {
                                    muroFragmentRefresh.loadData();
                                    showPushMuro = false;
                                }
                            }
                        }
                    }

                    if (showPushMuro) {
                        // Both banner callbacks are no-ops; the returned image view only receives
                        // the app logo.
                        ImageView notifyImage = VXBannerManager.getInstance().showNotification(this, eventNotification.title, eventNotification.message,
                                new VXBannerManager.VXBannerListener() {
                                    @Override
                                    public void onBannerClicked() {
                                    }

                                    @Override
                                    public void onBannerClosed() {
                                    }
                                });

                        ImageUtils.loadImgDrawable(this,
                                notifyImage, R.drawable.logo_chill_app);
                    }
                }else if ("LIB_PUSH_NOTIFICATION".equals(eventNotification.senderCode)) {
                    // Generic push notifications always show a banner; other sender codes show
                    // nothing.
                    ImageView notifyImage = VXBannerManager.getInstance().showNotification(this, eventNotification.title, eventNotification.message,
                            new VXBannerManager.VXBannerListener() {
                                @Override
                                public void onBannerClicked() {
                                }

                                @Override
                                public void onBannerClosed() {
                                }
                            });

                    ImageUtils.loadImgDrawable(this,
                            notifyImage, R.drawable.logo_chill_app);
                }

            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }


    /**
     * Returns -1, meaning no message, only for codes 0 and -8. The listed codes get their own
     * strings, and every other code, positive ones included, falls back to alert_error_unknown.
     * For example, 5 gives alert_error_unknown and -8 gives -1.
     */
    public int getIdError(int code) {
        int idMessage = -1;
        if (code == -2) {
            idMessage = R.string.alert_signin_failed;
        } else if(code == -7) {
            idMessage = R.string.alert_access_code_failed;
        } else if (code == -6) {
            idMessage = R.string.alert_error_unknown;
        }else if (code == -13) {
            idMessage = R.string.email_phone_error_unknown;
        } else if (code == -15) {
            idMessage = R.string.email_error_unknown;
        } else if (code == -17) {
            idMessage = R.string.account_no_verified;
        } else if(!(code == 0 || code == -8)) {
            idMessage = R.string.alert_error_unknown;
        }
        return idMessage;
    }

    @Override
    public String getStringError(int code) {
        // Returns an empty string for the no-message case, that is, codes 0 and -8.
        int idMessage = getIdError(code);
        String message = "";
        if (idMessage != -1) {
            message = getString(idMessage);
        }
        return message;
    }

    @Override
    public void processResponse(VXEventResponse eventResponse) {
        // -4 asks the user to log in again. -19 opens SubscriptionNewActivity and finishes this
        // screen. -20 shows the server's own message, and only when it is non-null. Other codes go
        // through getIdError; for example, -2 shows alert_signin_failed under the attention title,
        // and 0 shows nothing. eventResponse must be non-null.
        if (eventResponse.code == -4) {
            showAlertNeedLogin();
        } else if (eventResponse.code == -19) {
            Intent subscriptionActivity = new Intent(this, SubscriptionNewActivity.class);
            startActivity(subscriptionActivity);
            finish();
        } else if (eventResponse.code == -20) {
            if (eventResponse.message != null) {
                showAlert(eventResponse.message);
            }
        } else {
            int idMessage = getIdError(eventResponse.code);
            if (idMessage != -1) {
                showAlert(idMessage);
            }
        }
    }

    @Override
    public void showAlert(int resourcesMessage) {
        showAlert(getString(R.string.attention), getString(resourcesMessage));
    }

    @Override
    public void showAlert(String message) {
        showAlert(getString(R.string.attention), message);
    }

    @Override
    public void showMessage(String message) {
        showAlert(getString(R.string.message), message);
    }

    @Override
    public void showAlert(String title, String message) {

        // A null message shows no dialog at all.
        if (message != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertCustomDialogStyle);
                builder.setTitle(title);
                builder.setMessage(message);
                // Not cancelable, so the dialog closes only through its OK button.
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (Exception e) {

                // Any failure while building or showing the dialog is logged, and no dialog
                // appears.
                LogUtil.logE(this.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    public void goToCreateProfile() {
        // The clean-info flag is reset before ProfileActivity opens in create mode; this activity
        // stays on the stack.
        ChillApplication.INSTANCE.setNecessaryCleanInfo(false);
        Intent createProfile = new Intent(this, ProfileActivity.class);
        createProfile.putExtra("create_profile", true);
        startActivity(createProfile);
    }

    public boolean hasUserProfile() {
        Chiller chillerProfile = CAStorage.getProfile();
        return chillerProfile != null;
    }

    public void showCreateProfileDialog() {
        showAlert(getString(R.string.app_name), getString(R.string.must_be_complete_your_profile), getString(R.string.complete_profile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToCreateProfile();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public void showAlertNeedLogin() {
        showAlert(getString(R.string.app_name), getString(R.string.seguridad_login_necesario), getString(R.string.go), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The only button ends the session through logout.
                logout();
            }
        });
    }

    public boolean isUserWithVerifiedProfile() {
        Chiller chillerProfile = CAStorage.getProfile();
        // True only when a profile is stored and it is verified.
        return (chillerProfile != null && chillerProfile.isUserVerified());
    }

    public void showAlertProfileNotVerified() {
        // The dialog is passed a null click listener.
        showAlert(getString(R.string.app_name), getString(R.string.must_be_verified_your_profile), null);
    }

    public void logout() {
        CAStorage.cleanGeneralData();
        CAStorage.setUserToken(null);
        CAStorage.setProfile(null);
        CAStorage.setNumNotificationsUnread(0);
        CAStorage.setNumNotificationsTicketsUnread(0);
        CAStorage.removeAdminGallery();
        CAFilterStorage.restartFilters();
        // Removing the confirmed token makes it differ from push_token_last, so the next
        // updateToken resends the token after a new login.
        Prefs.removeData("push_token_confirmed");

        // The Firebase logout reads unique_id, which this method does not remove.
        E510Firebase.INSTANCE.logoutUser(Prefs.loadData("unique_id"));
        Intent welcomeActivityIntent = new Intent(this, WelcomeActivity.class);
        startActivity(welcomeActivityIntent);
        // finish() only schedules closing, so the caller's code after logout() still runs.
        finish();

    }

    public void logoutFromeDeleteUser() {
        logout();
        // Runs after logout() because finish() does not stop execution, so the stored email is
        // cleared as well.
        CAStorage.setUserEmail(null);
    }

}
