/*
 * Runs a user's photo gallery screen. allPhotos holds every loaded photo, and updateList splits it
 * by isPublic into photosPublic and photosPrivate, then copies the selected segment's list into
 * photos and refreshes the adapter. The fragment's two segment selectors change selectedSegment
 * and call updateList. getData and the delete confirmation queue background jobs whose results
 * come back through onMessageEvent, matched by sender codes built from the fragment's nick.
 * updateList does nothing while adapter is null, so setAdapter must be called before any list is
 * shown.
 */
package com.e510.chill.presenter.chillers.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetUsuariosFotos;
import com.e510.chill.manager.jobs.backend.JobRemoveUsuariosFotos;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.adapter.GalleryGridAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.fragment.CAImagesSliderFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

/**
 * Receives taps from the grid items through OnClickItem and also handles the job responses and
 * menu actions that change the gallery.
 */
public class ChillerGalleryPresenter implements OnClickItem {
    private static final String TAG = LogUtil.makeLogTag(ChillerGalleryPresenter.class);

    /**
     * Pixel height added back on top of the default toolbar height by
     * returnToolbarToHeightOfLastFragment, undoing the reset that init performs.
     */
    private static final int ADDED_HEIGHT_TO_TOOLBAR_IN_PX  = 100;

    // valors dels dos segments
    public static int SEGMENT_PUBLIC    = 1;
    public static int SEGMENT_PRIVATE   = 2;

    /**
     * Grid column count, exposed through the static getColumnsNumber.
     */
    protected static int COLUMNS_NUMBER = 3;

    // Variables
    private ChillerGalleryFragment chillerGalleryFragment;
    private GalleryGridAdapter adapter;

    /**
     * List for the selected segment only; it is cleared and refilled in place by updateList and is
     * the list onClick indices and the toggle handler search.
     */
    private ArrayList<UsuarioFotos> photos;
    private ArrayList<UsuarioFotos> photosPublic;
    private ArrayList<UsuarioFotos> photosPrivate;

    /**
     * Every loaded photo, public and private. updateList rebuilds photosPublic, photosPrivate and
     * photos from this list on each call, so changes made only to the derived lists are lost at
     * the next update.
     */
    private ArrayList<UsuarioFotos> allPhotos;

    /**
     * Holds SEGMENT_PUBLIC or SEGMENT_PRIVATE. It picks the list copied into photos, the list the
     * image slider opens on, and the empty-view message.
     */
    private int selectedSegment;

    // Constructor

    public ChillerGalleryPresenter(ChillerGalleryFragment chillerGalleryFragment) {
        // init reads the fragment's views and casts its activity to MainActivity, so the fragment
        // must already have its views and be attached to a MainActivity when this runs.
        this.chillerGalleryFragment = chillerGalleryFragment;
        init();
    }

    // Getters / Setters

    public GalleryGridAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(GalleryGridAdapter adapter) {
        this.adapter = adapter;
    }

    public ArrayList<UsuarioFotos> getPhotos() {
        return photos;
    }

    public ArrayList<UsuarioFotos> getPhotosPrivate() {
        return photosPrivate;
    }

    public ArrayList<UsuarioFotos> getPhotosPublic() {
        return photosPublic;
    }

    /**
     * Replaces the list reference; later updateList calls clear and refill whatever list is held
     * here.
     */
    public void setPhotos(VXArrayList photos) {
        this.photos = photos;
    }

    /**
     * Dereferences the adapter, so this needs setAdapter to have been called first; updateList
     * then redraws with the new selection.
     */
    public void setPhotosSelecteds(ArrayList<UsuarioFotos> photosSelected) {
        getAdapter().setUserPhotosSelecteds(photosSelected);
        updateList();
    }

    public static int getColumnsNumber() {
        return COLUMNS_NUMBER;
    }

    public ChillerGalleryFragment getChillerGalleryFragment() {
        return chillerGalleryFragment;
    }

    // Inicialitzacions

