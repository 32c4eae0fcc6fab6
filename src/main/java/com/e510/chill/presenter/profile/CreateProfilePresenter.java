/*
 * Runs the profile create-and-edit screen: it fills the fragment's fields and spinners from
 * CAStorage, checks the user's input, and sends a Chiller through a background
 * JobRegisterUserProfile job. The constructor calls init() at once, which reads many fragment
 * views, so the presenter must be built after those views exist. A photo goes from onClick through
 * ProcessPhoto, the permission callbacks and onActivityResult into the image cropper, and the
 * cropped path is kept in fotoPath and sent with the job. onActivityResult and the two
 * onMessageEvent overloads are public entry points for activity results, job replies and
 * permission events; job replies are matched by the sender code FRAGMENT_CREATE_ACCOUNT. The
 * fragment's sex profile decides which fields apply: couples fill a second set, while clubs and
 * partners fill a web field instead of dates and body spinners.
 */
package com.e510.chill.presenter.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.DatePicker;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobRegisterUserProfile;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Paises;
import com.e510.chill.model.Provincias;
import com.e510.chill.model.SelectOption;
import com.e510.chill.model.Spinner;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.EditTextUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.JSONUtils;
import com.e510.chill.utils.ProcessPhoto;
import com.e510.chill.view.adapter.CustomSpinnerAdapter;
import com.e510.chill.view.custom.CASpinner;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.profile.ProfileFragment;
import com.e510.chill.view.protocol.MediaManagerInterface;
import com.e510.libutils.E510Utils;
import com.e510.libutils.activity.BaseActivity;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click, touch and date listener for the fragment's views, and as the
 * MediaManagerInterface that ProcessPhoto calls back for permissions and returned photos.
 */
