package com.e510.chill.presenter.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobLoginUser;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.EditTextUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.login.LoginFragment;
import com.e510.chill.view.fragment.login.RememberFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.utils.StringUtils;

/**
 * Presenter of login, where can handles the business logic
 *
 */

public class LoginPresenter implements View.OnClickListener  {

    private LoginFragment loginFragment;

    /**
     * Constructor of class, stores the fragment and initializes the view
     * @param loginFragment fragment that shows the login form
     */
    public LoginPresenter(LoginFragment loginFragment){
        this.loginFragment = loginFragment;

        // init runs from the constructor, so the fragment's views must already exist when the
        // presenter is built, or these getters would return null.
        init();
    }

    /**
     * Method where we define the listeners of elements of the layout and fill in the stored
     * user email
     */
    private void init(){
        loginFragment.getEntryButton().setOnClickListener(this);
        loginFragment.getRememberKeyButton().setOnClickListener(this);
        loginFragment.getShowKeyLayout().setOnClickListener(this);

        // The field is prefilled only when an email is stored, for example after registration. A
        // null leaves the field as it is.
        if(CAStorage.getUserEmail() != null){
            loginFragment.getEmail().setText(CAStorage.getUserEmail());
        }
    }

    /**
     * Action Manager of elements pressed
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.entry_button) {
            loginAction();
        } else if (id == R.id.login_remember_key) {
            if(loginFragment!=null && loginFragment.mListener!=null){
                loginFragment.mListener.addFragmentAnimated(RememberFragment.newInstance());
            }
        } else if (id == R.id.login_eye_layout) {
            EditTextUtils.showOrHideKey(loginFragment.getKey());
        } else if (id == R.id.back_button) {
            if (loginFragment != null) {
                loginFragment.mListener.performBackPressed();
            }
        }
    }

    /**
     * This method validate and send the petition at backend for login user
     */
    private void loginAction(){
        // When the form is invalid, nothing is sent and no hud is shown. validForm has already
        // shown the alert.
        if(validForm()){
            loginFragment.showHud();

            // Responses come back tagged with "LOGIN_USER", and RegisterPresenter matches on the
            // same string, so the two must stay equal.
            E510Utils.getJobManager().addJobInBackground(
                    new JobLoginUser("LOGIN_USER",
                            loginFragment.getEmail().getText().toString().trim(),
                            loginFragment.getKey().getText().toString().trim()));

        }
    }

    /**
     * This method is validate the login form for no empty values and no spaces char in
     * user password or email
     */
    private boolean validForm(){
        if(StringUtils.isEmptyField(loginFragment.getKey().getText().toString().trim())
                || StringUtils.isEmptyField(loginFragment.getEmail().getText().toString().trim())){
            loginFragment.showAlert(R.string.fill_all_fields);
        }
        else if(StringUtils.hasSpace(loginFragment.getKey().getText().toString().trim())
                ||StringUtils.hasSpace(loginFragment.getEmail().getText().toString().trim())){
            loginFragment.showAlert(R.string.no_space_char);
        }
        else{
            return true;
        }
        return false;
    }

    /**
     * This method is executed when the login process is OK, opens the main screen and closes
     * the current activity
     */
    public void loginOk(){
        loginOk(loginFragment.getActivity());
    }

    /**
     * This method is static so RegisterPresenter can open the main screen without a
     * LoginPresenter. Calling finish after startActivity keeps back from returning to this screen.
     */
    public static void loginOk(Activity context) {

        Intent mainIntent = new Intent(context, MainActivity.class);
        context.startActivity(mainIntent);
        context.finish();
    }

}
