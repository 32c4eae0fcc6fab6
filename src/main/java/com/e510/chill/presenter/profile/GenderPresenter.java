package com.e510.chill.presenter.profile;

import android.os.Parcel;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.fragment.profile.ClubCodeFragment;
import com.e510.chill.view.fragment.profile.GenderFragment;
import com.e510.chill.view.fragment.profile.PartnerCodeFragment;
import com.e510.chill.view.fragment.profile.ProfileFragment;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.fragment.listener.BaseFragmentListener;
import com.e510.libutils.utils.LogUtil;

/**
 * First step of creating a profile. Male, female and couple open the profile form of that type at
 * once. Club and partner first ask for the code that the backend checks; the form of that type
 * opens once the code screen reports ClubCodePassed or PartnerCodePassed.
 */
public class GenderPresenter implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(GenderPresenter.class);

    private GenderFragment genderFragment;

    /**
     * The fragment's views must already be bound, since the buttons are read here.
     */
    public GenderPresenter(GenderFragment genderFragment) {
        this.genderFragment = genderFragment;
        init();
    }

    private void init() {
        genderFragment.getMaleLayoutButton().setOnClickListener(this);
        genderFragment.getFemaleLayoutButton().setOnClickListener(this);
        genderFragment.getCoupleLayoutButton().setOnClickListener(this);
        genderFragment.getClubLayoutButton().setOnClickListener(this);
        genderFragment.getPartnerLayoutButton().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a host nothing can be opened.
        BaseFragment.OnFragmentInteractionListener listener = genderFragment.mListener;
        if (listener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.male_layout_button) {
            openProfile(Constants.SEX_MALE);
        } else if (id == R.id.female_layout_button) {
            openProfile(Constants.SEX_FEMALE);
        } else if (id == R.id.couple_layout_button) {
            openProfile(Constants.SEX_COUPLE);
        } else if (id == R.id.club_layout_button) {
            listener.addFragmentAnimated(ClubCodeFragment.newInstance(codeListener));
        } else if (id == R.id.partner_layout_button) {
            listener.addFragmentAnimated(PartnerCodeFragment.newInstance(codeListener));
        }
    }

    private void openProfile(int sex) {
        if (genderFragment.mListener != null) {
            genderFragment.mListener.addFragmentAnimated(ProfileFragment.newInstance(sex));
        }
    }

    /**
     * Hears the code screens. A passed code closes the code screen and opens the club or partner
     * form. Like the other code-screen listeners it writes nothing to a parcel.
     */
    private final BaseFragmentListener codeListener = new BaseFragmentListener() {
        @Override
        public void onActionPressed(int action) {
            try {
                if (action == ClubCodeFragment.ClubCodePassed || action == PartnerCodeFragment.PartnerCodePassed) {
                    if (genderFragment.mListener != null) {
                        genderFragment.mListener.performBackPressed();
                    }
                    openProfile(action == ClubCodeFragment.ClubCodePassed ? Constants.SEX_CLUB : Constants.SEX_PARTNER);
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, "onActionPressed: " + e.getMessage(), e);
            }
        }

        @Override
        public void onPerformBackPressed() {
        }

        @Override
        public void updateToolbar() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    };
}
