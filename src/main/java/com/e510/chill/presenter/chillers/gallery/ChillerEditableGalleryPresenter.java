/*
 * Turns the inherited gallery presenter into an editable gallery for the user's own profile. init
 * hides the no-data and lock views, builds the grid with the adapter flagged as the user's own
 * profile, and shows an add button. Adding media goes through ProcessPhoto, for which this
 * presenter acts as the MediaManagerInterface: it answers permission checks and receives the
 * picked files. Photos are cropped and then uploaded, and videos are uploaded directly, both as
 * background jobs tagged with the fragment's nick. Tapping guest_select toggles a photo in the
 * adapter's selection, and the delete button shows while any photo is selected.
 */
package com.e510.chill.presenter.chillers.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobUploadGalleryPhoto;
import com.e510.chill.manager.jobs.backend.JobUploadGalleryVideo;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.utils.ProcessPhoto;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.adapter.GalleryGridAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.chill.view.protocol.MediaManagerInterface;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ChillerEditableGalleryPresenter extends ChillerGalleryPresenter implements View.OnClickListener, OnClickItem, MediaManagerInterface {

    private static final String TAG = LogUtil.makeLogTag(ChillerEditableGalleryPresenter.class);

    private RecyclerView recyclerView;
    private ProcessPhoto processPhoto;
    /**
     * Passed unchanged to both upload jobs; it stays 0 until setIsPublica is called.
     */
    private int isPublica;

    public ChillerEditableGalleryPresenter(ChillerGalleryFragment chillerGalleryFragment) {
        super(chillerGalleryFragment);

        init();
    }

    private void init() {
        getChillerGalleryFragment().getViewNoData().setVisibility(View.GONE);
        getChillerGalleryFragment().getLockGalleryView().setVisibility(View.GONE);

        recyclerView = getChillerGalleryFragment().getGallery();
        // COLUMNS_NUMBER and the adapter slot used by setAdapter and getAdapter are inherited from
        // ChillerGalleryPresenter.
        recyclerView.setLayoutManager(new GridLayoutManager(getChillerGalleryFragment().getContext(), COLUMNS_NUMBER));
        setAdapter(new GalleryGridAdapter(getChillerGalleryFragment(), getPhotos()));
        getAdapter().setOnClickItemListener(this);
        getAdapter().setMyProfile(true);
        recyclerView.setAdapter(getAdapter());
        // ProcessPhoto receives this presenter, so it can call back the permission methods and
        // onPhotoReturned or onVideoReturned below.
        processPhoto = new ProcessPhoto(this);

        getChillerGalleryFragment().getFabAddPhoto().setVisibility(View.VISIBLE);
        getChillerGalleryFragment().getFabAddPhoto().setOnClickListener(this);

        getData();
    }

    public void setIsPublica(int isPublica) {
        this.isPublica = isPublica;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_layout_appear_chat) {

        } else if (v.getId() == R.id.fabAddPhoto) {
            // The add button reuses the square-click path with no item object.
            doSquareActionClick(v, null);
        }
    }

    @Override
    public void returnToolbarToHeightOfLastFragment() {
        ((MainActivity) getChillerGalleryFragment().getActivity()).getMainActivityPresenter().resizeToolbarSinceDefaultHeight(100);
    }

    private void doSquareActionClick(View view, Object obj) {
        // Only the add button on an own-profile adapter reaches the media picker. A non-premium
        // stored profile gets the subscribe alert instead, while a null stored profile opens the
        // picker. Every other click falls back to the parent's handler.
        if (view.getId() == R.id.fabAddPhoto && getAdapter().isMyProfile()) {
            Chiller chiller = CAStorage.getProfile();

            if (chiller != null && !chiller.isPremium()) {
                getFragment().showAlertSubscribe();
            } else {
                processPhoto.openBottomSheet(true);
            }
        } else {
            super.onClick(view, obj);
        }
    }

    /**
     * Results other than RESULT_OK are ignored, except cropper results, whose errors are logged.
     * Camera and picker results go to ProcessPhoto, which was given this presenter as its
     * MediaManagerInterface.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (requestCode == 4222) { // TAKE PHOTO
                processPhoto.resultImagePickerCamera(data);
            } else if (requestCode == 3111) { // PICK IMAGE
                processPhoto.resultImagePickerDevice(data);
            } else if (requestCode == 5333) { // PICK VIDEO
                processPhoto.resultVideoPickerDevice(data);
            } else if (requestCode == 6444) { // RECORD VIDEO
                processPhoto.resultVideoPickerCamera(data);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // CROPPER
                // This crop was started by onPhotoReturned, so this branch is the second step of
                // the photo flow.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();

                    getChillerGalleryFragment().showHud();
                    // The job's sender code is UPLOAD_PHOTO followed by the fragment's nick; the
                    // cropped file's path is what gets uploaded.
                    JobUploadGalleryPhoto job = new JobUploadGalleryPhoto("UPLOAD_PHOTO" + getChillerGalleryFragment().getNick(), resultUri.getPath(), isPublica);
                    E510Utils.getJobManager().addJobInBackground(job);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    LogUtil.logE(TAG, error.getMessage(), error);
                }
            }
        }
    }

    @Override
    public void onPhotoReturned(File imgFile) {
        // Every returned photo goes to the cropper with the gallery fragment as its result target;
        // the crop result is handled by the CROP_IMAGE_ACTIVITY_REQUEST_CODE branch above.
        CropImage.activity(Uri.fromFile(imgFile)).start(getChillerGalleryFragment().getContext(), getChillerGalleryFragment());
    }

    @Override
    public void onVideoReturned(File videoFile) {
        // Videos skip cropping and are uploaded straight away, tagged UPLOAD_VIDEO followed by the
        // nick.
        getChillerGalleryFragment().showHud();

        JobUploadGalleryVideo job = new JobUploadGalleryVideo("UPLOAD_VIDEO" + getChillerGalleryFragment().getNick(), getChillerGalleryFragment(), videoFile, isPublica);
        E510Utils.getJobManager().addJobInBackground(job);
    }

    @Override
    public boolean hasCameraPermissions() {
        return VXPermissionManager.hasCameraPermissions(getChillerGalleryFragment().getActivity());
    }

    @Override
    public boolean hasGalleryPermissions() {
        return VXPermissionManager.hasReadMediaImagesPermissions(getChillerGalleryFragment().getActivity());
    }

    @Override
    public void throwRequestCameraPermissions() {
        VXPermissionManager.requestCameraPermission(getChillerGalleryFragment().getActivity(), 2);
    }

    @Override
    public void throwRequestGalleryPermissions() {
        VXPermissionManager.requestReadMediaImagesPermission(getChillerGalleryFragment().getActivity(), 5);
    }

    @Override
    public CABaseFragment getFragment() {
        return getChillerGalleryFragment();
    }

    @Override
    public void onClick(View view, Object obj) {
        if (view.getId() == R.id.square) {
            doSquareActionClick(view, obj);
        } else if (view.getId() == R.id.guest_select) {

            // The selection list is created on the first toggle if the adapter has none.
            if (getAdapter().getUserPhotosSelecteds() == null) {
                getAdapter().setUserPhotosSelecteds(new VXArrayList());
            }
            UsuarioFotos usuarioFoto = (UsuarioFotos) obj;
            // Tapping a photo already in the selection removes it, so each tap flips its
            // membership.
            if (!getAdapter().getUserPhotosSelecteds().contains(usuarioFoto)) {
                getAdapter().getUserPhotosSelecteds().add(usuarioFoto);
            } else {
                getAdapter().getUserPhotosSelecteds().remove(obj);
            }

            // The delete button may be null, in which case only the selection is updated;
            // otherwise it is visible only while at least one photo is selected.
            if (getChillerGalleryFragment().getDeleteButton() != null) {
                if (getAdapter().getUserPhotosSelecteds().size() == 0) {
                    getChillerGalleryFragment().getDeleteButton().setVisible(false);
                } else {
                    getChillerGalleryFragment().getDeleteButton().setVisible(true);
                }
            }

            // The adapter's selection list is also handed to the parent presenter.
            setPhotosSelecteds(getAdapter().getUserPhotosSelecteds());
        }
    }

    @Override
    public void onMessageEvent(EventCode eventCode) {
        // A granted camera permission resumes camera capture, and a granted media-images
        // permission opens the single-image picker; other event codes are ignored.
        if (EventCode.PERMISSION_CAMERA_GRANTED == eventCode) {
            processPhoto.pickImageFromCamera();
        } else if (EventCode.PERMISSION_READ_MEDIA_IMAGES_GRANTED == eventCode) {
            processPhoto.pickImageSingle();
        }
    }
}
