/*
 * Drives the sign-up form: it wires click listeners, checks the fields, and queues a background
 * registration job, then handles the job results that arrive as events on the main thread. A
 * successful registration leads straight into a login job and then a Firebase sign-in. The
 * progress hud shown by registerAction stays up across all three steps until the final response or
 * a failure hides it. Each response is matched by the sender code string its job was queued with,
 * so the strings in the job constructors and in onMessageEvent must stay identical. Failures
 * either show an alert or send the user back to the login screen.
 */
package com.e510.chill.presenter.login;

import android.content.DialogInterface;
import android.view.View;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobLoginUser;
import com.e510.chill.manager.jobs.backend.JobRegisterUser;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.fragment.login.LoginFragment;
import com.e510.chill.view.fragment.login.RegisterFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.e510.libutils.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of register, is the controller of the view (Business logic)
 *
 */
public class RegisterPresenter implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(RegisterPresenter.class);
    /**
     * Minimum key length passed to passDoesntHaveMinChar for both the key and its repeat.
     */
    private static int MIN_KEY_CHAR = 6;

    /**
     * Owning fragment; every view lookup, alert, hud and navigation call goes through it, so the
     * constructor assigns it before init runs.
     */
    RegisterFragment registerFragment;

    /**
     * Constructor of class, init default design params and confs
     * @param registerFragment fragment that shows the register form
     */
    public RegisterPresenter(RegisterFragment registerFragment){
        this.registerFragment = registerFragment;
        init();
    }

    /**
     * Initialize the listeners, and hardcode generic data
     */
    private void init(){
        registerFragment.getEntry().setOnClickListener(this);
        // The hints for both key fields are set in code from string resources.
        registerFragment.getKey().setHint(registerFragment.getString(R.string.resd_password));
        registerFragment.getRepeteKey().setHint(registerFragment.getString(R.string.repeat_key));
        registerFragment.getTxtTermsConditions().setOnClickListener(this);
        registerFragment.getTxtPrivacyPolicy().setOnClickListener(this);
    }

    /**
     * Implemented listeners for manage controller affectations
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.entry) {
            // The register button queues a job only when validForm passes; the outcome arrives
            // later in onMessageEvent.
            registerAction();
        } else if (id == R.id.txt_terms_conditions) {

            WebViewFragment webViewFragment =
                    WebViewFragment.newInstanceWithFakeToolbar(
                            Constants.getInstance().URL_TERMS_CHILLAPP,
                            registerFragment.getString(R.string.terms_and_conditions));

            // The terms and privacy links open the page in an in-app web view, pushed through the
            // fragment's listener, using URLs held by the Constants singleton.
            registerFragment.mListener.addFragmentAnimated(webViewFragment);
        } else if (id == R.id.txt_privacity_policy) {

            WebViewFragment webViewFragment2 =
                    WebViewFragment.newInstanceWithFakeToolbar(
                            Constants.getInstance().URL_PRIVACY_CHILLAPP,
                            registerFragment.getString(R.string.privacy_policy));

            registerFragment.mListener.addFragmentAnimated(webViewFragment2);
        }
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its alert and returns false,
     * so the user sees one message at a time. For example, two different keys that both contain a
     * space produce the mismatch alert, not the space alert, because equality is tested first.
     */
    private boolean validForm(){

        if(StringUtils.isEmptyField(registerFragment.getKey().getText())
                || StringUtils.isEmptyField(registerFragment.getRepeteKey().getText())
                || StringUtils.isEmptyField(registerFragment.getEmail().getText().toString())){
            registerFragment.showAlert(R.string.fill_all_fields);
            return false;
        }
        else if(!StringUtils.stringEqualToString(registerFragment.getKey().getText(),
                                                    registerFragment.getRepeteKey().getText())){
            registerFragment.showAlert(R.string.passwords_should_be_equals);
            return false;
        }
        else if(StringUtils.hasSpace(registerFragment.getKey().getText())
                || StringUtils.hasSpace(registerFragment.getRepeteKey().getText())){
            registerFragment.showAlert(R.string.no_space_char);
            return false;
        }
        else if(StringUtils.passDoesntHaveMinChar(registerFragment.getKey().getText(), MIN_KEY_CHAR)
                || StringUtils.passDoesntHaveMinChar(registerFragment.getRepeteKey().getText(), MIN_KEY_CHAR)){
            registerFragment.showAlert(R.string.pass_size_message);
            return false;
        }
        else if(!registerFragment.getCheckboxTermsAndConditions().isChecked()){
            registerFragment.showAlert(R.string.should_be_accept_terms_and_conditions);
            return false;
        }
        else if(!registerFragment.getCheckboxPrivacyPolicy().isChecked()){
            registerFragment.showAlert(R.string.should_be_accept_privacy_policy);
            return false;
        }
        else if(!registerFragment.getCheckboxIsAdult().isChecked()){
            registerFragment.showAlert(R.string.you_must_be_at_least_eighteen);
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Action to send register data to backend
     */
    private void registerAction(){

        if(validForm()){

            registerFragment.showHud();

            E510Utils.getJobManager().addJobInBackground(
                    new JobRegisterUser("REGISTER_USER",
                            registerFragment.getEmail().getText().toString(),
                            registerFragment.getKey().getText()));

        }
    }

    /**
     * Register action that has need validated mail
     */
    private void registerOkValidatedManual(){

        // The email is stored even though no login follows, so LoginPresenter can fill it into the
        // login form later.
        CAStorage.setUserEmail(registerFragment.getEmail().getText().toString());

        registerFragment.showAlert(registerFragment.getString(R.string.info),
                registerFragment.getString(R.string.should_be_activated_your_account_by_email),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // When the alert is dismissed, the register screen is popped and the login
                        // screen is added without animation, so the user signs in there after
                        // activating the account.
                        registerFragment.mListener.performBackPressed();

                        registerFragment.mListener.addFragment(
                                LoginFragment.newInstance(), FragmentAnimation.NONE_PUSH);
                    }
                });

    }

    /**
     * Register ok, stores the user email and sends the login request for the new user
     */
    private void registerOk(){

        // The email must be stored before the login job answers, because the LOGIN_USER branch of
        // onMessageEvent reads it back from storage for the Firebase sign-in.
        CAStorage.setUserEmail(registerFragment.getEmail().getText().toString());

        // The hud stays visible here; it is hidden only when the login or Firebase response
        // arrives.
        E510Utils.getJobManager().addJobInBackground(
                new JobLoginUser("LOGIN_USER",
                        registerFragment.getEmail().getText().toString(),
                        registerFragment.getKey().getText().toString()));

    }

    /**
     * Manage response for register, it was handled by EventBus
     * @param eventResponse response of the backend or Firebase job
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        // Any exception while handling an event is logged and swallowed rather than passed back to
        // the event bus.
        try {
            if (eventResponse != null) {

                if("REGISTER_USER".equals(eventResponse.senderCode)){
                    // Code 0 means registered and ready to log in; code 1 means registered but the
                    // account must be activated by email first; any other code is an error.
                    if (eventResponse.code == 0) {

                        registerOk();
                    }
                    else if(eventResponse.code == 1){
                        registerFragment.hideHud();
                        registerOkValidatedManual();
                    }
                    else {

                        registerFragment.hideHud();

                        // Code -6 gets its own duplicated-email message; every other error goes to
                        // the fragment's generic response handling.
                        if (eventResponse.code == -6) {
                            registerFragment.showAlert(
                                    registerFragment.getString(R.string.attention),
                                    registerFragment.getString(R.string.email_error_repited));
                        } else {
                            registerFragment.processResponse(eventResponse);
                        }
                    }
                }
                else if("LOGIN_USER".equals(eventResponse.senderCode)){

                    if(eventResponse.code == 0){

                        String mail = CAStorage.getUserEmail();

                        // The Firebase sign-in uses the email stored by registerOk, the key still
                        // typed in the form and the stored unique_id preference; its result comes
                        // back as a Firebase_LOGIN_RES event.
                        E510Firebase.INSTANCE.loginUser(
                                E510Firebase.INSTANCE.getEmailAuthCredential(
                                        mail,registerFragment.getKey().getText().toString()),
                                mail,
                                Prefs.loadData("unique_id"));

                    }
                    else{
                        // A failed backend login sends the user to the login screen to retry by
                        // hand, since the account already exists at this point.
                        registerFragment.hideHud();

                        registerFragment.mListener.performBackPressed();

                        registerFragment.mListener.addFragment(
                                LoginFragment.newInstance(), FragmentAnimation.NONE_PUSH);

                    }
                }
                else if("Firebase_LOGIN_RES".equals(eventResponse.senderCode)){

                    registerFragment.hideHud();

                    if(eventResponse.code == 0){

                        // Flags the application to load its initial data, then opens the main
                        // activity and finishes the current one through LoginPresenter's static
                        // helper.
                        ChillApplication.INSTANCE.setLoadInitData(true);

                        LoginPresenter.loginOk(registerFragment.getActivity());

                    }
                    else{
                        // A Firebase failure takes the same route back to the login screen as a
                        // failed backend login.
                        registerFragment.hideHud();

                        registerFragment.mListener.performBackPressed();

                        registerFragment.mListener.addFragment(
                                LoginFragment.newInstance(), FragmentAnimation.NONE_PUSH);
                    }
                }
            } else {

                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        }
        catch (Exception e){

            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }
}
