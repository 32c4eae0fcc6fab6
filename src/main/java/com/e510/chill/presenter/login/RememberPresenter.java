/*
 * Handles the forgotten-key screen. A click on the restore button reads the typed phone or email;
 * when the text is not empty, it shows a progress hud and queues a background recovery job tagged
 * RECOVERY_PASSWORD. onMessageEvent takes that job's response, hides the hud, and either shows a
 * success dialog whose button closes the screen or hands the error to the fragment's response
 * handling. An empty field only shows an info alert and queues nothing.
 */
package com.e510.chill.presenter.login;

import android.content.DialogInterface;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobRecoveryPassword;
import com.e510.chill.view.fragment.login.RememberFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

public class RememberPresenter implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(RememberPresenter.class);

    private RememberFragment rememberFragment;

    public RememberPresenter(RememberFragment rememberFragment){
        this.rememberFragment = rememberFragment;
        init();
    }

    private void init(){
        rememberFragment.getRestoreKeyButton().setOnClickListener(this);
    }

    /**
     * This method only checks that the phone or email isn't empty
     * @param phoneOrEmail text typed by the user
     * @return true when the text isn't empty
     */
    private boolean isValidPhoneOrEmail(String phoneOrEmail){
        boolean result = false;
        // Only the length is tested, with no trim, so text made of a single space passes and is
        // sent as is.
        if(phoneOrEmail.length()>0){
            result = true;
        }
        return result;
    }

    /**
     * This method is call petition at backend for the restoring password
     */
    private void restorePassAction(){

        // The text is not trimmed here, unlike the login form, so surrounding spaces reach the
        // job.
        String email = rememberFragment.getEditTxtPhoneOrMail().getText().toString();

        if(isValidPhoneOrEmail(email)){
            // The hud shown here stays up until onMessageEvent receives the RECOVERY_PASSWORD
            // response.
            rememberFragment.showHud();

            E510Utils.getJobManager().addJobInBackground(new JobRecoveryPassword(
                    "RECOVERY_PASSWORD", email));
        }
        else{
            // No job is queued in this branch, so no response event follows and no hud needs
            // hiding.
            rememberFragment.showAlert(
                    rememberFragment.getString(R.string.info),
                    rememberFragment.getString(R.string.recovery_void_edit_text_message), null);
        }
    }

    /**
     * Control of clicks on the view
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.restore_pass_button) {
            restorePassAction();
        }

    }

    /**
     * Manage response for remember password request
     * @param eventResponse response of the recovery password job
     */
    public void onMessageEvent(VXEventResponse eventResponse) {

        try {

            if (eventResponse != null) {

                // Events from other senders are ignored. The hud is hidden before branching, so
                // both the success and error paths clear it.
                if ("RECOVERY_PASSWORD".equals(eventResponse.senderCode)) {

                    rememberFragment.hideHud();

                    if (eventResponse.code == 0) {


                        rememberFragment.showAlert(rememberFragment.getString(R.string.info),
                                rememberFragment.getString(R.string.success_recovery_password_petition),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen closes only after the user dismisses the
                                        // success dialog.
                                        rememberFragment.closeThis();
                                    }
                                });
                    }
                    else{
                        rememberFragment.processResponse(eventResponse);
                    }
                }

            }
        }
        catch (Exception e){
            // Exceptions are logged and not rethrown, so a bad event cannot break the caller.
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }
}
