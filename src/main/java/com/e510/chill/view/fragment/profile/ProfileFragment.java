/*
 * Builds the create/edit profile form, shapes it for the profile type and app variant, and hands
 * its behaviour to a CreateProfilePresenter. onCreate settles the profile type from the arguments
 * or the stored profile. onCreateView then binds every view, shows or hides sections by that type,
 * applies fonts and only then creates the presenter, so the public getters already return bound
 * views when the presenter gets this fragment. After that, activity results and main-thread event
 * bus messages are passed straight to the presenter, which keeps the form logic out of this class.
 */
package com.e510.chill.view.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.presenter.profile.CreateProfilePresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.custom.CASpinner;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends CABaseFragment {
    private static final String TAG = LogUtil.makeLogTag(ProfileFragment.class);
    /**
     * Bundle key for the profile type, written by newInstance(Integer) and read in onCreate.
     */
    private static String SEX_KEY = "SEX";
    /**
     * Created in init() at the end of onCreateView; it is null before that, so the forwarding
     * methods below depend on the view having been created.
     */
    private CreateProfilePresenter createEditProfilePresenter;
    private CASpinner profileWeightSpinner;
    private CASpinner profileHeightSpinner;
    private RelativeLayout profileAgeLayout;
    private RelativeLayout ageLayout;
    private TextView profileAgeTextView;
    private TextView profileAgeTextView2;
    private EditText nick;
    private ImageView icDropDown;
    private EditText profileDescription;
    private TextView profileDescriptionTextLenght;
    private CASpinner sexualPreferencesSpinner;
    private CASpinner sexualPreferencesSpinner2;
    private CASpinner urbanTribepinner;
    private ImageView profileUserImg;
    private RelativeLayout profileRootWithImg;
    private RelativeLayout takePhoto;
    private CASpinner complexionSpinner;
    private CASpinner complexionSpinner2;
    private CASpinner provinciaSpinner;
    private CASpinner paisSpinner;
    private CASpinner provincia2Spinner;
    private CASpinner pais2Spinner;
    private CardView editTextCardView;
    private ScrollView scroll;
    private LinearLayout profileFieldsLayout;
    /**
     * Profile type that picks which form sections are shown; it stays null until onCreate sets it
     * from the arguments or from the stored profile.
     */
    private Integer sexProfile;
    private TextView txtNickTitle;
    private TextView txtInformation;
    private FloatingActionButton btnCreateAccount;
    private TextView txtEmailTitle;
    private EditText etxtEmail;
    private EditText txtName1;
    private EditText txtName2;
    private EditText txtWeb;
    private TextView txtbirthDateTitle;
    private TextView txtbirthDateTitle2;
    /**
     * The fields ending in 2 are bound from layout ids that also end in 2 and get the same fonts
     * as the first set; the app-variant hiding in onCreateView does not touch them.
     */
    private CASpinner profileHeightSpinner2;
    private CASpinner profileWeightSpinner2;
    private RelativeLayout profileAgeLayout2;

    /**
     * These getters return the views bound in onCreateView and give code that holds this fragment,
     * such as the presenter, access to the form. They return null before the view is created.
     */
    public TextView getTxtNickTitle() {
        return txtNickTitle;
    }

    public TextView getTxtEmailTitle() {
        return txtEmailTitle;
    }

    public TextView getTxtbirthDateTitle() {
        return txtbirthDateTitle;
    }

    public EditText getEtxtEmail() {
        return etxtEmail;
    }

    public EditText getTxtWeb() {
        return txtWeb;
    }

    public EditText getTxtName1() {
        return txtName1;
    }

    public EditText getTxtName2() {
        return txtName2;
    }

    public TextView getTxtInformation() {
        return txtInformation;
    }

    public RelativeLayout getTakePhoto() {
        return takePhoto;
    }

    public RelativeLayout getProfileRootWithImg() {
        return profileRootWithImg;
    }

    public ImageView getProfileUserImg() {
        return profileUserImg;
    }

    public EditText getProfileDescription() {
        return profileDescription;
    }

    public TextView getProfileDescriptionTextLenght() {
        return profileDescriptionTextLenght;
    }

    public EditText getNick() {
        return nick;
    }

    public CASpinner getProfileWeightSpinner() {
        return profileWeightSpinner;
    }

    public CASpinner getProfileHeightSpinner() {
        return profileHeightSpinner;
    }

    public TextView getProfileAgeTextView() {
        return profileAgeTextView;
    }

    public RelativeLayout getProfileAgeLayout() {
        return profileAgeLayout;
    }

    public ImageView getIcDropDown() {
        return icDropDown;
    }

    public CASpinner getSexualPreferencesSpinner() {
        return sexualPreferencesSpinner;
    }

    public CASpinner getUrbanTribepinner() {
        return urbanTribepinner;
    }

    public CASpinner getComplexionSpinner() {
        return complexionSpinner;
    }

    public CASpinner getPaisSpinner() {
        return paisSpinner;
    }

    public CASpinner getProvinciaSpinner() {
        return provinciaSpinner;
    }

    public CASpinner getPais2Spinner() {
        return pais2Spinner;
    }

    public CASpinner getProvincia2Spinner() {
        return provincia2Spinner;
    }

    public RelativeLayout getAgeLayout() {
        return ageLayout;
    }

    public CardView getEditTextCardView() {
        return editTextCardView;
    }

    public ScrollView getScroll() {
        return scroll;
    }

    public LinearLayout getProfileFieldsLayout() {
        return profileFieldsLayout;
    }

    /**
     * May be null when the fragment has no arguments and there is no stored profile with a type.
     */
    public Integer getSexProfile() {
        return sexProfile;
    }

    public FloatingActionButton getBtnCreateAccount() {
        return btnCreateAccount;
    }

    public TextView getProfileAgeTextView2() {
        return profileAgeTextView2;
    }

    public CASpinner getComplexionSpinner2() {
        return complexionSpinner2;
    }

    public CASpinner getSexualPreferencesSpinner2() {
        return sexualPreferencesSpinner2;
    }

    public CASpinner getProfileWeightSpinner2() {
        return profileWeightSpinner2;
    }

    public CASpinner getProfileHeightSpinner2() {
        return profileHeightSpinner2;
    }

    public RelativeLayout getProfileAgeLayout2() {
        return profileAgeLayout2;
    }

    @Override
    public int getTitleId() {
        // An empty title; onCreate passes it to the navigation bar together with a transparent
        // toolbar background.
        return R.string.empty;
    }

    /**
     * Stores the type as an int, so onCreate takes it from the arguments and does not fall back to
     * the stored profile.
     */
    public static ProfileFragment newInstance(Integer sex) {
        ProfileFragment frag = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt(SEX_KEY, sex);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Creates the fragment without arguments, so onCreate takes the type from the stored profile
     * if one exists.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Bundle.getInt returns 0 when the key is missing, so once arguments exist sexProfile is
        // never null here.
        if (getArguments() != null) {
            sexProfile = getArguments().getInt(SEX_KEY);
        }
        // The fallback runs only when there were no arguments, for example after newInstance(),
        // and only if a stored profile with a non-null tipo exists.
        if (sexProfile == null && CAStorage.getProfile() != null && CAStorage.getProfile().tipo != null) {
            sexProfile = CAStorage.getProfile().tipo;
        }

        // The listener is optional; when it is absent the toolbar colour and title are left
        // unchanged.
        if (mListener != null) {
            mListener.setToolbarBackgroundColor(R.color.transparent);
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_create_edit_profile, container, false);

        profileFieldsLayout = (LinearLayout) rootView.findViewById(R.id.profile_fields_layout);
        scroll = (ScrollView) rootView.findViewById(R.id.scroll);
        editTextCardView = (CardView) rootView.findViewById(R.id.profile_edit_text_card_view);
        ageLayout = (RelativeLayout) rootView.findViewById(R.id.profile_age);
        sexualPreferencesSpinner = (CASpinner) rootView.findViewById(R.id.sexual_preferences_spinner);
        urbanTribepinner = (CASpinner) rootView.findViewById(R.id.profile_urban_tribe);
        complexionSpinner = (CASpinner) rootView.findViewById(R.id.profile_complexion);
        profileWeightSpinner = (CASpinner) rootView.findViewById(R.id.profile_weight);
        profileHeightSpinner = (CASpinner) rootView.findViewById(R.id.profile_height);
        icDropDown = (ImageView) rootView.findViewById(R.id.ic_drop_down);
        profileAgeLayout = (RelativeLayout) rootView.findViewById(R.id.profile_age_layout);
        profileAgeTextView = (TextView) rootView.findViewById(R.id.profile_age_textView);
        profileDescription = (EditText) rootView.findViewById(R.id.profile_description);
        profileDescriptionTextLenght = (TextView) rootView.findViewById(R.id.profile_description_text_length);
        nick = (EditText) rootView.findViewById(R.id.nick);
        profileRootWithImg = (RelativeLayout) rootView.findViewById(R.id.profile_root_with_img);
        profileUserImg = (ImageView) rootView.findViewById(R.id.profile_user_img);
        takePhoto = (RelativeLayout) rootView.findViewById(R.id.profile_take_photo);
        btnCreateAccount = (FloatingActionButton) rootView.findViewById(R.id.create_account);
        etxtEmail = (EditText) rootView.findViewById(R.id.email);
        txtInformation = (TextView) rootView.findViewById(R.id.information_text);
        txtNickTitle = (TextView) rootView.findViewById(R.id.nick_title);
        txtEmailTitle = (TextView) rootView.findViewById(R.id.email_title);
        txtbirthDateTitle = (TextView) rootView.findViewById(R.id.birth_date_title);
        paisSpinner = (CASpinner) rootView.findViewById(R.id.profile_pais);
        provinciaSpinner = (CASpinner) rootView.findViewById(R.id.profile_provincia);
        pais2Spinner = (CASpinner) rootView.findViewById(R.id.profile_pais2);
        provincia2Spinner = (CASpinner) rootView.findViewById(R.id.profile_provincia2);
        txtWeb = (EditText) rootView.findViewById(R.id.web);
        txtName1 = (EditText) rootView.findViewById(R.id.name1);
        txtName2 = (EditText) rootView.findViewById(R.id.name2);
        profileAgeLayout2 = (RelativeLayout) rootView.findViewById(R.id.profile_age_layout2);
        profileAgeTextView2 = (TextView) rootView.findViewById(R.id.profile_age_textView2);
        txtbirthDateTitle2 = (TextView) rootView.findViewById(R.id.birth_date_title2);
        sexualPreferencesSpinner2 = (CASpinner) rootView.findViewById(R.id.sexual_preferences_spinner2);
        complexionSpinner2 = (CASpinner) rootView.findViewById(R.id.profile_complexion2);
        profileWeightSpinner2 = (CASpinner) rootView.findViewById(R.id.profile_weight2);
        profileHeightSpinner2 = (CASpinner) rootView.findViewById(R.id.profile_height2);

        // The type picks one of three layouts. A couple shows the layout2 card and both name rows.
        // A club or partner shows the web card, hides the layoutSub1 block and the information
        // text, and relabels the nick field as a name. Any other type keeps the layout's default
        // visibility.
        if (sexProfile == Constants.SEX_COUPLE) {

            CardView layoutCouple = (CardView) rootView.findViewById(R.id.layout2);
            LinearLayout txtNameOne = (LinearLayout) rootView.findViewById(R.id.layout_name1);
            LinearLayout txtNameTwo = (LinearLayout) rootView.findViewById(R.id.layout_name2);
            txtNameOne.setVisibility(View.VISIBLE);
            layoutCouple.setVisibility(View.VISIBLE);
            txtNameTwo.setVisibility(View.VISIBLE);
        } else if (sexProfile == Constants.SEX_CLUB || sexProfile == Constants.SEX_PARTNER) {
            CardView txtWebOnly = (CardView) rootView.findViewById(R.id.layoutWeb);
            LinearLayout profileData = (LinearLayout) rootView.findViewById(R.id.layoutSub1);
            txtWebOnly.setVisibility(View.VISIBLE);
            profileData.setVisibility(View.GONE);
            txtInformation.setVisibility(View.GONE);
            // Changes both the title and the hint of the nick field, so the same EditText collects
            // a name for these account types.
            getTxtNickTitle().setText(R.string.name);
            nick.setHint(R.string.name);

        }

        // The app variant checks run after the profile type branch and do not depend on it. The
        // swinger variant hides only the urban tribe spinner. The CoronaParty variant hides the
        // complexion, sexual preference, urban tribe, weight and height spinners of the first set
        // only.
        if (ChillApplication.isSwingerApp()) {
            urbanTribepinner.setVisibility(View.GONE);
        } else if (ChillApplication.isCoronaParty()) {
            complexionSpinner.setVisibility(View.GONE);
            sexualPreferencesSpinner.setVisibility(View.GONE);
            urbanTribepinner.setVisibility(View.GONE);
            profileWeightSpinner.setVisibility(View.GONE);
            profileHeightSpinner.setVisibility(View.GONE);
        }

        setFonts(rootView);
        setHasOptionsMenu(true);
        // Runs last, so the presenter is created only after every field above has been bound and
        // the visibility rules have been applied.
        init();

        return rootView;
    }

    /**
     * Gives the whole view tree the standard typeface first and then sets the bold font file on
     * each section title, so the titles get their bold face after the general pass. Views that the
     * type or variant rules hid still get their fonts.
     */
    private void setFonts(View rootView) {
        FontUtils.setStandarTypeValueText(rootView, getContext());

        FontUtils.setStandarTypeValueText(getTxtNickTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtEmailTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtbirthDateTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getComplexionSpinner().getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getSexualPreferencesSpinner().getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getUrbanTribepinner().getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getProfileWeightSpinner().getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getProfileHeightSpinner().getTitle(), getContext(), "VAGRounded-Bold.otf");

        // The web and name titles have no fields, so they are looked up by id on the root view
        // here.
        FontUtils.setStandarTypeValueText(rootView.findViewById(R.id.web_title), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(rootView.findViewById(R.id.name1_title), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(rootView.findViewById(R.id.name2_title), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(txtbirthDateTitle2, getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(sexualPreferencesSpinner2.getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(complexionSpinner2.getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(profileWeightSpinner2.getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(profileHeightSpinner2.getTitle(), getContext(), "VAGRounded-Bold.otf");

        FontUtils.setStandarTypeValueText(paisSpinner.getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(provinciaSpinner.getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(pais2Spinner.getTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(provincia2Spinner.getTitle(), getContext(), "VAGRounded-Bold.otf");

    }

    private void init() {
        createEditProfilePresenter = new CreateProfilePresenter(this);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears the menu so that no items added for other screens remain. Any exception from
            // clearing or from the base call is logged and swallowed, so the menu code cannot
            // crash the screen.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);

        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Keeps the base class back handling unchanged.
        return super.onBackPressed();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter gets every result, so it must tell its own request codes apart. This
        // throws if a result arrives before onCreateView has created the presenter.
        createEditProfilePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isSecondLevel() {
        // Reports to CABaseFragment that this is a second-level screen.
        return true;
    }



    @Override
    public boolean needEventBus() {
        // Returning true tells CABaseFragment that this fragment needs the event bus; the
        // @Subscribe handlers below depend on that.
        return true;
    }

    /**
     * EventBus picks the overload by event type and runs it on the main thread, so the presenter
     * can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        createEditProfilePresenter.onMessageEvent(eventResponse);
    }

    /**
     * Plain EventCode events take the same path to the presenter as server responses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCode eventCode) {
        createEditProfilePresenter.onMessageEvent(eventCode);
    }

}