    private void init() {
        // segment de fotos privades seleccionat per defecte
        selectedSegment = SEGMENT_PRIVATE;
        // All four lists start empty, so an updateList before any response shows the empty view.
        allPhotos = new VXArrayList();
        photos = new VXArrayList();
        photosPrivate = new VXArrayList();
        photosPublic = new VXArrayList();

        ((MainActivity)chillerGalleryFragment.getActivity()).getMainActivityPresenter().resizeToolbarToDefaultHeight();

        chillerGalleryFragment.getPrivateTextView().setText(chillerGalleryFragment.getString(R.string.segment_private).toUpperCase());
        chillerGalleryFragment.getPublicTextView().setText(chillerGalleryFragment.getString(R.string.segment_public).toUpperCase());

        // Choosing the private segment shows the add-photo button on editable galleries, and
        // choosing the public one hides it. Each selector recolors both segments and rebuilds the
        // lists.
        chillerGalleryFragment.getPrivateSelectorRelativeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSegment = SEGMENT_PRIVATE;
                selectPrivateView();

                if(chillerGalleryFragment.isEditableGallery())
                    chillerGalleryFragment.setIsVisibleAddPhotoButton(true);

                updateList();
            }
        });

        chillerGalleryFragment.getPublicSelectorRelativeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSegment = SEGMENT_PUBLIC;
                selectPublicView();

                if(chillerGalleryFragment.isEditableGallery())
                    chillerGalleryFragment.setIsVisibleAddPhotoButton(false);

                updateList();
            }
        });

        // Draws the selector to match the default SEGMENT_PRIVATE set above, before any click.
        selectPrivateView();

        photosPrivate = new VXArrayList();
        photosPublic = new VXArrayList();
    }

    /**
     * màetode que selecciona la selecció privada.
     */
    private void selectPrivateView() {
        // Private segment active: white text on the red left drawable, and red text on the white
        // right drawable for the public segment.
        setColorsInSelectorView(
                chillerGalleryFragment.getContext(),
                R.color.white,
                R.color.colorPrimaryRed,
                R.drawable.left_button_red_with_red_stroke,
                R.drawable.right_button_white_with_red_stroke
        );
    }

    /**
     * màetode que selecciona la selecció pública.
     */
    private void selectPublicView() {
        // Public segment active: the colors and drawables from selectPrivateView swapped between
        // the two segments.
        setColorsInSelectorView(
                chillerGalleryFragment.getContext(),
                R.color.colorPrimaryRed,
                R.color.white,
                R.drawable.left_button_white_with_red_stroke,
                R.drawable.right_button_red_with_red_stroke
        );
    }

    /**
     * màetode que assigna els colors al segment.
     * @param context context.
     * @param privateTextColor color del text del segment privat
     * @param publicTextColor  color del text del segment públic.
     * @param privateBackground background del segment privat
     * @param publicBackground background del segment públic
     */
    private void setColorsInSelectorView(Context context, int privateTextColor, int publicTextColor, int privateBackground, int publicBackground) {
        // Color and drawable arguments are resource ids and are resolved against the given context
        // before they are applied.
        chillerGalleryFragment.getPrivateTextView().setTextColor(Utils.getColor(context, privateTextColor));
        chillerGalleryFragment.getPublicTextView().setTextColor(Utils.getColor(context, publicTextColor));

        chillerGalleryFragment.getPrivateSelectorRelativeLayout().setBackground(ImageUtils.getDrawable(context, privateBackground));
        chillerGalleryFragment.getPublicSelectorRelativeLayout().setBackground(ImageUtils.getDrawable(context, publicBackground));
    }

    /**
     * màetode que mostra l'imatge al "carousel".
     * @param xaListener interface listener
     * @param photo usuari foto
     */
    private void openImageViewer(BaseFragment.OnFragmentInteractionListener xaListener, UsuarioFotos photo) {
        // Opens the slider with isMajorPosition false, which gives the ALPHA fade animation.
        openImageViewer(xaListener, photo, false);
    }

    public void returnToolbarToHeightOfLastFragment()
    {
        ((MainActivity)chillerGalleryFragment.getActivity()).getMainActivityPresenter().resizeToolbarSinceDefaultHeight(ADDED_HEIGHT_TO_TOOLBAR_IN_PX);
    }

    /**
     * màetode per obrir el carousel d'imatges.
     * @param xaListener interface listener
     * @param photo usuari fotos
     * @param isMajorPosition si s'obre sense animació
     */
    private void openImageViewer(BaseFragment.OnFragmentInteractionListener xaListener, UsuarioFotos photo, boolean isMajorPosition) {
        // Nothing opens without a listener. The photo's index is found by reference identity in
        // the selected segment's list; if it is not there, noFoto stays 0 and the slider opens on
        // the first photo. For example, a photo at index 4 of photosPrivate opens at position 4.
        if (xaListener != null) {
            ArrayList<UsuarioFotos> myPhotos = null;
            if (selectedSegment == SEGMENT_PUBLIC)
                myPhotos = photosPublic;
            else
                myPhotos = photosPrivate;

            int noFoto = 0;
            for (int i = 0; i < myPhotos.size(); i++) {
                if (myPhotos.get(i) == photo) {
                    noFoto = i;
                    break;
                }
            }

            // isMajorPosition true, used when a referenced photo is auto-opened after loading,
            // uses NONE_WAIT instead of the fade.
            FragmentAnimation animation = isMajorPosition ? FragmentAnimation.NONE_WAIT : FragmentAnimation.ALPHA;
            xaListener.addFullFragment(CAImagesSliderFragment.newInstance(myPhotos, noFoto, chillerGalleryFragment.getChiller()), isMajorPosition, animation);
        }
    }

    // Data

    /**
     * màetode que crida al servidor per obtenir la galleria.
     */
    public void getData() {
        // Skipped when the fragment has no listener. The job's sender code "GET_USER_PHOTOS" plus
        // nick (e.g. nick "abc" gives "GET_USER_PHOTOSabc") must match the check in onMessageEvent
        // for the result to be handled.
        if (chillerGalleryFragment.mListener != null) {
            chillerGalleryFragment.mListener.showHud();
            E510Utils.getJobManager().addJobInBackground(new JobGetUsuariosFotos("GET_USER_PHOTOS" + getChillerGalleryFragment().getNick(), getChillerGalleryFragment().getChiller()));
        }
    }

    /**
     * màetode que actualitza la llista de les fotos.
     */
    public void updateList() {
        // No-op until an adapter is set. Both split lists are rebuilt from allPhotos on every
        // call, so the isPublic flag of each photo alone decides its segment.
        if (adapter != null) {
            VXArrayList photosPrivate = new VXArrayList();
            VXArrayList photosPublic = new VXArrayList();

            for (UsuarioFotos usuariFoto : allPhotos) {
                if (usuariFoto.isPublic())
                    photosPublic.add(usuariFoto);
                else
                    photosPrivate.add(usuariFoto);
            }

            // clear plus addAll keep the same list objects in the fields, so a list already handed
            // to the slider or obtained from a getter is the one that gets refilled.
            this.photosPublic.clear();
            this.photosPublic.addAll(photosPublic);
            this.photosPrivate.clear();
            this.photosPrivate.addAll(photosPrivate);

            // photos takes the same objects as allPhotos, so changing a photo found here also
            // changes it in allPhotos.
            photos.clear();
            photos.addAll(selectedSegment == SEGMENT_PUBLIC ? this.photosPublic : this.photosPrivate);

            adapter.notifyDataSetChanged();

            // Runs after the lists are refilled, because both the empty view and the padding read
            // the new sizes.
            showEmptyView();
            needListPaddingOnBottom();
        }
    }

    /**
     * màetode privat que mostra si no tenim fotos.
     */
    private void showEmptyView() {
        // Shows the grid when the selected segment has at least one photo. Otherwise it shows the
        // empty layout: on the user's own profile the message depends on the segment, and on any
        // other profile it is the generic no_data text.
        if (selectedSegment == SEGMENT_PRIVATE) {
            if (this.photosPrivate != null && this.photosPrivate.size() > 0) {
                getChillerGalleryFragment().getLayoutEmptyView().setVisibility(View.GONE);
                getChillerGalleryFragment().getGallery().setVisibility(View.VISIBLE);
                return;
            }
        }
        if (selectedSegment == SEGMENT_PUBLIC) {
            if (this.photosPublic != null && this.photosPublic.size() > 0) {
                getChillerGalleryFragment().getLayoutEmptyView().setVisibility(View.GONE);
                getChillerGalleryFragment().getGallery().setVisibility(View.VISIBLE);
                return;
            }
        }
        getChillerGalleryFragment().getLayoutEmptyView().setVisibility(View.VISIBLE);
        getChillerGalleryFragment().getGallery().setVisibility(View.GONE);
        if (getAdapter().isMyProfile()) {
            if (selectedSegment == SEGMENT_PRIVATE)
                getChillerGalleryFragment().getTxtNoData().setText(getChillerGalleryFragment().getResources().getString(R.string.message_no_photos));
            else
                getChillerGalleryFragment().getTxtNoData().setText(getChillerGalleryFragment().getResources().getString(R.string.gallery_empty_public));
        } else
            getChillerGalleryFragment().getTxtNoData().setText(getChillerGalleryFragment().getResources().getString(R.string.no_data));
    }

    /**
     * màetode privat que crea certa separació
     */
    private void needListPaddingOnBottom() {
        // A count that is a multiple of 3 fills the last row, and then 80dp of bottom padding is
        // added; any other count resets the padding to 0. For example, 6 photos gives 80dp and 7
        // gives 0. An empty list leaves the padding as it was.
        if (photos != null && photos.size() > 0) {
            if (photos.size() % 3 == 0) {
                int paddingBottom = ScreenUtils.dpToPx(80);
                getChillerGalleryFragment().getGallery().setPadding(0, 0, 0, paddingBottom);
            } else
                getChillerGalleryFragment().getGallery().setPadding(0, 0, 0, 0);
        }
    }

    /**
     * màetode que esborra les fotos seleccionades.
     */
    public void removePhotosFromSelected() {
        // Keeps each photo in allPhotos whose id matches no selected photo, comparing ids by int
        // value. The caller must run updateList afterwards, since only allPhotos is changed here.
        // The adapter must be set.
        ArrayList<UsuarioFotos> photosSelected = getAdapter().getUserPhotosSelecteds();
        ArrayList<UsuarioFotos> aux = new ArrayList<>();

        for (int i = 0; i < allPhotos.size(); i++) {
            UsuarioFotos photo = allPhotos.get(i);
            boolean bOk = true;

            for (UsuarioFotos item : photosSelected) {
                if (item.idUsuariosFoto.intValue() == photo.idUsuariosFoto.intValue()) {
                    bOk = false;
                    break;
                }
            }

            if (bOk) {
                aux.add(photo);
            }
        }

        allPhotos.clear();
        allPhotos.addAll(aux);

        // The selection is reset and the delete button hidden, so a later delete can't send ids
        // that are already gone.
        getAdapter().setUserPhotosSelecteds(new VXArrayList());

        getChillerGalleryFragment().getDeleteButton().setVisible(false);
    }

    // OnClickItem interface

    @Override
    public void onClick(View view, Object data) {
        // Only taps on the square item view open the slider, and their data must be a
        // UsuarioFotos, otherwise the cast throws.
        switch (view.getId()) {
            case R.id.square:
                UsuarioFotos photo = (UsuarioFotos) data;
                openImageViewer(chillerGalleryFragment.mListener, photo);
                break;
        }
    }

    /**
     * màetode que retorna un string amb els ids de les fotos separats per comes.
     * @param userPhotosSelecteds llista de les fotos
     * @return ids separats per comes
     */
    private String getIdsUsuariosFotos(ArrayList<UsuarioFotos> userPhotosSelecteds) {
        // Prefixes each id with a comma, then drops the first character. For example, ids 5 and 9
        // give ",5,9" and then "5,9". An empty list makes substring(1, 0) throw, so this needs at
        // least one photo.
        String res = "";

        for (int i = 0; i < userPhotosSelecteds.size(); i++) {
            res += "," + userPhotosSelecteds.get(i).idUsuariosFoto;
        }

        return res.substring(1, res.length());
    }

    /*
     * màetode que determina les operacions per executar segons el menú seleccionat.
     * @param menuItem menú
     */
    public void doWhenMenuOptionSelect(MenuItem menuItem) {
        // Only the delete item is handled. An empty or null selection shows an alert; otherwise a
        // confirmation dialog appears and only its positive button queues the job.
        if (menuItem.getItemId() == R.id.gallery_action_delete) {
            if (getAdapter().getUserPhotosSelecteds() == null || getAdapter().getUserPhotosSelecteds().size() <= 0)
                getChillerGalleryFragment().showAlert(R.string.no_photos_selecteds);
            else
                getChillerGalleryFragment().showAlert(getChillerGalleryFragment().getString(R.string.info), getChillerGalleryFragment().getString(R.string.are_you_sure_delete_photos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getChillerGalleryFragment().showHud();
                        // The ids are read when the user confirms, and the sender code matches the
                        // DELETE_USER_PHOTOS branch of onMessageEvent.
                        E510Utils.getJobManager().addJobInBackground(new JobRemoveUsuariosFotos("DELETE_USER_PHOTOS" + getChillerGalleryFragment().getNick(), getIdsUsuariosFotos(getAdapter().getUserPhotosSelecteds())));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // No hacemos nada
                    }
                });
        }
    }

    /* ----------- EVENTS ----------- */

    public void onMessageEvent(EventCode event) {
    }

    /**
     * Dispatches on senderCode, each built from the fragment's nick except the toggle code. Any
     * exception, such as a failed cast or id parse, is logged by the catch below and the event is
     * dropped.
     */
    public void onMessageEvent(VXEventResponse response) {
        try {
            if (response.senderCode != null) {
                // The response object is the removed photo id as a string. allPhotos is rebuilt
                // without the photo having that id, then updateList refreshes the segments.
                if (response.senderCode.equals("ADMIN_DELETE_USER_PHOTOS" + getChillerGalleryFragment().getNick())) {      //ADMIN_DELETE_USER_PHOTOS
                    if (response.code == 0) {
                        String idUsuariosFoto = (String) response.object;
                        if (idUsuariosFoto != null) {
                            VXArrayList aux = new VXArrayList();

                            // Eliminamos esa foto de la lista de fotos
                            for (int i = 0; i < allPhotos.size(); i++) {
                                UsuarioFotos photo = allPhotos.get(i);
                                if (photo.idUsuariosFoto.intValue() != Integer.parseInt(idUsuariosFoto)) {
                                    aux.addItem(String.valueOf(photo.idUsuariosFoto), photo);
                                }
                            }

                            allPhotos.clear();
                            allPhotos.addAll(aux);
                            updateList();
                        }
                    }
                } else if (response.senderCode.equals("GET_USER_PHOTOS" + getChillerGalleryFragment().getNick())) { //GET_USER_PHOTOS
                    // When the fragment carries a photo reference that matches a loaded id, the
                    // matching photo's segment is selected and it is later opened without
                    // animation. If several photos match, the last one wins.
                    UsuarioFotos autoOpenPhoto = null;

                    if (response.code == 0) {
                        ArrayList<UsuarioFotos> photos = (VXArrayList) response.object;

                        for (UsuarioFotos uf : photos) {
                            if(chillerGalleryFragment.getPhotoReference() != null && uf.idUsuariosFoto == Integer.parseInt(chillerGalleryFragment.getPhotoReference())) {
                                if (uf.isPublic()) {
                                    selectedSegment = SEGMENT_PUBLIC;
                                    selectPublicView();

                                    if (chillerGalleryFragment.isEditableGallery())
                                        chillerGalleryFragment.setIsVisibleAddPhotoButton(false);
                                } else {
                                    selectedSegment = SEGMENT_PRIVATE;
                                    selectPrivateView();

                                    if (chillerGalleryFragment.isEditableGallery())
                                        chillerGalleryFragment.setIsVisibleAddPhotoButton(true);
                                }

                                autoOpenPhoto = uf;
                            }
                        }

                        // updateList must come before the auto-open so the segment lists already
                        // hold the photo and openImageViewer finds its index.
                        allPhotos.clear();
                        allPhotos.addAll(photos);
                        updateList();

                        getChillerGalleryFragment().hideHud();

                        if(autoOpenPhoto != null)
                            openImageViewer(chillerGalleryFragment.mListener, autoOpenPhoto, true);
                    } else {
                        getChillerGalleryFragment().hideHud();
                        getChillerGalleryFragment().processResponse(response);
                    }

                    // Mostrar por pantalla el texto guardado para la galería
                    if(getChillerGalleryFragment().isEditableGallery() && getChillerGalleryFragment().getPhotoReference() == null) {
                        String textGallery = CAStorage.getTextFotosGaleria();

                        if (textGallery != null) {
                            getChillerGalleryFragment().showAlert(getChillerGalleryFragment().getString(R.string.app_name), textGallery, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //Nothing to do
                                }
                            });
                        }
                    }

                    // Lo ponemos visible
                    if (!chillerGalleryFragment.isVisible())
                        chillerGalleryFragment.mListener.showFragment(chillerGalleryFragment);

                } else if (response.senderCode.equals("UPLOAD_PHOTO" + getChillerGalleryFragment().getNick()) || response.senderCode.equals("UPLOAD_VIDEO" + getChillerGalleryFragment().getNick())) {           //UPLOAD_PHOTO - UPLOAD_VIDEO
                    // An uploaded photo or video is appended to allPhotos, and updateList places
                    // it in a segment by its public flag.
                    getChillerGalleryFragment().hideHud();

                    if (response.code == 0) {
                        UsuarioFotos usuariosFoto = (UsuarioFotos) response.object;

                        allPhotos.add(usuariosFoto);
                        updateList();
                    } else {
                        getChillerGalleryFragment().processResponse(response);
                    }
                } else if (response.senderCode.equals("DELETE_USER_PHOTOS" + getChillerGalleryFragment().getNick())) {          //DELETE_USER_PHOTOS
                    // On success, removePhotosFromSelected only edits allPhotos, so updateList is
                    // needed to refresh the segments and the grid.
                    getChillerGalleryFragment().hideHud();

                    if (response.code == 0) {
                        // Esborrem les fotos que estaven seleccionades
                        removePhotosFromSelected();
                        updateList();
                    } else {
                        getChillerGalleryFragment().processResponse(response);
                    }
                } else if (response.senderCode.equals("TOGGLE_USER_PHOTO_SEGMENT")) {                //TOGGLE_USER_PHOTO_SEGMENT (the slider sends it without a nick)
                    // Only photos in the selected segment's list are searched by id, so a toggled
                    // photo outside it is ignored. After the match the flag flip changes the
                    // shared object in allPhotos, and updateList rebuilds every list from that
                    // flag.
                    if (response.code == 0) {
                        UsuarioFotos usuarioFoto = (UsuarioFotos) response.object;

                        for (int i = 0; i < photos.size(); i++) {
                            UsuarioFotos usuarioFotoPhotos = photos.get(i);
                            if (usuarioFotoPhotos.idUsuariosFoto.intValue() == usuarioFoto.idUsuariosFoto.intValue()) {
                                if (usuarioFotoPhotos.isPublic()) {
                                    photosPublic.remove(usuarioFotoPhotos);
                                    photosPrivate.add(usuarioFotoPhotos);
                                } else {
                                    photosPrivate.remove(usuarioFotoPhotos);
                                    photos.remove(i);

                                    getChillerGalleryFragment().showAlert(getChillerGalleryFragment().getString(R.string.alert_new_photocall_validation));
                                }

                                usuarioFotoPhotos.publica = usuarioFotoPhotos.isPublic() ? 0 : 1; // updateList splits allPhotos by this flag
                                updateList();
                                // Stops the loop, since photos has just been edited and refilled.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failing handler leaves the lists as they were
            // at the point of failure.
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }
}
