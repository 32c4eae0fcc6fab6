package com.e510.chill.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.e510.chill.R;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.profile.GenderFragment;
import com.e510.chill.view.fragment.profile.ProfileFragment;

/**
 * Hosts the profile screens. Started with create_profile=true it creates the profile: the type is
 * chosen first (GenderFragment), which then opens the form. With no extras it opens the form on the
 * stored profile. The form finishes this activity once the profile is saved.
 */
public class ProfileActivity extends CABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbar(toolbar);
        FontUtils.setStandarTypeValueText(getToolbar(), getBaseContext());

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(Constants.CREATE_PROFILE, false)) {
                showInitialFragment(GenderFragment.newInstance(), R.id.fragment_container);
            } else {
                showInitialFragment(ProfileFragment.newInstance(), R.id.fragment_container);
            }
        }
    }

    /**
     * The profile screens are all second level: the toolbar's up arrow goes back.
     */
    @Override
    public void showHideBackButton(boolean show) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            performBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
