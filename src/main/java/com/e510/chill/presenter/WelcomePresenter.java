/*
 * Wires the welcome screen's entry and register buttons to this presenter. A click on either one
 * adds the login or the registration fragment to the welcome activity with an animation.
 */
package com.e510.chill.presenter;

import android.view.View;

import com.e510.chill.R;
import com.e510.chill.view.activity.WelcomeActivity;
import com.e510.chill.view.fragment.login.LoginFragment;
import com.e510.chill.view.fragment.login.RegisterFragment;

public class WelcomePresenter implements View.OnClickListener {

    private WelcomeActivity welcomeActivity;

    public WelcomePresenter(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;

        init();
    }

    private void init() {
        // If the activity is null, neither button gets this listener, so onClick never fires from
        // them.
        if (welcomeActivity != null) {
            welcomeActivity.getEntryButton().setOnClickListener(this);
            welcomeActivity.getRegisterButton().setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; a click from any other view does nothing.
        int id = v.getId();
        if (id == R.id.welcome_entry_button) {
            welcomeActivity.addFragmentAnimated(LoginFragment.newInstance());
        } else if (id == R.id.welcome_register_button) {
            welcomeActivity.addFragmentAnimated(RegisterFragment.newInstance());
        }
    }
}
