/*
 * Shows five choice layouts (male, female, couple, club and partner) and hands the fragment to a
 * GenderPresenter. onCreateView inflates the layout, stores the five layouts in fields, tints the
 * four person icons dark grey and applies the standard font. It builds the presenter last, after
 * those fields are set, and the public getters let outside code such as that presenter reach the
 * layouts. onCreate sets an empty title and a transparent toolbar through mListener when it is
 * present.
 */
package com.e510.chill.view.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.e510.chill.R;
import com.e510.chill.presenter.profile.GenderPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;

public class GenderFragment extends CABaseFragment {

    /**
     * Logger tag
     */
    private static final String TAG = LogUtil.makeLogTag(GenderFragment.class);

    /*
    * Miembros privados para acceder a las views
    * */

    private GenderPresenter genderPresenter;

    /**
     * The five layout fields stay null until onCreateView runs, so the getters return null before
     * then.
     */
    private LinearLayout maleLayoutButton;

    private LinearLayout femaleLayoutButton;

    private LinearLayout coupleLayoutButton;

    private LinearLayout clubLayoutButton;

    private LinearLayout partnerLayoutButton;




    public LinearLayout getMaleLayoutButton() {
        return maleLayoutButton;
    }

    public LinearLayout getFemaleLayoutButton() {
        return femaleLayoutButton;
    }

    public LinearLayout getCoupleLayoutButton() {
        return coupleLayoutButton;
    }

    public LinearLayout getClubLayoutButton() {
        return clubLayoutButton;
    }

    public LinearLayout getPartnerLayoutButton() {
        return partnerLayoutButton;
    }

    public static GenderFragment newInstance() {
        return new GenderFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Title and toolbar changes go through mListener only when it is set; without it they are
        // skipped.
        if (mListener != null) {

            mListener.setTitleNavigationBar(getTitleId());

            mListener.setToolbarBackgroundColor(R.color.transparent);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gender, container, false);

        /*
        * Leemos los views
        * */

        maleLayoutButton = (LinearLayout)root.findViewById(R.id.male_layout_button);
        femaleLayoutButton = (LinearLayout)root.findViewById(R.id.female_layout_button);
        coupleLayoutButton = (LinearLayout)root.findViewById(R.id.couple_layout_button);
        clubLayoutButton = (LinearLayout)root.findViewById(R.id.club_layout_button);
        partnerLayoutButton = (LinearLayout)root.findViewById(R.id.partner_layout_button);




        final ImageView icMan = (ImageView) root.findViewById(R.id.ic_man);
        final ImageView icGirl = (ImageView) root.findViewById(R.id.ic_girl);
        final ImageView icCoupleMan = (ImageView)root.findViewById(R.id.ic_boy_couple);
        final ImageView icCoupleGirl = (ImageView)root.findViewById(R.id.ic_girl_couple);


        // All four person icons get the same dark grey tint.
        icMan.setColorFilter(Utils.getColor(getActivity(), R.color.dark_grey));
        icGirl.setColorFilter(Utils.getColor(getActivity(), R.color.dark_grey));
        icCoupleMan.setColorFilter(Utils.getColor(getActivity(),R.color.dark_grey));
        icCoupleGirl.setColorFilter(Utils.getColor(getActivity(),R.color.dark_grey));


        FontUtils.setStandarTypeValueText(root, getContext());

        setHasOptionsMenu(true);

        // Called after every layout field is assigned, so the presenter created here can reach the
        // found views through the getters.
        init();

        return root;
    }

    private void init(){
        genderPresenter = new GenderPresenter(GenderFragment.this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears the existing items before calling super, so the menu holds only what super
            // adds; any failure is logged, not thrown.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        }catch (Exception ex){
            LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
        }
    }


    @Override
    public boolean onBackPressed() {
        // Back handling is left entirely to the base fragment.
        return super.onBackPressed();
    }


    @Override
    public boolean isSecondLevel() {
        // Returns true, marking this screen as second level for the base fragment.
        return true;
    }


}
