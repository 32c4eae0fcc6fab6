/*
 * Drives a password-change screen. The constructor wires the save button and sets a hint and text
 * size on the three password fields. A click on save runs the form checks and, if they pass, shows
 * the hud and queues a background change-password job tagged "CHANGE_PASSWORD" with the current
 * and new password text. The job's reply comes back later through onMessageEvent, which matches
 * that same sender code to hide the hud and report the outcome. Every field value is read from the
 * fragment when needed; the presenter keeps no copy.
 */
package com.e510.chill.presenter.privacity;

import android.content.DialogInterface;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobChangePassword;
import com.e510.chill.view.custom.CAPassEditText;
import com.e510.chill.view.fragment.privacity.ChangePasswordFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.StringUtils;

public class ChangePasswordPresenter implements View.OnClickListener {

	private static final String TAG = LogUtil.makeLogTag(ChangePasswordFragment.class);

	/**
	 * Minimum length passed to each of the three length checks in validForm; with 6, a
	 * five-character entry in any field fails the form.
	 */
	private static int MIN_KEY_CHAR = 6;

	private ChangePasswordFragment changePasswordFragment;

	/**
	 * Constructs ChangePasswordPresenter
	 * @param changePasswordFragment
	 */
	public ChangePasswordPresenter(ChangePasswordFragment changePasswordFragment) {
		this.changePasswordFragment = changePasswordFragment;
		// init runs from the constructor, so the fragment's save button and password fields must
		// already exist when the presenter is built.
		init();
	}

	/**
	 * Initialize the controller
	 */
	private void init() {
		changePasswordFragment.getSaveChanges().setOnClickListener(this);
		setCAKeyEditTextValues(changePasswordFragment.getCurrentPass(), R.string.current_password_hint, R.dimen.change_pass_text_size);
		setCAKeyEditTextValues(changePasswordFragment.getNewPass(), R.string.new_password_hint, R.dimen.change_pass_text_size);
		setCAKeyEditTextValues(changePasswordFragment.getRepeatPass(), R.string.repeat_new_password_hint, R.dimen.change_pass_text_size);
	}

	private void setCAKeyEditTextValues(CAPassEditText edt, int hint, int textSize) {
		// The hint is resolved through the fragment's string resources before it is set on the
		// field.
		edt.setHint(changePasswordFragment.getString(hint));
		edt.setTextSize(textSize);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the save button is handled; clicks on any other view do nothing.
		if (id == R.id.save_changes) {
			if (validForm()) {
				changePasswordFragment.showHud();
				// This sender code is the key onMessageEvent matches on; the hud shown above stays
				// up until that reply arrives.
				E510Utils.getJobManager().addJobInBackground(new JobChangePassword(
						"CHANGE_PASSWORD",
						changePasswordFragment.getCurrentPass().getText(),
						changePasswordFragment.getNewPass().getText()
				));
			}
		}
	}

	/**
	 * validate form
	 * @return true if all fields are valid
	 */
	private boolean validForm() {
		// Checks run in a fixed order and stop at the first failure, showing one alert for it: all
		// three fields filled, none with a space, each at least MIN_KEY_CHAR long, and new equal
		// to repeat. The current password is compared with nothing here; the server reply decides
		// whether it is right.
		if (StringUtils.isEmptyField(changePasswordFragment.getCurrentPass().getText())||
				StringUtils.isEmptyField(changePasswordFragment.getNewPass().getText())||
				StringUtils.isEmptyField(changePasswordFragment.getRepeatPass().getText())) {
			changePasswordFragment.showAlert(R.string.fill_all_fields);
			return false;
		}
		if (StringUtils.hasSpace(changePasswordFragment.getCurrentPass().getText())||
				StringUtils.hasSpace(changePasswordFragment.getNewPass().getText())||
				StringUtils.hasSpace(changePasswordFragment.getRepeatPass().getText())) {
			changePasswordFragment.showAlert(R.string.no_space_char);
			return false;

		}
		if (StringUtils.passDoesntHaveMinChar(changePasswordFragment.getCurrentPass().getText(), MIN_KEY_CHAR)||
				StringUtils.passDoesntHaveMinChar(changePasswordFragment.getNewPass().getText(), MIN_KEY_CHAR)||
				StringUtils.passDoesntHaveMinChar(changePasswordFragment.getRepeatPass().getText(), MIN_KEY_CHAR)) {
			changePasswordFragment.showAlert(R.string.pass_size_message);
			return false;

		}
		// Only new and repeat are compared; for example new "abcdef" and repeat "abcdeg" pass
		// every earlier check but fail here.
		if (!StringUtils.stringEqualToString(changePasswordFragment.getNewPass().getText(),
				changePasswordFragment.getRepeatPass().getText())) {
			changePasswordFragment.showAlert(R.string.passwords_should_be_equals);
			return false;

		}return true;
	}

	/**
	 * Process events of back-end job response CHANGE_PASSWORD
	 * @param response
	 */		
	public void onMessageEvent(VXEventResponse response) {
		try {
			if (response.senderCode != null) {
				// Replies with another sender code still hide the hud through the else branch,
				// while a reply with a null sender code leaves it showing.
				if (response.senderCode.equals("CHANGE_PASSWORD")) {
					changePasswordFragment.hideHud();
					// Code 0 means success, -2 maps to the wrong-current-password alert, and any
					// other code goes to the fragment's generic processResponse.
					if (response.code == 0) {
						String title = changePasswordFragment.getResources().getString(R.string.info),
								message = changePasswordFragment.getResources().getString(R.string.change_password_succes);
						changePasswordFragment.showAlert(title, message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The screen closes only if the active fragment is a
								// ChangePasswordFragment when the dialog button is pressed, so
								// another screen shown on top is left in place.
								BaseFragment subfragment = changePasswordFragment.mListener.getActiveFragment();
								if (subfragment!=null) {
									if (subfragment instanceof ChangePasswordFragment) {
										changePasswordFragment.closeThis();
									}
								}
							}
						});
					} else if (response.code == -2) {
						changePasswordFragment.showAlert(R.string.old_password_not_correct);
					} else changePasswordFragment.processResponse(response);
				} else {
					changePasswordFragment.hideHud();
				}
			}
		} catch (Exception e) {
			// Any exception while handling the reply is logged and not rethrown.
			LogUtil.logE(TAG, "onMessageEvent: "+e.getMessage(), e);
		}
	}
}
