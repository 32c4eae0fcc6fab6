/*
 * Builds the form for creating or editing a chill, or a party when the stored profile's tipo is
 * Constants.SEX_CLUB or Constants.SEX_PARTNER. onCreate reads the edit flag and the optional chill
 * from the arguments and fixes the party and multi-price flags. onCreateView binds every view,
 * then init relabels the form for parties, prefills capacity and creates either NewChillPresenter
 * or EditChillPresenter. That presenter gets this fragment, whose public getters expose the bound
 * views and flags, and it receives the event-bus messages forwarded here. A banner photo goes from
 * ProcessPhoto through the cropper back into onActivityResult, which keeps the cropped path in
 * fotoPath.
 */
package com.e510.chill.view.fragment.chills;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.PlaceAutocomplete;
import com.e510.chill.presenter.chills.NewChillPresenter;
import com.e510.chill.presenter.mychills.EditChillPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ProcessPhoto;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.custom.CASelectorFeatures;
import com.e510.chill.view.custom.tagText.CAFinderText;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.protocol.MediaManagerInterface;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kyleduo.switchbutton.SwitchButton;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewChillFragment extends CABaseFragment implements MediaManagerInterface {
    private final static String TAG = LogUtil.makeLogTag(NewChillFragment.class);
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them; both
     * sides must use the same strings.
     */
    private static final String CHILL_KEY = "CHILL_KEY";
    private static final String EDIT_KEY = "Edit";

    private FloatingActionButton btnCreateChill;
    private FloatingActionButton btnInviteChills;
    private RelativeLayout endDateLayout;
    private TextView totalTitleCharacters;
    private TextView txtPrivateChillDesc;
    private RelativeLayout startDateLayout;
    private TextView txtChillEndDay;
    private TextView txtChillStartDay;

    private Button cancelChillButton;
    private NewChillPresenter newChillPresenter;
    /**
     * Read from the arguments in onCreate; it picks the presenter class in init and the edit or
     * create title in getTitleId.
     */
    private boolean isEditChill;
    /**
     * Null when a new chill is being created; in edit mode it seeds fields such as the capacity
     * prefill.
     */
    private Chill chill;
    private EditText etxtChillTitle;
    private CAFinderText caFinderText;
    private TextView txtChillLocation;
    private SwitchButton switchPrivateChill;
    private EditText etxtCapacity;

    private EditText edtCollection;
    private EditText edtCollection2;
    private EditText edtCollection3;
    private SwitchButton switchPrice1;
    private RelativeLayout layoutKitty1;
    private SwitchButton switchPrice2;
    private RelativeLayout layoutKitty2;
    private SwitchButton switchPrice3;
    private RelativeLayout layoutKitty3;
    private EditText edtUbicationDescription;
    private TextView txtUbicationTotalCharacters;
    private CASelectorFeatures caSelectorFeatures;
    private CASelectorFeatures caSelectorJustHostTime;
    /**
     * True only when the stored profile's tipo is SEX_CLUB or SEX_PARTNER; it switches labels,
     * hints and hidden rows to their party versions.
     */
    private boolean isParty;
    /**
     * Taken from ChillApplication.isSwingerApp() in onCreate; when true, onCreateView shows the
     * second and third kitty rows and the first price switch.
     */
    private boolean multiPrice;
    private SwitchButton switchButtonJustHotTime;
    private SwitchButton switchButtonChillParty;

    private RelativeLayout ubicationLayout;

    private RelativeLayout alertLayout;
    private MainActivity mainActivity;
    private LinearLayout layoutCapacityChill;
    private TextView txtTitleCapacity;
    private TextView txtDescriptionCapacity;
    private TextView txtRemind;
    private ProcessPhoto processPhoto;
    private RelativeLayout layoutUploadBanner;
    private RelativeLayout takePhoto;
    private ImageView profileUserImg;
    /**
     * Path of the last successfully cropped image; stays null until a crop returns RESULT_OK.
     */
    private String fotoPath;

    /**
     * The view getters return null until onCreateView has bound the views, so callers must not use
     * them before the view exists.
     */
    public ImageView getProfileUserImg() {
        return profileUserImg;
    }

    public String getFotoPath() {
        return fotoPath;
    }

    public SwitchButton getSwitchButtonJustHotTime() {
        return switchButtonJustHotTime;
    }

    public SwitchButton getSwitchButtonChillParty() {
        return switchButtonChillParty;
    }

    public boolean isMultiPrice() {
        return multiPrice;
    }

    public boolean getIsParty() {
        return isParty;
    }

    public CASelectorFeatures getCaSelectorJustHostTime() {
        return caSelectorJustHostTime;
    }

    public CASelectorFeatures getCaSelectorFeatures() {
        return caSelectorFeatures;
    }

    public TextView getTxtUbicationTotalCharacters() {
        return txtUbicationTotalCharacters;
    }

    public FloatingActionButton getBtnInviteChills() {
        return btnInviteChills;
    }

    public EditText getEdtCollection() {
        return edtCollection;
    }

    /**
     * Returns the second collection field, and getEdtCollectionM below returns the third, matching
     * the second and third kitty rows.
     */
    public EditText getEdtCollectionW() {
        return edtCollection2;
    }

    public EditText getEdtCollectionM() {
        return edtCollection3;
    }

    public SwitchButton getSwitchPrice1() {
        return switchPrice1;
    }

    public RelativeLayout getLayoutKitty1() {
        return layoutKitty1;
    }

    public SwitchButton getSwitchPrice2() {
        return switchPrice2;
    }

    public RelativeLayout getLayoutKitty2() {
        return layoutKitty2;
    }

    public SwitchButton getSwitchPrice3() {
        return switchPrice3;
    }

    public RelativeLayout getLayoutKitty3() {
        return layoutKitty3;
    }

    public EditText getEdtUbicationDescription() {
        return edtUbicationDescription;
    }

    public TextView getTxtRemind() {
        return txtRemind;
    }

    public RelativeLayout getAlertLayout() {
        return alertLayout;
    }

    public RelativeLayout getEndDateLayout() {
        return endDateLayout;
    }

    public TextView getTxtPrivateChillDesc() {
        return txtPrivateChillDesc;
    }

    public TextView getTxtChillEndDay() {
        return txtChillEndDay;
    }

    public TextView getTxtChillStartDay() {
        return txtChillStartDay;
    }

    public RelativeLayout getStartDateLayout() {
        return startDateLayout;
    }

    public Button getCancelChillButton() {
        return cancelChillButton;
    }

    public TextView getTotalTitleCharacters() {
        return totalTitleCharacters;
    }

    public CAFinderText getCaFinderText() {
        return caFinderText;
    }

    public EditText getEtxtChillTitle() {
        return etxtChillTitle;
    }

    public TextView getTxtChillLocation() {
        return txtChillLocation;
    }

    public SwitchButton getSwitchPrivateChill() {
        return switchPrivateChill;
    }

    public RelativeLayout getUbicationLayout() {
        return ubicationLayout;
    }

    public Chill getChill() {
        return chill;
    }

    public FloatingActionButton getBtnCreateChill() {
        return btnCreateChill;
    }

    public LinearLayout getLayoutCapacityChill() {
        return layoutCapacityChill;
    }

    public TextView getTxtTitleCapacity() {
        return txtTitleCapacity;
    }

    public TextView getTxtDescriptionCapacity() {
        return txtDescriptionCapacity;
    }

    public EditText getEtxtCapacity() {
        return etxtCapacity;
    }


    /**
     * Method to obtain instance from this fragment
     *
     * @param isEditChill Boolean flag to the fragment
     * @param chill       Chill to edit, may be null
     * @return the new fragment instance
     */
    public static NewChillFragment newInstance(boolean isEditChill, Chill chill) {
        // The instance is created empty and configured through arguments so that the system can
        // recreate it with the no-argument constructor.
        NewChillFragment fragment = new NewChillFragment();
        // isParty is set here directly, but a field set this way does not survive recreation by
        // the system, so onCreate repeats the same profile check.
        Chiller chiller = CAStorage.getProfile();
        if (chiller != null && chiller.tipo != null && (chiller.tipo == Constants.SEX_CLUB || chiller.tipo == Constants.SEX_PARTNER)) {
            fragment.isParty = true;
        }
        
        Bundle args = new Bundle();
        args.putBoolean(EDIT_KEY, isEditChill);
        // A null chill is stored as well, and onCreate then reads it back as null, which means
        // create mode.
        args.putParcelable(CHILL_KEY, chill);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * This method is to get ResId for the title
     *
     * @return return the resource id with the text
     */
    @Override
    public int getTitleId() {
        // Combines both flags; for example, a party profile with isEditChill false gets
        // R.string.create_party.
        if (isParty)
            return isEditChill ? R.string.edit_party : R.string.create_party;
        else
            return isEditChill ? R.string.edit_chill : R.string.create_chill;
    }


    @Override
    public void onBecomeFrontFromBackPressed() {
        // Shows the floating toolbar button again when the user comes back to this screen, as init
        // does on first display.
        mainActivity.getMainActivityPresenter().showFloatingToolbarButton();
    }

    /**
     * When Fragment is created, will set the bundle to manage the states
     *
     * @param bundle bundle created
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The arguments are read before the title is set, so getTitleId already sees the correct
        // edit flag.
        if (getArguments() != null) {
            isEditChill = getArguments().getBoolean(EDIT_KEY);
            chill = getArguments().getParcelable(CHILL_KEY);
        }
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
        }

        // Recomputes the party flag from the stored profile; a null profile or a null tipo leaves
        // isParty unchanged.
        Chiller chiller = CAStorage.getProfile();
        if (chiller != null && chiller.tipo != null && (chiller.tipo == Constants.SEX_CLUB || chiller.tipo == Constants.SEX_PARTNER))
            isParty = true;

        multiPrice = ChillApplication.isSwingerApp();
        // mainActivity is cached here because init, which runs later from onCreateView, calls its
        // presenter; the cast requires the host to be a MainActivity.
        mainActivity = (MainActivity) getActivity();

    }

    /**
     * When Fragment is created, then call his layout and inflate his UI components
     *
     * @param inflater           View to inflate layout
     * @param container          Container with the views
     * @param savedInstanceState Bundle with the states
     * @return Return the view to show
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Every field is bound before init(view), because init reads these fields and passes this
        // fragment to the presenter it creates.
        View view = inflater.inflate(R.layout.fragment_new_chills, container, false);
        btnCreateChill = view.findViewById(R.id.new_chills_create_chills_button);
        btnInviteChills = view.findViewById(R.id.floating_button_invite_chills);
        txtPrivateChillDesc = view.findViewById(R.id.private_chill_text_desc);
        ubicationLayout = view.findViewById(R.id.ubication_layout);
        totalTitleCharacters = view.findViewById(R.id.new_chills_total_title_characters);
        cancelChillButton = view.findViewById(R.id.cancel_chills_button);
        caFinderText = view.findViewById(R.id.new_chill_description);
        etxtChillTitle = view.findViewById(R.id.new_chill_title);
        txtChillLocation = view.findViewById(R.id.txt_chill_location);
        switchPrivateChill = view.findViewById(R.id.switch_is_private_chill);
        startDateLayout = view.findViewById(R.id.start_date_layout);
        endDateLayout = view.findViewById(R.id.end_date_layout);
        txtChillStartDay = view.findViewById(R.id.new_chill_start_day);
        txtChillEndDay = view.findViewById(R.id.new_chill_end_day);
        alertLayout = view.findViewById(R.id.alert_layout);
        txtRemind = view.findViewById(R.id.txt_add_remind);

        edtCollection = view.findViewById(R.id.new_chill_collection);
        edtCollection2 = view.findViewById(R.id.new_chill_collection2);
        edtCollection3 = view.findViewById(R.id.new_chill_collection3);
        switchPrice1 = view.findViewById(R.id.switchPrice1);
        layoutKitty1 = view.findViewById(R.id.layoutKitty1);
        switchPrice2 = view.findViewById(R.id.switchPrice2);
        layoutKitty2 = view.findViewById(R.id.layoutKitty2);
        switchPrice3 = view.findViewById(R.id.switchPrice3);
        layoutKitty3 = view.findViewById(R.id.layoutKitty3);

        // Without multi-price these views keep the visibility set in the layout; this block only
        // makes them visible and never hides them.
        if (multiPrice) {
            (view.findViewById(R.id.kit1Img1)).setVisibility(View.VISIBLE);
            (view.findViewById(R.id.kit1Img2)).setVisibility(View.VISIBLE);
            (view.findViewById(R.id.rlKitty2)).setVisibility(View.VISIBLE);
            (view.findViewById(R.id.rlKitty3)).setVisibility(View.VISIBLE);
            (view.findViewById(R.id.switchPrice1)).setVisibility(View.VISIBLE);
        }

        edtUbicationDescription = view.findViewById(R.id.new_chill_ubication_description);
        txtUbicationTotalCharacters = view.findViewById(R.id.new_chill_ubication_total_characters);

        caSelectorFeatures = view.findViewById(R.id.caSelectorFeatures);
        caSelectorJustHostTime = view.findViewById(R.id.caSelectorJustHotTime);
        switchButtonJustHotTime = view.findViewById(R.id.switch_just_hot_time);
        switchButtonChillParty = view.findViewById(R.id.switch_chill_party);

        layoutUploadBanner = view.findViewById(R.id.layoutUploadBanner);
        profileUserImg = view.findViewById(R.id.profile_user_img);
        takePhoto = view.findViewById(R.id.profile_take_photo);

        layoutCapacityChill = view.findViewById(R.id.capacity_chill_layout);
        txtTitleCapacity = view.findViewById(R.id.capacity_chill_title);
        txtDescriptionCapacity = view.findViewById(R.id.capacity_chill_description);
        etxtCapacity = view.findViewById(R.id.capacity_chill_text);

        init(view);

        FontUtils.setStandarTypeValueText(view, getContext());

        return view;

    }

    private void init(final View view) {
        // ProcessPhoto gets this fragment as its MediaManagerInterface, so the permission and
        // photo callbacks below serve it.
        processPhoto = new ProcessPhoto(this);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processPhoto.openBottomSheet();
            }
        });

        // Sets the default description hint first; the party branch overwrites it with the party
        // wording.
        caFinderText.setTextHint(getString(R.string.chill_description));
        layoutUploadBanner.setVisibility(View.VISIBLE);

        // The party branch relabels the title, description, privacy, type and kitty texts, and
        // hides the just-hot-time switch row and its selector.
        if (isParty) {
            view.findViewById(R.id.view_margin).setVisibility(View.GONE);
            profileUserImg.setImageDrawable(ImageUtils.getDrawable(getActivity(), R.drawable.placeholder_image));
            etxtChillTitle.setHint(getString(R.string.title));
            caFinderText.setTextHint(getString(R.string.party_description));
            TextView txtChill = view.findViewById(R.id.private_chill_text);
            txtChill.setText(R.string.private_party);
            TextView textView = view.findViewById(R.id.txtSelectType);
            textView.setText(R.string.select_party_type);
            textView = view.findViewById(R.id.txtSelectType2);
            textView.setText(R.string.party_text);
            (cancelChillButton).setText(R.string.cancelar_party);
            (view.findViewById(R.id.rltJustHotTime)).setVisibility(View.GONE);
            (view.findViewById(R.id.caSelectorJustHotTime)).setVisibility(View.GONE);
            EditText editText = view.findViewById(R.id.new_chill_collection);
            editText.setHint(R.string.collection_ticket);
            txtChill = view.findViewById(R.id.kitty_desc);
            txtChill.setText(R.string.party_ticket_desc);
            // The chill-party switch is disabled and dimmed to 60% opacity, so a party profile
            // cannot change it.
            switchButtonChillParty.setEnabled(false);
            switchButtonChillParty.setAlpha(0.6f);
        }

        // Capacity is prefilled before the presenter exists, so the presenter starts from the
        // chill's stored ticket count.
        checkShowCapactity();
        // EditChillPresenter can be assigned to the NewChillPresenter field, so the rest of the
        // fragment talks to either one through the same reference.
        newChillPresenter = isEditChill ? new EditChillPresenter(this) : new NewChillPresenter(this);

        mainActivity.getMainActivityPresenter().showFloatingToolbarButton();
        newChillPresenter.updateNumTotalGuests();

        // The stored create-chill text appears as an alert only in create mode and only when it is
        // not null.
        if (!isEditChill) {
            String text = CAStorage.getTextCreateChill();
            if (text != null)
                showAlert(text);
        }
    }

    private void checkShowCapactity() {
        // The capacity block is always shown, for both create and edit.
        layoutCapacityChill.setVisibility(View.VISIBLE);
        // The capacity field is filled only when an existing chill carries numEntradasTotales; for
        // example, 50 becomes the text "50".
        if (chill != null && chill.numEntradasTotales != null)
            etxtCapacity.setText(String.valueOf(chill.numEntradasTotales));

        if (isParty)
            txtTitleCapacity.setText(R.string.select_num_tickets_party);
        else
            txtTitleCapacity.setText(R.string.select_num_tickets);
    }


    /**
     * Method to create the options menu for this fragment
     *
     * @param menu     to manage the UI menu items
     * @param inflater to inflate the menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears any items left in the menu so that this screen shows none of its own; an
            // exception here is logged and not rethrown.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isSecondLevel() {
        // Reports this screen as second level to CABaseFragment.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        // Both handlers run on the main thread and pass the event on unchanged, so the presenter
        // does the handling for bus responses and for place selections.
        newChillPresenter.onMessageEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaceAutocomplete event) {
        newChillPresenter.onMessageEvent(event);
    }

    @Override
    public boolean needEventBus() {
        // Tells CABaseFragment that this fragment uses the event bus, which the two @Subscribe
        // handlers above depend on.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns without changes, and any earlier photo is kept. A
        // failed crop is logged.
        if (resultCode == Activity.RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // 4222: picture from camera, 3111: picture from device
            if (requestCode == 4222) {
                // The camera and device results go back to ProcessPhoto, which handles the
                // returned data.
                processPhoto.resultImagePickerCamera(data);
            } else if (requestCode == 3111) {
                processPhoto.resultImagePickerDevice(data);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // A crop result is read even when resultCode is not RESULT_OK, so that the error
                // branch below can run.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful crop replaces fotoPath and reloads the banner image; a
                    // cancelled crop leaves both unchanged.
                    fotoPath = result.getUri().getPath();
                    com.e510.chill.utils.ImageUtils.loadImg(getContext(), profileUserImg, fotoPath);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    LogUtil.logE(TAG, error.getMessage(), error);
                }
            }
        }
    }

    @Override
    public boolean hasCameraPermissions() {
        // Gallery access is checked through the read-media-images permission.
        return VXPermissionManager.hasCameraPermissions(getActivity());
    }

    @Override
    public boolean hasGalleryPermissions() {
        return VXPermissionManager.hasReadMediaImagesPermissions(getActivity());
    }

    @Override
    public void throwRequestCameraPermissions() {
        // Both request methods only start the system prompt through VXPermissionManager; they
        // return before the user answers.
        VXPermissionManager.requestCameraPermission(getActivity(), 2);
    }

    @Override
    public void throwRequestGalleryPermissions() {
        VXPermissionManager.requestReadMediaImagesPermission(getActivity(), 5);
    }

    @Override
    public void onVideoReturned(File videoFile) {
        // no implementation
    }

    @Override
    public void onPhotoReturned(File imageFile) {
        // Starting the cropper with this fragment as the target sends its result to this
        // fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(Uri.fromFile(imageFile)).start(getContext(), this);
    }

    @Override
    public CABaseFragment getFragment() {
        return this;
    }
}
