/*
 * Fills the chiller detail screen from one Chiller object: the title with a verified badge,
 * attribute labels, country and province names looked up in stored maps, second-partner fields for
 * couples, and the photo, last connection and distance. The constructor wires the chat button and
 * enlarges the toolbar but does not set the chiller. Callers or subclasses must call
 * setCurrentChiller before addValuesToView, which does nothing while the chiller is null. Clicks
 * open the chat, gallery or comments screens through the fragment's interaction listener. The menu
 * and event hooks from the interface are empty here.
 */
package com.e510.chill.presenter.chillers.profile;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Paises;
import com.e510.chill.model.Provincias;
import com.e510.chill.utils.AgeCalculator;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.GeneralDataUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.Utils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.chats.ChatFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.chill.view.fragment.chillers.ValorationTextFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.TopImageSpan;

public class ChillerProfilePresenter implements ChillerProfilePresenterInterface,View.OnClickListener{
    /**
     * Must be set before addPhoto or addLastConectionValue run, since both read it directly.
     */
    private Chiller currentChiller;

    protected ChillerDetailFragment chillerDetailFragment;
    private boolean isLike;
    /**
     * Set to false in the constructor and never changed. It is the first argument to
     * ChillerGalleryFragment.newInstance, the slot the subclass fills with its editable condition.
     */
    private boolean NO_EDITABLE_GALLERY;
    /**
     * Supplied later through initializeTotalTextImageGallery; until then photo-count updates are
     * skipped.
     */
    private TextView txtTotalNumberOfPhotos;

    public ChillerProfilePresenter(ChillerDetailFragment chillerDetailFragment){
        this.NO_EDITABLE_GALLERY = false;
        this.chillerDetailFragment = chillerDetailFragment;
        init();
    }

    public Chiller getCurrentChiller() {
        return currentChiller;
    }

    /**
     * This method is private, so the subclass's own init does not replace it; both run, this one
     * first. The cast requires the fragment to be hosted by MainActivity, and
     * returnToolbarToInitHeight undoes the resize.
     */
    private void init(){
       chillerDetailFragment.getFloatingActionButtonChat().setOnClickListener(this);
        ((MainActivity)chillerDetailFragment.getActivity()).getMainActivityPresenter().resizeToolbarSinceDefaultHeight(100);
        isLike = false;
    }

    protected void setCurrentChiller(Chiller currentChiller) {
        this.currentChiller = currentChiller;
    }



    protected void addPhoto() {
        // Falls back to fotoTmp when foto is null; whichever is used is appended to the avatar
        // base URL.
        if (currentChiller.foto == null) {
            ImageUtils.loadImg(chillerDetailFragment.getContext(), chillerDetailFragment.getProfileImg(), Constants.getInstance().API_AWS_URL_AVATAR + currentChiller.fotoTmp);
        } else {
            ImageUtils.loadImg(chillerDetailFragment.getContext(), chillerDetailFragment.getProfileImg(), Constants.getInstance().API_AWS_URL_AVATAR + currentChiller.foto);
        }
    }