public class CreateProfilePresenter implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
    View.OnTouchListener, MediaManagerInterface {

  /**
   * Log tag used when cropping fails and when handling a job reply throws.
   */
  private static final String TAG = LogUtil.makeLogTag(CreateProfilePresenter.class);
  /**
   * Age bounds in years for the date picker: MAX_AGE sets the earliest date that can be picked and
   * MIN_AGE sets the latest.
   */
  private static final int MAX_AGE = 100;
  private static final int MIN_AGE = 18;
  /**
   * Upper limit on description length, used for both the input filter and the "count/limit" label.
   */
  private static final int MAX_DESCRIPTION_CHARACTERS = 500;
  /**
   * Minimum lengths checked in createAccount; each value is also put into its alert text in place
   * of REPLACE_CHARACTER.
   */
  private static final int TEXT_NAMES_MIN_LENGHT = 1;
  private static final int TEXT_DESCRIPTION_MIN_LENGHT = 10;
  private static final int TEXT_NICK_MIN_LENGHT = 3;
  /**
   * Separator for the character counter label, as in "0/500".
   */
  private static final String SLASH = "/";
  /**
   * Placeholder inside the error strings that createAccount replaces with the matching minimum
   * length.
   */
  private static final String REPLACE_CHARACTER = "%1";
  private ProfileFragment createEditProfileFragment;
  /**
   * Which date field the open picker is for: 1 is the first person and 2 is the second. onClick
   * sets it before the picker opens.
   */
  private int birthDateClicked;
  /**
   * The first and second birth dates sent with the profile; the second one is read only for
   * couples.
   */
  private Date birthDate;
  private Date birthDate2;
  /**
   * Local path of the last cropped photo. When it is non-null the photo counts as present and is
   * sent with the job, and a successful save shows a validation notice before the screen closes.
   */
  private String fotoPath;
  /**
   * True when CAStorage already holds a profile, which puts the screen in edit mode rather than
   * create mode.
   */
  private boolean isRegistered;
  /**
   * Runs the camera and gallery flows and calls back into this presenter; it is created in init().
   */
  private ProcessPhoto processPhoto;

  public CreateProfilePresenter(ProfileFragment createEditProfileFragment) {
    this.createEditProfileFragment = createEditProfileFragment;
    init();
  }

  /**
   * Order matters: the spinners get their item lists before insertExistDataIntoFields selects
   * stored values in them, and the country listeners are attached last, after those stored
   * selections.
   */
  private void init() {
    isRegistered = CAStorage.getProfile() != null;

    // Clubs and partners never pick a birth date, so the date is set to now here and createAccount
    // can still read birthDate.getTime().
    if (createEditProfileFragment.getSexProfile() == Constants.SEX_CLUB ||
        createEditProfileFragment.getSexProfile() == Constants.SEX_PARTNER) {
      birthDate = new Date();
    }

    initializeItemsPosition();
    initializeDescriptionText();
    initializeSpinners();

    // Tints the drop-down arrow icon.
    createEditProfileFragment.getIcDropDown()
        .setColorFilter(Utils.getColor(createEditProfileFragment.getContext(),
            R.color.drop_down_img_color));
    createEditProfileFragment.getProfileAgeLayout().setOnClickListener(this);
    createEditProfileFragment.getProfileAgeLayout2().setOnClickListener(this);
    createEditProfileFragment.getTakePhoto().setOnClickListener(this);
    createEditProfileFragment.getScroll().setOnTouchListener(this);
    createEditProfileFragment.getBtnCreateAccount().setOnClickListener(this);

    // A new profile shows a placeholder image that depends on the sex profile, while an existing
    // one loads its stored avatar.
    if (!isRegistered) {
      putImageDependingOnSex();
      if (ChillApplication.isSwingerApp()) {
        createEditProfileFragment.getTxtInformation().setText(R.string.photo_gest);
      }
    } else {
      putImageAvatar();
    }
    insertExistDataIntoFields();
    disabledItems();
    processPhoto = new ProcessPhoto(this);
    initializeSpinnersListeners();
  }


  /**
   * Disabled items in order to block them
   */
  private void disabledItems() {
    // The nick can be changed only while creating; once a profile exists the field is locked and
    // greyed. The email field is always locked.
    if (CAStorage.getProfile() != null) {
      createEditProfileFragment.getNick().setEnabled(false);
      createEditProfileFragment.getNick().setTextColor(Utils.getColor(createEditProfileFragment.getContext(), R.color.grey));
    }
    createEditProfileFragment.getEtxtEmail().setEnabled(false);
    createEditProfileFragment.getEtxtEmail().setTextColor(Utils.getColor(createEditProfileFragment.getContext(), R.color.grey));
  }

  /**
   * Insert existent data into text fields
   */
  private void insertExistDataIntoFields() {
    // Leaves the fields untouched when no profile is stored, except for the email, which is always
    // filled from storage.
    Chiller chiller = CAStorage.getProfile();
    if (chiller != null) {
      // The stored birth dates are epoch milliseconds and are turned back into Date objects.
      birthDate = new Date(chiller.fechaNacimiento);
      birthDate2 = new Date(chiller.fechaNacimiento2);

      createEditProfileFragment.getProfileDescription().setText(chiller.descrip);
      createEditProfileFragment.getNick().setText(chiller.nick);
      if (chiller.pais != null) {
        createEditProfileFragment.getPaisSpinner().setPaisSelection(chiller.pais);
      }
      // The province spinner starts empty (getProvincias(null)), so it must be refilled for the
      // stored country before the stored province can be selected.
      Integer idPais = chiller != null ? chiller.pais : null;
      createEditProfileFragment.getProvinciaSpinner().setItems(getProvincias(idPais));
      if (chiller.provincia != null) {
        createEditProfileFragment.getProvinciaSpinner().setProvinciaSelection(chiller.provincia);
      }


      // Only individual and couple profiles show the age label and body spinners; clubs and
      // partners show the web field instead.
      if (createEditProfileFragment.getSexProfile() != Constants.SEX_CLUB && createEditProfileFragment.getSexProfile() != Constants.SEX_PARTNER) {
        createEditProfileFragment.getProfileAgeTextView().setText(DateUtils.DATE_FOR_SIMPLE.format(birthDate));
        createEditProfileFragment.getComplexionSpinner().setSelection(chiller.complexion);
        createEditProfileFragment.getSexualPreferencesSpinner().setSelection(chiller.prefSexual);
        createEditProfileFragment.getUrbanTribepinner().setSelection(chiller.tribuUrbana);
        createEditProfileFragment.getProfileWeightSpinner().setSelection(chiller.peso);
        createEditProfileFragment.getProfileHeightSpinner().setSelection(chiller.altura);
      } else {
        createEditProfileFragment.getTxtWeb().setText(chiller.web);
      }
      // Couples also restore the second person's names, date, body spinners and location.
      if (createEditProfileFragment.getSexProfile() == Constants.SEX_COUPLE) {
        createEditProfileFragment.getTxtName1().setText(chiller.nombre);
        createEditProfileFragment.getTxtName2().setText(chiller.nombre2);
        createEditProfileFragment.getProfileAgeTextView2().setText(DateUtils.DATE_FOR_SIMPLE.format(birthDate2));
        createEditProfileFragment.getComplexionSpinner2().setSelection(chiller.complexion2);
        createEditProfileFragment.getSexualPreferencesSpinner2().setSelection(chiller.prefSexual2);
        createEditProfileFragment.getProfileWeightSpinner2().setSelection(chiller.peso2);
        createEditProfileFragment.getProfileHeightSpinner2().setSelection(chiller.altura2);

        if (chiller.pais2 != null) {
          createEditProfileFragment.getPais2Spinner().setPaisSelection(chiller.pais2);
        }
        Integer idPais2 = chiller != null ? chiller.pais2 : null;
        createEditProfileFragment.getProvincia2Spinner().setItems(getProvincias(idPais2));
        if (chiller.provincia2 != null) {
          createEditProfileFragment.getProvincia2Spinner().setProvinciaSelection(chiller.provincia2);
        }
      }
    }

    createEditProfileFragment.getEtxtEmail().setText(CAStorage.getUserEmail());
  }

  /**
   * Get true if is necessary show image started
   *
   * @return boolean
   */
  private boolean isNeedShowStartedActionImage() {
    return createEditProfileFragment.getSexProfile() == null;
  }

  /**
   * Put image depending on sex
   */
  private void putImageDependingOnSex() {

    // The swinger app uses registration images for couple, female and male, and placeholder_image
    // for any other profile; the other apps show the female avatar for SEX_FEMALE and the male
    // avatar for everything else.
    if (ChillApplication.isSwingerApp()) {
      int image = R.drawable.placeholder_image;
      if (createEditProfileFragment.getSexProfile() == Constants.SEX_COUPLE) {
        image = R.drawable.registro_couple;
      } else if (createEditProfileFragment.getSexProfile() == Constants.SEX_FEMALE) {
        image = R.drawable.registro_chica;
      } else if (createEditProfileFragment.getSexProfile() == Constants.SEX_MALE) {
        image = R.drawable.registro_chico;
      }
      createEditProfileFragment.getProfileUserImg().setImageDrawable(ImageUtils.getDrawable(createEditProfileFragment.getContext(), image));
    } else if (createEditProfileFragment.getSexProfile() == Constants.SEX_FEMALE) {

      createEditProfileFragment.getProfileUserImg().setImageDrawable(ImageUtils.getDrawable(createEditProfileFragment.getContext(),
          R.drawable.avatar_female));
    } else {
      createEditProfileFragment.getProfileUserImg().setImageDrawable(ImageUtils.getDrawable(createEditProfileFragment.getContext(),
          R.drawable.avatar_male));
    }
  }

  /**
   * Update avatar photo
   *
   * @param photo String
   */
  private void updateAvatarPhoto(String photo) {
    // The photo argument is either a full avatar URL or a local cropped file path.
    ImageUtils.loadImg(createEditProfileFragment.getContext(), createEditProfileFragment.getProfileUserImg(), photo);
  }

  /**
   * With chiller get photo path
   *
   * @param chiller Chiller
   */
  private String getPhotoPath(Chiller chiller) {
    // Prefers fotoTmp when it is non-null and non-empty, and otherwise falls back to foto. With no
    // profile it returns an empty string; it returns null only when fotoTmp is unusable and foto
    // is null.
    String photoPath = "";
    if (chiller != null) {
      photoPath = chiller.fotoTmp != null && !"".equals(chiller.fotoTmp) ? chiller.fotoTmp : chiller.foto;
    }
    return photoPath;
  }

  /**
   * Put image avatar
   */
  private void putImageAvatar() {
    String photoPath = getPhotoPath(CAStorage.getProfile());
    // The AWS avatar base URL is put in front of the stored photo name; nothing loads only when
    // the chosen field is null.
    if (photoPath != null) {
      updateAvatarPhoto(Constants.getInstance().API_AWS_URL_AVATAR + photoPath);
    }
  }

  /**
   * Initialize items position
   */
  private void initializeItemsPosition() {
    // Sizing needs measured views, so this waits for the first global layout and then removes
    // itself, which makes it run only once.
    createEditProfileFragment.getProfileRootWithImg()
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(new
            ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // The image area takes 48% of the screen height, for example 2000 px gives 960 px.
                Double heightProfile =
                    (double) ScreenUtils.getScreenHeight(createEditProfileFragment.getContext()) * 0.48;

                ViewGroup.LayoutParams params =
                    createEditProfileFragment.getProfileRootWithImg().getLayoutParams();
                params.height = heightProfile.intValue();
                ViewGroup.LayoutParams textPhotoGestParams =
                    createEditProfileFragment.getTxtInformation().getLayoutParams();

                ViewGroup.LayoutParams informationParams =
                    createEditProfileFragment.getTakePhoto().getLayoutParams();

                // The photo button is lifted by a negative top margin: 20% of the image height
                // (192 px in the example), plus the button's height, the information text's
                // height, two middle vertical margins and three low vertical margins.
                Double valueUserPhoto = heightProfile.intValue() * 0.2;

                Double marginFloatTopUserPhoto = -1.0 * (valueUserPhoto + informationParams.height +
                    textPhotoGestParams.height +
                    (createEditProfileFragment.getResources()
                        .getDimensionPixelSize(R.dimen.activity_vertical_margin_middle) * 2) +
                    (createEditProfileFragment.getResources()
                        .getDimensionPixelSize(R.dimen.activity_vertical_margin_low) * 3));

                ((ViewGroup.MarginLayoutParams) createEditProfileFragment.getTakePhoto()
                    .getLayoutParams()).topMargin =
                    marginFloatTopUserPhoto.intValue();

                // The button's margin changed after layout, so a new layout pass is requested for
                // it.
                createEditProfileFragment.getTakePhoto().requestLayout();
                createEditProfileFragment.getProfileRootWithImg()
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
              }
            }
        );
  }

  /**
   * Create a custom spinner adapter for the given items
   *
   * @param context Context
   * @param spinnerItems ArrayList
   * @return CustomSpinnerAdapter
   */
  private CustomSpinnerAdapter getAdapter(Context context, ArrayList spinnerItems) {
    // Every spinner in the form uses the same custom_spinner row layout.
    return new CustomSpinnerAdapter(context, R.layout.custom_spinner, spinnerItems);
  }

  /**
   * Initialize spinners
   */
  private void initializeSpinners() {
    // Each spinner gets its item list and its title string. The second-person spinners reuse the
    // same option lists, and both province spinners start with the list built for no country.
    Context context = createEditProfileFragment.getContext();
    setCASpinnerValues(createEditProfileFragment.getComplexionSpinner(), getComplexions(),
        context.getResources().getString(R.string.complexion));
    setCASpinnerValues(createEditProfileFragment.getSexualPreferencesSpinner(), getSexualPreferences(),
        context.getResources().getString(R.string.sexual_preferences));
    setCASpinnerValues(createEditProfileFragment.getUrbanTribepinner(), getUrbanTribe(),
        context.getResources().getString(R.string.urban_tribe));
    setCASpinnerValues(createEditProfileFragment.getProfileWeightSpinner(), getWeight(),
        context.getResources().getString(R.string.weight));
    setCASpinnerValues(createEditProfileFragment.getProfileHeightSpinner(), getHeight(),
        context.getResources().getString(R.string.height));

    setCASpinnerValues(createEditProfileFragment.getComplexionSpinner2(), getComplexions(),
        context.getResources().getString(R.string.complexion));
    setCASpinnerValues(createEditProfileFragment.getSexualPreferencesSpinner2(), getSexualPreferences(),
        context.getResources().getString(R.string.sexual_preferences));
    setCASpinnerValues(createEditProfileFragment.getProfileWeightSpinner2(), getWeight(),
        context.getResources().getString(R.string.weight));
    setCASpinnerValues(createEditProfileFragment.getProfileHeightSpinner2(), getHeight(),
        context.getResources().getString(R.string.height));

    setCASpinnerValues(createEditProfileFragment.getPaisSpinner(), getPais(),
        context.getResources().getString(R.string.pais));
    setCASpinnerValues(createEditProfileFragment.getProvinciaSpinner(), getProvincias(null),
        context.getResources().getString(R.string.provincia));
    setCASpinnerValues(createEditProfileFragment.getPais2Spinner(), getPais(),
        context.getResources().getString(R.string.pais));
    setCASpinnerValues(createEditProfileFragment.getProvincia2Spinner(), getProvincias(null),
        context.getResources().getString(R.string.provincia));
  }

  /**
   * Initialize spinners listeners
   */
  private void initializeSpinnersListeners() {
    // Changing the country rebuilds the province list and resets its selection to 0. Position i is
    // shifted by one, so the first row means no country (id 0) and, for example, i = 3 picks the
    // third entry of CAStorage.getPaises().
    createEditProfileFragment.getPaisSpinner().getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int pos = i - 1;
        Integer idPais = 0;
        if (pos >= 0) {
          idPais = ((Paises) CAStorage.getPaises().get(pos)).idPais;
        }
        createEditProfileFragment.getProvinciaSpinner().setItems(getProvincias(idPais));
        createEditProfileFragment.getProvinciaSpinner().setProvinciaSelection(0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // Same behaviour as the first country spinner, for the second person's country and province.
    createEditProfileFragment.getPais2Spinner().getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int pos = i - 1;
        Integer idPais = 0;
        if (pos >= 0) {
          idPais = ((Paises) CAStorage.getPaises().get(pos)).idPais;
        }
        createEditProfileFragment.getProvincia2Spinner().setItems(getProvincias(idPais));
        createEditProfileFragment.getProvincia2Spinner().setProvinciaSelection(0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  /**
   * Set values into custom spinner
   *
   * @param casp CASpinner to fill
   * @param spinners items to show
   * @param txtDropDown title of the spinner
   */
  private void setCASpinnerValues(CASpinner casp, ArrayList<Spinner> spinners,
                                  String txtDropDown) {
    // Replaces the spinner's items and sets its title.
    casp.setItems(spinners);
    casp.setTitle(txtDropDown);
  }

  /**
   * Add lenght of description text into text view
   */
  private void initializeDescriptionText() {
    // Shows the starting count as "length/500", for example "0/500" for an empty description.
    // EditTextUtils then enforces the limit and updates the label as the user types.
    String message = createEditProfileFragment.getProfileDescription().getText().toString();
    String textLenght = String.valueOf(message.length()) + SLASH + String.valueOf((MAX_DESCRIPTION_CHARACTERS));
    createEditProfileFragment.getProfileDescriptionTextLenght().setText(textLenght);
    EditTextUtils.setMaxLenght(createEditProfileFragment.getProfileDescription(), MAX_DESCRIPTION_CHARACTERS);
    EditTextUtils.setManageToCountCharactersToEditText(createEditProfileFragment.getProfileDescription(),
        createEditProfileFragment.getProfileDescriptionTextLenght(), MAX_DESCRIPTION_CHARACTERS);

    createEditProfileFragment.getProfileDescription().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Line breaks are not kept. Setting the text without the newline triggers this callback
        // again, but the new text has no newline, so it stops there. The keyboard is then closed,
        // which needs the host activity to be a BaseActivity.
        String strOne = charSequence.toString();
        boolean isContainsLineBreak = strOne.contains("\n");
        if (isContainsLineBreak) {
          createEditProfileFragment.getProfileDescription().setText(charSequence.toString().replace("\n", ""));
          ((BaseActivity)createEditProfileFragment.getActivity()).checkAndCloseKeyboard();
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
  }

  /**
   * Open date picker to get user age
   */
  private void openDatePicker() {

    // The picker opens on today's month and day, 18 years back. The limits stop anyone choosing a
    // date later than the MIN_AGE bound or earlier than the MAX_AGE bound.
    Calendar calendarToday = DateUtils.getCurrentDate();

    Calendar minDate = DateUtils.getCurrentDateSubstratingYear(MAX_AGE);
    Calendar maxDate = DateUtils.getCurrentDateSubstratingYear(MIN_AGE);

    DatePickerDialog mDatePicker = new DatePickerDialog(createEditProfileFragment.getContext(), R.style.datepicker,
        this,
        calendarToday.get(Calendar.YEAR) - 18,
        calendarToday.get(Calendar.MONTH),
        calendarToday.get(Calendar.DAY_OF_MONTH));

    mDatePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    mDatePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
    mDatePicker.show();
  }

  @Override
  public void onClick(View view) {
    // Routes clicks from the two age rows, the take-photo button and the create button; any other
    // view id is ignored.
    int id = view.getId();
    if (id == R.id.profile_age_layout || id == R.id.profile_age_layout2) {
      // Records which date field asked for the picker, so that onDateSet writes the chosen date to
      // the right person.
      birthDateClicked = id == R.id.profile_age_layout ? 1 : 2;

      openDatePicker();
    } else if (id == R.id.profile_take_photo) {
      // If storage holds a notice about profile photos, it is shown first and the picker opens
      // when the dialog button is pressed; otherwise the picker opens at once.
      String message = CAStorage.getTextFotoPerfil();
      if (message != null) {
        createEditProfileFragment.showAlert(
            createEditProfileFragment.getString(R.string.app_name),
            message,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                openPicker();
              }
            });
      } else {
        openPicker();
      }
    } else if (id == R.id.create_account) {
      createAccount();
    }
  }

  /**
   * Open Picker as necessary
   */
  private void openPicker() {
    // Only in the swinger app, a new profile that is neither club nor partner gets the camera-only
    // sheet; every other case gets the general sheet.
    if (ChillApplication.isSwingerApp()) {
      if (!isRegistered && createEditProfileFragment.getSexProfile() != Constants.SEX_CLUB && createEditProfileFragment.getSexProfile() != Constants.SEX_PARTNER) {
        /*
          Si es nuevo y no es club o partner obligar a hacer la foto
          si no permitir las 2 opciones
         */
        processPhoto.openBottomSheetCamera();
      } else {
        processPhoto.openBottomSheet();
      }
    } else {
      processPhoto.openBottomSheet();
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Passes scroll touches on to the image header view. Returning false leaves the event to the
    // scroll view as well.
    if (view.getId() == R.id.scroll) {
      addDistpatchTouchEvents(motionEvent);
    }
    return false;
  }

  /**
   * On activity result
   *
   * @param requestCode int
   * @param resultCode int
   * @param data Intent
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results pass this check when they are OK or carry the cropper's error code. Request 4222
    // goes to the camera handler, 3111 to the device picker handler, and the crop request stores
    // the cropped file path and shows it as the avatar, or logs the crop error.
    if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
      if (requestCode == 4222) {
        processPhoto.resultImagePickerCamera(data);
      } else if (requestCode == 3111) {
        processPhoto.resultImagePickerDevice(data);
      } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
          fotoPath = result.getUri().getPath();
          updateAvatarPhoto(fotoPath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
          Exception error = result.getError();
          LogUtil.logE(TAG, error.getMessage(), error);
        }
      }
    }
  }

  @Override
  public boolean hasCameraPermissions() {
    // Permission checks and requests go through VXPermissionManager using the fragment's activity.
    // The camera request uses code 2 and the read-media-images request uses code 5.
    return VXPermissionManager.hasCameraPermissions(getFragment().getActivity());
  }

  @Override
  public boolean hasGalleryPermissions() {
    return VXPermissionManager.hasReadMediaImagesPermissions(getFragment().getActivity());
  }

  @Override
  public void throwRequestCameraPermissions() {
    VXPermissionManager.requestCameraPermission(getFragment().getActivity(), 2);
  }

  @Override
  public void throwRequestGalleryPermissions() {
    VXPermissionManager.requestReadMediaImagesPermission(getFragment().getActivity(), 5);
  }

  @Override
  public void onPhotoReturned(File path) {
    // Every returned photo goes to the cropper, with the fragment as the result target, so the
    // crop result comes back as CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    CropImage.activity(Uri.fromFile(path))
        .start(createEditProfileFragment.getContext(), createEditProfileFragment);
  }

  @Override
  public void onVideoReturned(File path) {

  }

  @Override
  public CABaseFragment getFragment() {
    return createEditProfileFragment;
  }

  /**
   * Add distpatch touch events to root with img
   *
   * @param motionEvent MotionEvent
   */
  private void addDistpatchTouchEvents(MotionEvent motionEvent) {
    createEditProfileFragment.getProfileRootWithImg().dispatchTouchEvent(motionEvent);
  }

  @Override
  public void onDateSet(DatePicker datePicker, int year, int month, int day) {
    // Stores the date in birthDate2 when the picker was opened from the second age row; any other
    // value of birthDateClicked writes birthDate. The matching label shows the date in
    // DATE_FOR_SIMPLE format.
    Date date = DateUtils.getDate(year, month, day);

    if (birthDateClicked == 2) {
      birthDate2 = date;
      createEditProfileFragment.getProfileAgeTextView2().setText(DateUtils.DATE_FOR_SIMPLE.format(birthDate2));
    } else {
      birthDate = date;
      createEditProfileFragment.getProfileAgeTextView().setText(DateUtils.DATE_FOR_SIMPLE.format(birthDate));
    }
  }

  /**
   * Get complexions values
   *
   * @return ArrayList
   */
  private ArrayList getComplexions() {
    // Option lists are built from the JSON lists in CAStorage. Height and weight also add a space
    // and the unit to each label.
    return JSONUtils.getOptionsList(CAStorage.getComplexionsPreferences());
  }

  /**
   * Get sexual preferences array
   *
   * @return ArrayList
   */
  private ArrayList getSexualPreferences() {
    return JSONUtils.getOptionsList(CAStorage.getSexualPreferences());
  }

  /**
   * Get urban tribe values
   *
   * @return ArrayList
   */
  private ArrayList getUrbanTribe() {
    return JSONUtils.getOptionsList(CAStorage.getUrbanTribePreferences());
  }

  /**
   * Get height array
   *
   * @return ArrayList
   */
  private ArrayList getHeight() {
    return JSONUtils.getOptionsList(Constants.SPACE + Constants.HEIGHT_UNIT_OF_MEASUREMENT,
        CAStorage.getHeightPreferences());
  }

  /**
   * Get weight array
   *
   * @return ArrayList
   */
  private ArrayList getWeight() {
    return JSONUtils.getOptionsList(Constants.SPACE + Constants.WEIGHT_UNIT_OF_MEASUREMENT,
        CAStorage.getWeightPreferences());
  }

  /**
   * Get pais array
   *
   * @return ArrayList
   */
  private ArrayList getPais() {
    // Builds country items from the stored countries. The true flag is passed to the list builder
    // here and for provinces.
    return JSONUtils.getPaisesList(CAStorage.getPaises(), true);
  }

  /**
   * Get provicnias array
   *
   * @return ArrayList
   */
  private ArrayList getProvincias(Integer idPais) {
    // Keeps only the stored provinces whose idPais matches, keyed by their province id. A null
    // country gives an empty list, which still goes through getProvinciasList.
    VXArrayList<Provincias> provinciasArray = new VXArrayList<>();
    if (idPais != null) {
      VXArrayList<Provincias> provincias = CAStorage.getProvincias();
      int totalPorvincias = provincias.size();
      for (int i = 0; i < totalPorvincias; i++) {
        Provincias provincia = provincias.get(i);
        if (provincia.idPais == idPais) {
          provinciasArray.addItem(String.valueOf(provincia.idProvincia), provincia);
        }
      }
    }
    return JSONUtils.getProvinciasList(provinciasArray, true);
  }

  /**
   * Get boolean checking if chooser age if valid
   *
   * @return boolean
   */
  private boolean isValidDate() {
    // A date label counts as chosen when it is neither empty nor the R.string.select placeholder;
    // couples need both labels chosen.
    if (createEditProfileFragment.getSexProfile() == Constants.SEX_COUPLE) {
      return !(createEditProfileFragment.getProfileAgeTextView().getText().equals("") || createEditProfileFragment.getProfileAgeTextView().getText().equals(createEditProfileFragment.getResources().getString(R.string.select)))
          && !(createEditProfileFragment.getProfileAgeTextView2().getText().equals("") || createEditProfileFragment.getProfileAgeTextView2().getText().equals(createEditProfileFragment.getResources().getString(R.string.select)));
    } else {
      return !(createEditProfileFragment.getProfileAgeTextView().getText().equals("") || createEditProfileFragment.getProfileAgeTextView().getText().equals(createEditProfileFragment.getResources().getString(R.string.select)));
    }
  }

  /**
   * Valid whether the description contains at least 10 characters
   *
   * @return boolean
   */
  private boolean isValidDescription() {
    // Example: a description of 9 characters fails and one of 10 passes.
    return createEditProfileFragment.getProfileDescription().getText().length() >= TEXT_DESCRIPTION_MIN_LENGHT;
  }

  /**
   * Get boolean validating whether the nick if valid
   *
   * @return boolean
   */
  private boolean isValidNick() {
    // The trimmed nick split on Constants.SPACE must give one piece, so "ab cd" fails, and its
    // length must be at least 3, so "ab" fails.
    String[] spaces = createEditProfileFragment.getNick().getText().toString().trim().split(Constants.SPACE);
    return TEXT_NICK_MIN_LENGHT <= createEditProfileFragment.getNick().getText().length()
        && spaces.length == 1;
  }

  /**
   * Get spinners valid to create account
   *
   * @return boolean
   */
  private boolean isSpinnersValid() {
    // A null selected item counts as missing. The swinger app checks complexion, preference,
    // weight and height (and the second set for couples). The corona-party build needs no
    // selections. The others also need the urban tribe.
    if (ChillApplication.isSwingerApp()) {
      if (createEditProfileFragment.getSexProfile() == Constants.SEX_COUPLE) {
        return createEditProfileFragment.getComplexionSpinner().getSelectItem() != null
            && createEditProfileFragment.getSexualPreferencesSpinner().getSelectItem() != null
            && createEditProfileFragment.getProfileWeightSpinner().getSelectItem() != null
            && createEditProfileFragment.getProfileHeightSpinner().getSelectItem() != null
            && createEditProfileFragment.getComplexionSpinner2().getSelectItem() != null
            && createEditProfileFragment.getSexualPreferencesSpinner2().getSelectItem() != null
            && createEditProfileFragment.getProfileWeightSpinner2().getSelectItem() != null
            && createEditProfileFragment.getProfileHeightSpinner2().getSelectItem() != null;
      } else {
        return createEditProfileFragment.getComplexionSpinner().getSelectItem() != null
            && createEditProfileFragment.getSexualPreferencesSpinner().getSelectItem() != null
            && createEditProfileFragment.getProfileWeightSpinner().getSelectItem() != null
            && createEditProfileFragment.getProfileHeightSpinner().getSelectItem() != null;
      }
    } else {
      if (ChillApplication.isCoronaParty()) {
        return true;
      } else {
        return createEditProfileFragment.getComplexionSpinner().getSelectItem() != null
            && createEditProfileFragment.getUrbanTribepinner().getSelectItem() != null
            && createEditProfileFragment.getSexualPreferencesSpinner().getSelectItem() != null
            && createEditProfileFragment.getProfileWeightSpinner().getSelectItem() != null
            && createEditProfileFragment.getProfileHeightSpinner().getSelectItem() != null;
      }
    }
  }

  /**
   * Get boolean checking if both names are valid
   *
   * @return boolean
   */
  private boolean isNamesValid() {
    // Only couples must fill both name fields, each with at least one character.
    return createEditProfileFragment.getSexProfile() != Constants.SEX_COUPLE || (TEXT_NAMES_MIN_LENGHT <= createEditProfileFragment.getTxtName1().getText().length()
        && TEXT_NAMES_MIN_LENGHT <= createEditProfileFragment.getTxtName2().getText().length());
  }

  /**
   * Get boolean checking if web is valid
   *
   * @return boolean
   */
  private boolean isWebValid() {
    // Only clubs and partners must fill the web field.
    return !(createEditProfileFragment.getSexProfile() == Constants.SEX_CLUB
        || createEditProfileFragment.getSexProfile() == Constants.SEX_PARTNER) || createEditProfileFragment.getTxtWeb().getText().length() != 0;
  }

  /**
   * Get boolean checking if pais and provincia are valid
   *
   * @return boolean
   */
  private boolean isPaisProvinciaValid() {
    // A country must be chosen. A province is also required unless the province list is empty, or
    // holds exactly one item that is not a Provincias. Couples must meet the same rule for the
    // second country and province.
    boolean valido = createEditProfileFragment.getPaisSpinner().getSelectItem() != null
            && (createEditProfileFragment.getProvinciaSpinner().getItems().size() <= 0
            || (createEditProfileFragment.getProvinciaSpinner().getItems().size() == 1
            && !(((Spinner) createEditProfileFragment.getProvinciaSpinner().getItems().get(0)).getObject() instanceof Provincias))
            || createEditProfileFragment.getProvinciaSpinner().getSelectItem() != null);


    return valido && (!(createEditProfileFragment.getSexProfile() == Constants.SEX_COUPLE)
        || createEditProfileFragment.getPais2Spinner().getSelectItem() != null
        && (createEditProfileFragment.getProvincia2Spinner().getItems().size() <= 0
        || (createEditProfileFragment.getProvincia2Spinner().getItems().size() == 1
        && !(((Spinner) createEditProfileFragment.getProvincia2Spinner().getItems().get(0)).getObject() instanceof Provincias))
        || createEditProfileFragment.getProvincia2Spinner().getSelectItem() != null));
  }


  private boolean isUserHavePhoto(){
    Chiller profile = CAStorage.getProfile();

    // A photo counts as present if one was just cropped, or if the stored profile has foto or
    // fotoTmp set.
    return fotoPath != null || (profile != null && profile.foto != null) || (profile != null && profile.fotoTmp != null);
  }


  /**
   * Create account
   */
  private void createAccount() {
    // The checks run in a fixed order and only the first one that fails shows an alert; the
    // profile is built only when all of them pass. For example, a 5-character description shows
    // the description error with "%1" replaced by 10.
    if (!isValidDescription()) {
      String texto = createEditProfileFragment.getResources().getString(R.string.profile_description_error);
      texto = texto.replace(REPLACE_CHARACTER, String.valueOf(TEXT_DESCRIPTION_MIN_LENGHT));
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else if (!isValidNick()) {
      String texto = createEditProfileFragment.getResources().getString(R.string.profile_nick_error);
      texto = texto.replace(REPLACE_CHARACTER, String.valueOf(TEXT_NICK_MIN_LENGHT));
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else if (!isNamesValid()) {
      String texto = createEditProfileFragment.getResources().getString(R.string.alert_names_length);
      texto = texto.replace(REPLACE_CHARACTER, String.valueOf(TEXT_NAMES_MIN_LENGHT));
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else if (!isWebValid()) {
      String texto = createEditProfileFragment.getResources().getString(R.string.alert_web_length);
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else if (!(createEditProfileFragment.getSexProfile() == Constants.SEX_CLUB || createEditProfileFragment.getSexProfile() == Constants.SEX_PARTNER) && !isValidDate()) {
      String texto = createEditProfileFragment.getResources().getString(R.string.profile_age_error);
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else if (!(createEditProfileFragment.getSexProfile() == Constants.SEX_CLUB || createEditProfileFragment.getSexProfile() == Constants.SEX_PARTNER) && !isSpinnersValid()) {
      String texto = createEditProfileFragment.getResources().getString(R.string.fill_all_fields);
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else if(!isUserHavePhoto()) {
      /**
       * Check photo
       */
      String texto = createEditProfileFragment.getResources().getString(R.string.without_photo_message);
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else if (!isPaisProvinciaValid()) {
      String texto = createEditProfileFragment.getResources().getString(R.string.fill_all_fields);
      createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info), texto, null);
    } else {

      Chiller chiller = new Chiller();
      chiller.nick = createEditProfileFragment.getNick().getText().toString().trim();


      // When the fragment has no sex profile, the type is taken from the stored profile.
      chiller.tipo = createEditProfileFragment.getSexProfile() == null ? CAStorage.getProfile().tipo : createEditProfileFragment.getSexProfile();
      chiller.descrip = createEditProfileFragment.getProfileDescription().getText().toString();
      chiller.fechaNacimiento = birthDate.getTime();


      if (createEditProfileFragment.getPaisSpinner().getSelectItem() != null) {
        Object objectPais = createEditProfileFragment.getPaisSpinner().getSelectItem().getObject();
        if (objectPais instanceof Paises) {
          chiller.pais = ((Paises) objectPais).idPais;
        }
      }

      if (createEditProfileFragment.getProvinciaSpinner().getSelectItem() != null) {
        Object objectPais = createEditProfileFragment.getProvinciaSpinner().getSelectItem().getObject();
        if (objectPais instanceof Provincias) {
          chiller.provincia = ((Provincias) objectPais).idProvincia;
        }
      }

      if (createEditProfileFragment.getSexProfile() != Constants.SEX_CLUB && createEditProfileFragment.getSexProfile() != Constants.SEX_PARTNER) {

        // The corona-party build stores 1 for every body field, because its spinners are not
        // checked. Otherwise each code is read from the selected option, and the urban tribe is
        // read only in the Chill app.
        if(ChillApplication.isCoronaParty()){
          chiller.complexion = 1;
          chiller.prefSexual = 1;
          chiller.tribuUrbana = 1;
          chiller.peso = 1;
          chiller.altura = 1;
        }else {
          chiller.complexion = Integer.valueOf(((SelectOption) createEditProfileFragment.getComplexionSpinner()
              .getSelectItem().getObject()).codigo);
          chiller.prefSexual = Integer.valueOf(((SelectOption) createEditProfileFragment.getSexualPreferencesSpinner()
              .getSelectItem().getObject()).codigo);
          if (ChillApplication.isChillApp()) {
            chiller.tribuUrbana = Integer.valueOf(((SelectOption) createEditProfileFragment.getUrbanTribepinner()
                .getSelectItem().getObject()).codigo);
          }
          chiller.peso = Integer.valueOf(((SelectOption) createEditProfileFragment.getProfileWeightSpinner()
              .getSelectItem().getObject()).codigo);
          chiller.altura = Integer.valueOf(((SelectOption) createEditProfileFragment.getProfileHeightSpinner()
              .getSelectItem().getObject()).codigo);
        }
      }

      // The second person's spinners were checked in isSpinnersValid, so their selected items are
      // read here directly.
      if (createEditProfileFragment.getSexProfile() == Constants.SEX_COUPLE) {

        chiller.nombre = createEditProfileFragment.getTxtName1().getText().toString();
        chiller.nombre2 = createEditProfileFragment.getTxtName2().getText().toString();
        chiller.fechaNacimiento2 = birthDate2.getTime();
        chiller.complexion2 = Integer.valueOf(((SelectOption) createEditProfileFragment.getComplexionSpinner2()
            .getSelectItem().getObject()).codigo);
        chiller.prefSexual2 = Integer.valueOf(((SelectOption) createEditProfileFragment.getSexualPreferencesSpinner2()
            .getSelectItem().getObject()).codigo);
        chiller.peso2 = Integer.valueOf(((SelectOption) createEditProfileFragment.getProfileWeightSpinner2()
            .getSelectItem().getObject()).codigo);
        chiller.altura2 = Integer.valueOf(((SelectOption) createEditProfileFragment.getProfileHeightSpinner2()
            .getSelectItem().getObject()).codigo);


        if (createEditProfileFragment.getPais2Spinner().getSelectItem() != null) {
          Object objectPais = createEditProfileFragment.getPais2Spinner().getSelectItem().getObject();
          if (objectPais instanceof Paises) {
            chiller.pais2 = ((Paises) objectPais).idPais;
          }
        }

        if (createEditProfileFragment.getProvincia2Spinner().getSelectItem() != null) {
          Object objectPais = createEditProfileFragment.getProvincia2Spinner().getSelectItem().getObject();
          if (objectPais instanceof Provincias) {
            chiller.provincia2 = ((Provincias) objectPais).idProvincia;
          }
        }
      } else if (createEditProfileFragment.getSexProfile() == Constants.SEX_CLUB
          || createEditProfileFragment.getSexProfile() == Constants.SEX_PARTNER) {
        chiller.web = createEditProfileFragment.getTxtWeb().getText().toString();
      }


      // Shows the progress HUD until onMessageEvent gets the job reply with the same sender code;
      // fotoPath may be null when no new photo was taken.
      createEditProfileFragment.showHud();
      E510Utils.getJobManager()
          .addJobInBackground(
              new JobRegisterUserProfile(
                  "FRAGMENT_CREATE_ACCOUNT", chiller, fotoPath));
    }
  }

  /**
   * On message event
   * @param vxEventResponse VXEventResponse
   */
  public void onMessageEvent(VXEventResponse vxEventResponse) {
    try {
      // Reacts only to replies tagged FRAGMENT_CREATE_ACCOUNT. Code 0 tells other screens to
      // refresh the profile detail and closes the activity, after a validation notice if a new
      // photo was sent. Code -6 shows the nick-exists alert, and any other code is passed to the
      // fragment's processResponse.
      if (vxEventResponse.senderCode != null && vxEventResponse.senderCode.equals("FRAGMENT_CREATE_ACCOUNT")) {
        createEditProfileFragment.hideHud();
        if (vxEventResponse.code == 0) {
          EventBus.getDefault().post(new VXEventResponse("UPDATE_DETAIL_CHILLER_VIEW"));
          if (fotoPath != null) {
            createEditProfileFragment.showAlert(
                createEditProfileFragment.getString(R.string.info),
                createEditProfileFragment.getString(R.string.alert_image_profile_need_validation),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    createEditProfileFragment.getActivity().finish();
                  }
                });
          } else {
            createEditProfileFragment.getActivity().finish();
          }
        } else if (vxEventResponse.code == -6) {
          createEditProfileFragment.showAlert(createEditProfileFragment.getString(R.string.info),
              createEditProfileFragment.getString(R.string.nick_exist), null);
        } else {
          createEditProfileFragment.processResponse(vxEventResponse);
        }
      }
    } catch (Exception exp) {
      // Exceptions while handling the reply are logged and not rethrown.
      LogUtil.logE(TAG, "onMessageEvent: " + exp.getMessage(), exp);
    }

  }

  public void onMessageEvent(EventCode PERMISSION_CODE) {
    // After a permission is granted, the matching pick starts: camera capture for the camera
    // permission, and a single gallery image for the read-media-images permission.
    if (EventCode.PERMISSION_CAMERA_GRANTED == PERMISSION_CODE) {
      processPhoto.pickImageFromCamera();
    } else if (EventCode.PERMISSION_READ_MEDIA_IMAGES_GRANTED == PERMISSION_CODE) {
      processPhoto.pickImageSingle();
    }
  }
}
