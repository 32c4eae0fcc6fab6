/*
 * Runs a photo feed screen. It loads the list with a background JobGetPhotocall, shows it in a
 * RecyclerView adapter and filters it from the search box. Row taps open likes, comments, the full
 * image or the author, toggle a like, or delete the photo through a bottom sheet. Each background
 * job is built with a sender code, and onMessageEvent(VXEventResponse) uses that same string to
 * route the result back, with code 0 meaning success. Adding a photo runs from ProcessPhoto's
 * picker, through permission events and onActivityResult, to a crop step and finally an upload
 * job. Every click is gated first on the user having a profile and then on a premium subscription.
 */
package com.e510.chill.presenter.photocall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetPhotocall;
import com.e510.chill.manager.jobs.backend.JobLikeUnlikeFotoGallery;
import com.e510.chill.manager.jobs.backend.JobRemoveUsuariosFotos;
import com.e510.chill.manager.jobs.backend.JobUploadGalleryPhoto;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.ProcessPhoto;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.adapter.PhotocallRecyclerListAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.CAImageDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.GalleryPhotoCommentsFragment;
import com.e510.chill.view.fragment.chillers.PhotoLikesFragment;
import com.e510.chill.view.fragment.photocall.PhotocallFragment;
import com.e510.chill.view.protocol.MediaManagerInterface;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the handler for plain view clicks, adapter row clicks carrying a payload, ProcessPhoto
 * media callbacks and bottom sheet rows. The bottom sheet rows are handled in onClick(View,
 * Object) under id_row_bottom_sheet.
 */