    protected void addValuesToView(){
        if (currentChiller != null) {


            chillerDetailFragment.mListener.setTitleNavigationBar(currentChiller.nick);
            // Same badge rule as the editable subclass: the nick plus a trailing space, with a
            // 14dp verified icon spanning that last character.
            if (currentChiller.isPremium()) {
                if (!ChillApplication.isSwingerApp()) {
                    String text = currentChiller.nick + " ";
                    SpannableString spannableString = new SpannableString(text);
                    int index = text.length();
                    index = index - 1;
                    Drawable drawable = ImageUtils.getDrawable(chillerDetailFragment.getContext(), R.drawable.ic_verified);
                    drawable.setBounds(0, 0, ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
                    ImageSpan image = new TopImageSpan(drawable);
                    spannableString.setSpan(image, index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    chillerDetailFragment.mListener.setTitleNavigationBar(spannableString);
                }
            }
            // Optional text fields are set to an empty string when null, so text from a previous
            // chiller is cleared.
            chillerDetailFragment.getDescription().setText(currentChiller.descrip == null ? "" : currentChiller.descrip);
            // The birth date goes through Long.valueOf and AgeCalculator. For an age of 30 years
            // the label reads "30", a space, then the localized years string.
            chillerDetailFragment.getAge().setText(String.valueOf(AgeCalculator.calculateAge(Long.valueOf(currentChiller.fechaNacimiento)).getYears()) + Constants.SPACE + chillerDetailFragment.getResources().getString(R.string.years));
            chillerDetailFragment.getComplexion().setText(currentChiller.complexion == null ? "" : GeneralDataUtils.getComplexionValue(currentChiller.complexion));
            chillerDetailFragment.getPreference().setText(currentChiller.prefSexual == null ? "" : GeneralDataUtils.getSexualPreferenceValue(currentChiller.prefSexual));
            chillerDetailFragment.getUrbanTribe().setText(currentChiller.tribuUrbana == null ? "" : GeneralDataUtils.getUrbanTribeValue(currentChiller.tribuUrbana));
            chillerDetailFragment.getWeight().setText(currentChiller.peso == null ? "" : GeneralDataUtils.getWeightValue(currentChiller.peso) + Constants.SPACE + Constants.WEIGHT_UNIT_OF_MEASUREMENT);
            chillerDetailFragment.getHeight().setText(currentChiller.altura == null ? "" : GeneralDataUtils.getHeightValue(currentChiller.altura) + Constants.SPACE + Constants.HEIGHT_UNIT_OF_MEASUREMENT);

            //get pais
            if (currentChiller.pais != null) {
                Paises paises = CAStorage.getPaises().get(String.valueOf(currentChiller.pais));
                if (paises != null) {
                    chillerDetailFragment.getPais().setText(paises.name);
                }
            } else {
                chillerDetailFragment.getPais().setText("");
            }

            //get provincia
            if (currentChiller.provincia != null) {
                Provincias provincia = CAStorage.getProvincias().get(String.valueOf(currentChiller.provincia));
                if (provincia != null) {
                    chillerDetailFragment.getProvincia().setText(provincia.nombre);
                }
            } else {
                chillerDetailFragment.getProvincia().setText("");
            }

            // Second-partner fields are filled only for the couple type. The first name gets a ♀
            // suffix and the second a ♂ prefix. For any other type these views, including the name
            // label, are not touched here.
            if (currentChiller.tipo != null) {
                if (currentChiller.tipo == Constants.SEX_COUPLE) {
                    chillerDetailFragment.getAge2().setText(String.valueOf(AgeCalculator.calculateAge(Long.valueOf(currentChiller.fechaNacimiento2)).getYears()) + Constants.SPACE + chillerDetailFragment.getResources().getString(R.string.years));
                    chillerDetailFragment.getName().setText(currentChiller.nombre + " ♀");
                    chillerDetailFragment.getName2().setText("♂ " + currentChiller.nombre2);
                    chillerDetailFragment.getComplexion2().setText(currentChiller.complexion2 == null ? "" : GeneralDataUtils.getComplexionValue(currentChiller.complexion2));
                    chillerDetailFragment.getPreference2().setText(currentChiller.prefSexual2 == null ? "" : GeneralDataUtils.getSexualPreferenceValue(currentChiller.prefSexual2));
                    chillerDetailFragment.getWeight2().setText(currentChiller.peso2 == null ? "" : GeneralDataUtils.getWeightValue(currentChiller.peso2) + Constants.SPACE + Constants.WEIGHT_UNIT_OF_MEASUREMENT);
                    chillerDetailFragment.getHeight2().setText(currentChiller.altura2 == null ? "" : GeneralDataUtils.getHeightValue(currentChiller.altura2) + Constants.SPACE + Constants.HEIGHT_UNIT_OF_MEASUREMENT);

                    if(currentChiller.pais2 != null){
                        Paises paises = CAStorage.getPaises().get(String.valueOf(currentChiller.pais2));
                        if(paises != null){
                            chillerDetailFragment.getPais2().setText(paises.name);
                        }
                    }else{
                        chillerDetailFragment.getPais2().setText("");
                    }

                    if(currentChiller.provincia2 != null){
                        Provincias provincia = CAStorage.getProvincias().get(String.valueOf(currentChiller.provincia2));
                        if(provincia != null){
                            chillerDetailFragment.getProvincia2().setText(provincia.nombre);
                        }
                    }else{
                        chillerDetailFragment.getProvincia2().setText("");
                    }

                }
            }

            // The affiliate button appears only in the swinger build, on one's own profile
            // (matched by nick against the stored profile), when an ambassador code is present and
            // the stored profile is premium. Its click pushes a web view of the affiliate balance
            // page.
            Chiller chiller = CAStorage.getProfile();
            if (chiller != null) {
                if(ChillApplication.isSwingerApp()){
                    if (currentChiller.nick.equals(chiller.nick) && currentChiller.codigoEmbajadorSubscripcion != null) {
                        if (chiller.isPremium()) {
                            chillerDetailFragment.bottomLayoutAppearChillers.setAffiliate(currentChiller.codigoEmbajadorSubscripcion, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WebViewFragment webViewFragment = WebViewFragment.newInstance(Constants.getInstance().URL_AFFILIATE_BALANCE, chillerDetailFragment.getString(R.string.affiliate_button_widthdraw));
                                    chillerDetailFragment.mListener.addFragmentAnimated(webViewFragment);
                                }
                            });
                        }
                    }
                }
            }

            addPhoto();
            addLastConectionValue();
            chillerDetailFragment.showViewsCouples();
            // setHasOptionsMenu invalidates the menu only when the value changes. Setting it to
            // false and then back to true forces the menu to be rebuilt for the chiller just
            // shown.
            chillerDetailFragment.setHasOptionsMenu(false);
            chillerDetailFragment.setHasOptionsMenu(true);
        }
    }

