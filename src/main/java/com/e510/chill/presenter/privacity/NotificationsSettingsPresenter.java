/*
 * Runs a notification-settings screen backed by a RecyclerView. The constructor builds the adapter
 * from a fixed list of nine notification-type keys and wires the save button. A click on save
 * collects each adapter setting into a map from notification id to its enabled flag as text and
 * queues a background job tagged "NOTIFICATION_SETTING_UPDATED". onMessageEvent handles that reply
 * and also a "NOTIFICATION_SETTINGS" reply, whose list replaces the adapter's settings; either
 * reply hides the hud only on success.
 */
package com.e510.chill.presenter.privacity;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobSetNotificationSettings;
import com.e510.chill.model.NotificationSetting;
import com.e510.chill.view.adapter.NotificationsSettingsRecyclerListAdapter;
import com.e510.chill.view.fragment.privacity.NotificationsSettingsFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsSettingsPresenter implements View.OnClickListener {

	/**
	 * getOptions adds all nine keys in this order and passes them to the adapter when it is built.
	 */
	public final static String NOTIFICATION_TYPE_NEW_USER						=	"notification_type_new_user",
							   NOTIFICATION_TYPE_NEW_MEETING					=	"notification_type_new_meeting",
							   NOTIFICATION_TYPE_GALLERY_PERMISSIONS			=	"notification_type_gallery_permissions",
							   NOTIFICATION_TYPE_PHOTO							=	"notification_type_photo",
							   NOTIFICATION_TYPE_NEW_FOLLOWER					=	"notification_type_new_follower",
							   NOTIFICATION_TYPE_NEW_VALORATION					=	"notification_type_new_valoration",
							   NOTIFICATION_TYPE_LIKE_PROFILE					=	"notification_type_like_profile",
							   NOTIFICATION_TYPE_LIKE_PHOTO						=	"notification_type_like_photo",
							   NOTIFICATION_TYPE_UPLOADED_PHOTO					=	"notification_type_uploaded_photo";

	private static final String				TAG	=	LogUtil.makeLogTag(NotificationsSettingsFragment.class);

	private NotificationsSettingsFragment notificationsSettingsFragment;

	private NotificationsSettingsRecyclerListAdapter adapter	=	null;

	/**
	 * Constructs NotificationsSettingsPresenter
	 * @param notificationsSettingsFragment
	 */
	public NotificationsSettingsPresenter(NotificationsSettingsFragment notificationsSettingsFragment) {
		this.notificationsSettingsFragment = notificationsSettingsFragment;
		init();
	}

	/**
	 * Initialize the controller
	 */
	private void init() {
		// init runs from the constructor, so the fragment's context, options list and save button
		// must be available when the presenter is built.
		Context context							= notificationsSettingsFragment.getContext();
		RecyclerView optionsRecyclerView 		= notificationsSettingsFragment.getOptions();

		notificationsSettingsFragment.getSaveChanges().setOnClickListener(this);
		optionsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new NotificationsSettingsRecyclerListAdapter(context, getOptions());
		optionsRecyclerView.setAdapter(adapter);
	}

	/**
	 * Handle the view's click events
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.savePreferencesButton) {
			notificationsSettingsFragment.showHud();
			// Settings are keyed by idNotification, so two settings with the same id leave only
			// the later one's value; enabled is stored through String.valueOf, so true becomes
			// "true".
			HashMap<String, String> notificationDataList	=	new HashMap<>();
			VXArrayList notificationSettingsList			=	adapter.getNotificationSettings();
			for (int i = 0; i < notificationSettingsList.size(); i++) {
				NotificationSetting notificationSetting		=	(NotificationSetting) notificationSettingsList.get(i);
				notificationDataList.put(notificationSetting.idNotification, String.valueOf(notificationSetting.enabled));
			}
			E510Utils
				.getJobManager()
				.addJobInBackground(new JobSetNotificationSettings(
						"NOTIFICATION_SETTING_UPDATED",
						notificationDataList
			));
		}
	}

	/**
	 * getOptions: get the notification settings
	 * @return array list with full notification settings
	 */
	private ArrayList getOptions() {
		// A new list is built on each call; init calls it once to build the adapter.
		ArrayList notificationSettings	=	new ArrayList();
		notificationSettings.add(NOTIFICATION_TYPE_NEW_USER);
		notificationSettings.add(NOTIFICATION_TYPE_NEW_MEETING);
		notificationSettings.add(NOTIFICATION_TYPE_GALLERY_PERMISSIONS);
		notificationSettings.add(NOTIFICATION_TYPE_PHOTO);
		notificationSettings.add(NOTIFICATION_TYPE_NEW_FOLLOWER);
		notificationSettings.add(NOTIFICATION_TYPE_NEW_VALORATION);
		notificationSettings.add(NOTIFICATION_TYPE_LIKE_PROFILE);
		notificationSettings.add(NOTIFICATION_TYPE_LIKE_PHOTO);
		notificationSettings.add(NOTIFICATION_TYPE_UPLOADED_PHOTO);
		return notificationSettings;
	}

	/**
	 * Process events of back-end job response NOTIFICATION_SETTINGS, NOTIFICATION_SETTING_UPDATED
	 * @param response
	 */	
	public void onMessageEvent(VXEventResponse response) {
		try {
			// Replies with any other sender code are ignored and leave the hud as it is.
			if (response.senderCode != null) {
				if (response.senderCode.equals("NOTIFICATION_SETTINGS")) {
					// On a non-zero code hideHud is not called here; the reply goes to the
					// fragment's processResponse instead.
					if (response.code == 0) {
						notificationsSettingsFragment.hideHud();
						adapter.setNotificationSettings((VXArrayList) response.object);
					} else notificationsSettingsFragment.processResponse(response);	
				} else if (response.senderCode.equals("NOTIFICATION_SETTING_UPDATED")) {
					if (response.code == 0) {
						// A successful save hides the hud and shows a confirmation alert.
						notificationsSettingsFragment.hideHud();
						String  message  = notificationsSettingsFragment.getResources().getString(R.string.notification_alert_message);
						notificationsSettingsFragment.showAlert(message);
					} else notificationsSettingsFragment.processResponse(response);
				}
			}
		} catch (Exception e) {
			// Exceptions, such as a response object of the wrong type for the cast, are logged and
			// not rethrown.
			LogUtil.logE(TAG, "onMessageEvent: "+e.getMessage(), e);
		}
	}

}