public class PhotocallPresenter implements View.OnClickListener, OnClickItem, MediaManagerInterface,
        OnClickItemFromBottomSheetDialog {

    private static final String TAG = LogUtil.makeLogTag(PhotocallPresenter.class);

    protected PhotocallFragment photocallFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PhotocallRecyclerListAdapter photocallRecyclerListAdapter;
    private ProcessPhoto processPhoto;
    private SearchView searchView;
    private MyBottomSheetDialog myBottomSheetDialog;
    /**
     * Set when the more-options sheet opens and read later by doBottomSheetAction. It keeps
     * pointing at the last photo whose menu was opened.
     */
    private UsuarioFotos selectedDeleteUsuarioFotos;
    /**
     * Action code carried by the delete item and matched in doBottomSheetAction.
     */
    protected static final int BOTTOM_SHEET_DELETE_PHOTO = 100;

    /**
     * Returns null until configureMenu has run.
     */
    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Calls init immediately, so the fragment's views must already be inflated.
     */
    public PhotocallPresenter(PhotocallFragment photocallFragment) {
        this.photocallFragment = photocallFragment;
        init();
    }

    // VIEW  METHODS
    private void configureRefreshLayout() {
        swipeRefreshLayout = photocallFragment.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Indicamos qué es lo que queremos hacer en el swipe
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads without the HUD because the refresh spinner is already showing.
                // The spinner is stopped when the GET_PHOTOCALL response arrives.
                getData(false);
            }
        });
    }

    /**
     * The refresh layout and adapter are set up before getData, because the response handler uses
     * both swipeRefreshLayout and photocallRecyclerListAdapter.
     */
    private void init() {
        configureRefreshLayout();
        initRecyclerView();
        processPhoto = new ProcessPhoto(this);
        photocallFragment.getAddPhotoButton().setOnClickListener(this);
        getData(true);
    }

    public void reloadData() {
        getData(true);
    }

    /**
     * Handles GET_CHILLS responses. It hides the HUD, stops the spinner and reports only non-zero
     * codes, then always requests the photo list again with the HUD shown.
     */
    private void manageChillsResponse(VXEventResponse eventResponse) {
        photocallFragment.hideHud();

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (eventResponse.code != 0)
            photocallFragment.processResponse(eventResponse);

        reloadData();
    }

    private void getData(boolean showHud) {
        if (showHud) photocallFragment.showHud();
        // The sender code GET_PHOTOCALL is what onMessageEvent matches to deliver this job's
        // result.
        E510Utils.getJobManager().addJobInBackground(new JobGetPhotocall("GET_PHOTOCALL"));
    }

    public void initRecyclerView() {

        Context context = photocallFragment.getContext();
        // layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        // attaching layout manager to recycler view
        photocallFragment.getRecyclerView().setLayoutManager(mLayoutManager);

        // adapter
        photocallRecyclerListAdapter = new PhotocallRecyclerListAdapter(context);
        photocallFragment.getRecyclerView().setAdapter(photocallRecyclerListAdapter);
        // Registering the presenter here sends every row tap to onClick(View, Object) along with
        // the row's UsuarioFotos.
        photocallRecyclerListAdapter.setOnClickItem(this);
    }

    /**
     * Only the delete action does anything. It queues the removal of selectedDeleteUsuarioFotos by
     * its id and hides the sheet. A successful DELETE_USER_PHOTOS response then refetches the list
     * silently.
     */
    protected void doBottomSheetAction(int action) {

        if (action == BOTTOM_SHEET_DELETE_PHOTO) {
            JobRemoveUsuariosFotos jobRemoveUsuariosFotos = new JobRemoveUsuariosFotos(
                    "DELETE_USER_PHOTOS",
                    String.valueOf(selectedDeleteUsuarioFotos.idUsuariosFoto));
            E510Utils.getJobManager().addJobInBackground(jobRemoveUsuariosFotos);

            if (myBottomSheetDialog != null) myBottomSheetDialog.hide();
        }
    }

    @Override
    public void onClick(View view) {
        int rId = view.getId();
        Chiller chiller = CAStorage.getProfile();

        // The checks run in order: no profile shows the create-profile dialog, then a non-premium
        // chiller sees the subscribe alert, and only then is the add-photo button handled. A null
        // stored profile skips the premium check.
        if (!photocallFragment.hasUserProfile()) photocallFragment.showCreateProfileDialog();
        else if (chiller != null && !chiller.isPremium()) photocallFragment.showAlertSubscribe();
        else if (rId == R.id.addPhotoButton) processPhoto.openBottomSheet();
    }
    

    public void onMessageEvent(EventCode eventCode) {

        // Permission-granted events resume the pick that was waiting: a camera grant opens the
        // camera, and a media-images grant opens the gallery.
        if (EventCode.PERMISSION_CAMERA_GRANTED == eventCode)
            processPhoto.pickImageFromCamera();
        else if (EventCode.PERMISSION_READ_MEDIA_IMAGES_GRANTED == eventCode)
            processPhoto.pickImageSingle();

    }

    /**
     * Copies the like flag and comments from the server's copy into the adapter item with the same
     * idUsuariosFoto, stopping at the first match. If no item matches, the list is unchanged but
     * still redrawn.
     */
    private void setLikeInfoForPhoto(UsuarioFotos usuarioFotos) {
        for (UsuarioFotos usuarioFotos1 : photocallRecyclerListAdapter.getAllItems()) {
            if (usuarioFotos1.idUsuariosFoto == usuarioFotos.idUsuariosFoto) {
                usuarioFotos1.isLike = usuarioFotos.isLike;
                usuarioFotos1.comentarios = usuarioFotos.comentarios;
                break;
            }
        }
        photocallRecyclerListAdapter.notifyDataSetChanged();
    }

    public void configureMenu(Menu menu) {
        // Traemos del xml el menu
        MenuItem menuItemSearch = menu.findItem(R.id.action_search);
        menu.findItem(R.id.filter);
        this.searchView = (SearchView) menuItemSearch.getActionView();
        this.searchView.setMaxWidth(Integer.MAX_VALUE);

        // Tenemos que sobreescribir un evento que salta cada vez que se borra una letra o se escribe una nueva
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters the adapter with the trimmed text. Returning false
                // leaves the SearchView's default handling in place.
                PhotocallPresenter.this.photocallRecyclerListAdapter.applyQueryFilter(newText.trim());
                return false;
            }
        });

    }

    @Override
    public void onClick(View view, Object objectToPass) {
        // Uses the same profile and premium gates as onClick(View), then dispatches on the clicked
        // view's id. The payload is a UsuarioFotos for row views and a BottomSheetItem for sheet
        // rows.
        int rId = view.getId();
        Chiller chiller = CAStorage.getProfile();
        if (!photocallFragment.hasUserProfile()) photocallFragment.showCreateProfileDialog();
        else if (chiller != null && !chiller.isPremium()) photocallFragment.showAlertSubscribe();
        else if (rId == R.id.likeImageView) {
            UsuarioFotos usuarioFotos = (UsuarioFotos) objectToPass;
            // An isLike of 1 means the photo is already liked, so the job is sent to unlike it.
            // Any other value, such as 0, sends like = true.
            boolean like = usuarioFotos.isLike != 1;
            photocallFragment.showHud();
            E510Utils.getJobManager().addJobInBackground(new JobLikeUnlikeFotoGallery("LIKE_UNLIKE_PHOTOS_GALLERY", usuarioFotos, like));

        } else if (rId == R.id.likeRelativeLayout) {
            UsuarioFotos usuarioFotos = (UsuarioFotos) objectToPass;
            PhotoLikesFragment photoLikesFragment = PhotoLikesFragment.newInstance(String.valueOf(usuarioFotos.idUsuariosFoto));
            photocallFragment.mListener.addFragmentAnimated(photoLikesFragment);

        } else if (rId == R.id.commentsRelativeLayout) {
            UsuarioFotos usuarioFotos = (UsuarioFotos) objectToPass;

            GalleryPhotoCommentsFragment galleryPhotoCommentsFragment
                    = GalleryPhotoCommentsFragment.newInstance(usuarioFotos.nick, usuarioFotos.idUsuariosFoto);

            photocallFragment.mListener.addFragmentAnimated(galleryPhotoCommentsFragment);

        } else if (rId == R.id.imageView) {
            UsuarioFotos usuarioFotos = (UsuarioFotos) objectToPass;

            // The full image URL is the gallery base URL from Constants followed by the photo's
            // foto value.
            CAImageDetailFragment caImageDetailFragment =
                    CAImageDetailFragment.newInstance(Constants.getInstance().API_AWS_URL_GALLERY + usuarioFotos.foto);

            photocallFragment.mListener.addFullFragmentAnimated(caImageDetailFragment, FragmentAnimation.ALPHA);

        } else if (rId == R.id.titleTextView) {
            String chillerNick = ((UsuarioFotos) objectToPass).nick;
            ChillerDetailFragment chillerDetailFragment = ChillerDetailFragment.newInstancesWithChillerNick(chillerNick, false);
            photocallFragment.mListener.addFragmentAnimated(chillerDetailFragment);

        } else if (rId == R.id.more_menu) {
            Object object = objectToPass;
            openBottomSheetToChillSelected(getBottomSheetForMoreOptions(), (UsuarioFotos) object);

        } else if (rId == R.id.id_row_bottom_sheet) {
            BottomSheetItem item = (BottomSheetItem) objectToPass;
            doBottomSheetAction(item.getAction());
        }
    }

    /**
     * Builds a single red delete item whose action is BOTTOM_SHEET_DELETE_PHOTO.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetForMoreOptions() {
        Resources res = photocallFragment.getContext().getResources();
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        bottomSheetItems.add(new BottomSheetItem(res.getString(R.string.delete_photo),
                R.color.colorPrimaryRed, BOTTOM_SHEET_DELETE_PHOTO));
        return bottomSheetItems;
    }

    protected void openBottomSheetToChillSelected(ArrayList<BottomSheetItem> bottomSheetItems,
                                                  UsuarioFotos selectedUsuarioFotos) {
        // Remembers the photo so that the later sheet action knows which one to delete.
        this.selectedDeleteUsuarioFotos = selectedUsuarioFotos;


        String fontFilePath = "VAGRounded-Light.otf";
        // A new dialog is created on each open and replaces the stored reference, so the hide in
        // doBottomSheetAction targets the latest one.
        myBottomSheetDialog = MyBottomSheetDialog.getInstance(photocallFragment.getContext(), bottomSheetItems, fontFilePath);
        myBottomSheetDialog.setOnClickItem(this);
        myBottomSheetDialog.show();
    }

    public void onMessageEvent(VXEventResponse eventResponse) {
        // Any exception while handling a response, such as a failed cast of eventResponse.object,
        // is caught and logged rather than thrown to the caller.
        try {
            if (eventResponse != null) {
                if ("GET_CHILLS".equals(eventResponse.senderCode)) {
                    manageChillsResponse(eventResponse);
                } else if ("GET_PHOTOCALL".equals(eventResponse.senderCode)) {
                    photocallFragment.hideHud();

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if (eventResponse.code == 0) {
                        // On success the payload is the full photo list, which replaces the
                        // adapter's items.
                        VXArrayList<UsuarioFotos> usuarioFotos = (VXArrayList<UsuarioFotos>) eventResponse.object;
                        manageVisibilityEmptyList(usuarioFotos);
                        photocallRecyclerListAdapter.setPhotocallItems(usuarioFotos);
                        photocallRecyclerListAdapter.notifyDataSetChanged();

                    } else {
                        photocallFragment.processResponse(eventResponse);
                    }
                } else if (eventResponse.senderCode.equals("UPLOAD_PHOTO")) {
                    photocallFragment.hideHud();

                    // A successful upload shows a validation alert instead of adding the photo to
                    // the list.
                    if (eventResponse.code == 0)
                        photocallFragment.showAlert(photocallFragment.getString(R.string.alert_new_photocall_validation));
                    else {
                        photocallFragment.processResponse(eventResponse);
                    }
                } else if (eventResponse.senderCode.equals("LIKE_UNLIKE_PHOTOS_GALLERY")) {
                    photocallFragment.hideHud();

                    if (eventResponse.code == 0)
                        setLikeInfoForPhoto((UsuarioFotos) eventResponse.object);
                    else
                        photocallFragment.processResponse(eventResponse);

                } else if (eventResponse.senderCode.equals("DELETE_USER_PHOTOS")) {

                    // After a successful delete, the list is refetched without the HUD.
                    if (eventResponse.code == 0)
                        getData(false);
                    else {
                        photocallFragment.hideHud();
                        photocallFragment.processResponse(eventResponse);
                    }
                }
            } else LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
        } catch (Exception ex) {
            LogUtil.logE(TAG, "onMessageEvent: " + Constants.SPACE + ex.getMessage(), ex);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, except crop results, whose error code is also logged.
        // Camera and gallery picks are passed to ProcessPhoto.
        // The crop result comes back here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (resultCode == Activity.RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // 4222: camera capture, 3111: gallery pick
            if (requestCode == 4222)
                processPhoto.resultImagePickerCamera(data);
            else if (requestCode == 3111)
                processPhoto.resultImagePickerDevice(data);
            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                // The crop result is read before resultCode is checked, because the error branch
                // needs it too.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    photocallFragment.showHud();
                    // The upload uses the file path of the cropped image, and its UPLOAD_PHOTO
                    // response is handled in onMessageEvent.
                    JobUploadGalleryPhoto uploadGalleryPhoto = new JobUploadGalleryPhoto("UPLOAD_PHOTO", resultUri.getPath(), 1);
                    E510Utils.getJobManager().addJobInBackground(uploadGalleryPhoto);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    LogUtil.logE(TAG, error.getMessage(), error);
                }
            }
        }
    }

    public void onOptionsItemSelected(MenuItem item) {

        item.getItemId();
    }

    @Override
    public boolean hasCameraPermissions() {
        return VXPermissionManager.hasCameraPermissions(photocallFragment.getActivity());
    }

    @Override
    public boolean hasGalleryPermissions() {
        return VXPermissionManager.hasReadMediaImagesPermissions(getFragment().getActivity());
    }

    @Override
    public void throwRequestCameraPermissions() {
        VXPermissionManager.requestCameraPermission(photocallFragment.getActivity(), 2);

    }

    @Override
    public void throwRequestGalleryPermissions() {
        VXPermissionManager.requestReadMediaImagesPermission(getFragment().getActivity(), 5);

    }

    @Override
    public void onPhotoReturned(File file) {

        // The crop is started for the fragment, so the crop activity's result is delivered to the
        // fragment under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(Uri.fromFile(file))
                .start(photocallFragment.getContext(), photocallFragment);
    }



    /**
     * Videos returned by ProcessPhoto are ignored.
     */
    @Override
    public void onVideoReturned(File file) {

    }

    @Override
    public CABaseFragment getFragment() {
        return photocallFragment;
    }

    /**
     * The empty-list message is visible only when the list has no items; for example, a size of 0
     * shows it and a size of 3 hides it.
     */
    private void manageVisibilityEmptyList(VXArrayList<UsuarioFotos> usuarioFotos) {
        if (usuarioFotos.size() > 0) {
            photocallFragment.getTxtEmptyListMessage().setVisibility(View.GONE);
        } else {
            photocallFragment.getTxtEmptyListMessage().setVisibility(View.VISIBLE);
        }
    }
}