    protected void addLastConectionValue(){
        // %1 in the last-connection string is replaced by the lowercased elapsed time. With a
        // template like "Seen %1" and an elapsed value of "2 Hours", the text becomes "Seen 2
        // hours".
        String lastConnectionView="";
        lastConnectionView+=chillerDetailFragment.getString(R.string.last_connection).replace("%1", DateUtils.getTimeElapsed(chillerDetailFragment.getContext(),currentChiller.ultimaConexion).toLowerCase());
        String distance = currentChiller.distancia;
        // The distance part is appended only when distancia is neither null nor empty: a space,
        // then the second string with %2 replaced by the formatted distance.
        if(distance!=null && !"".equals(distance)){
            lastConnectionView+= Constants.SPACE+chillerDetailFragment.getString(R.string.last_connection_second_part)
                    .replace("%2", Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(currentChiller.distancia));
        }
        chillerDetailFragment.getBottomLayoutAppearChillers().setLastConnectionText(lastConnectionView);
    }


    /**
     * Writes only when both the chiller and the label exist and numFotos is above zero. With zero
     * photos the label keeps whatever it showed before.
     */
    public void updateTotalNumberOfPhotos() {
        if(currentChiller != null) {
            if(txtTotalNumberOfPhotos != null) {
                int numFotos = currentChiller.numFotos;
                if(numFotos > 0) {
                    txtTotalNumberOfPhotos.setText(String.valueOf(numFotos));
                }
            }
        }
    }

    @Override
    public void initializeTotalTextImageGallery(TextView txtTotalNumberOfPhotos) {
        // The label is stored first so that the immediate update can write the current count.
        this.txtTotalNumberOfPhotos = txtTotalNumberOfPhotos;
        updateTotalNumberOfPhotos();
    }

    @Override
    public void returnToolbarToInitHeight() {
        ((MainActivity)chillerDetailFragment.getActivity()).getMainActivityPresenter().resizeToolbarToDefaultHeight();
    }



    /**
     * Checks run in order: a user without a profile gets the create-profile dialog, an unverified
     * profile gets the verification alert, and only after both pass is navigation attempted.
     */
    private void openChillerChat(BaseFragment.OnFragmentInteractionListener listener) {
        if (!chillerDetailFragment.hasUserProfile()) {
            chillerDetailFragment.showCreateProfileDialog();
        } else {
            if (!chillerDetailFragment.isUserWithVerifiedProfile()) {
                chillerDetailFragment.showAlertProfileNotVerified();
            } else {
                if(listener != null) {
                    // When the screen was opened from a chat, going back returns to that chat
                    // instead of stacking a second one. Otherwise the detail is hidden and a new
                    // chat for currentChiller is pushed.
                    if(chillerDetailFragment.isComesFromChat()) {
                        listener.performBackPressed();
                    }else{
                        listener.hideFragment(chillerDetailFragment);
                        ChatFragment chatFragment = ChatFragment.newInstance(currentChiller);
                        listener.addFragmentAnimated(chatFragment);
                    }
                }
            }
        }
    }

    public void openGallery(BaseFragment.OnFragmentInteractionListener listener) {
        if (listener != null) {
            // The chiller comes from the fragment's getCurrentChiller, not from this presenter's
            // field.
            listener.addFragmentAnimated(ChillerGalleryFragment.newInstance(NO_EDITABLE_GALLERY, chillerDetailFragment.getCurrentChiller()));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        BaseFragment.OnFragmentInteractionListener listener = chillerDetailFragment.mListener;
        // Dispatches by view id; ids not listed are ignored.
        if (id == R.id.bottom_layout_appear_chat) {
            openChillerChat(listener);
        } else if(id == R.id.gallery_container_button) {
            openGallery(listener);
        }else if(id == R.id.chiller_action_comments){
            commentsAction();
        }
    }

    public void commentsAction(){
        chillerDetailFragment.mListener.addFragmentAnimated(ValorationTextFragment.newInstance(currentChiller));
    }

    /**
     * These three hooks are empty in the base presenter, and the editable subclass overrides all
     * of them.
     */
    @Override
    public void addMenuActionClick(View menuActionProfile) {

    }

    @Override
    public void onMessageEvent(VXEventResponse vxEventResponse) {

    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {

    }

}
