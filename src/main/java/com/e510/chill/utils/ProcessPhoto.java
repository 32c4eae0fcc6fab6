/*
 * Lets a fragment get one photo or video from the camera or the gallery through a bottom sheet and
 * the multipicker library, and hands the resulting File to the MediaManagerInterface delegate.
 * openBottomSheet shows the choices, and doBottomSheetAction either asks the delegate for
 * permission, for the two photo actions, or starts a picker. The host must pass each activity
 * result to the matching result method, which builds a picker if none is held and submits the
 * intent. The library then calls onImagesChosen, onVideosChosen or onError. pickerPath holds the
 * camera output path between launch and result, and is then overwritten with the chosen file's
 * path.
 */
package com.e510.chill.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.view.protocol.MediaManagerInterface;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessPhoto implements ImagePickerCallback, VideoPickerCallback {

    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    private VideoPicker videoPicker;
    private CameraVideoPicker videoCamera;
    private String pickerPath;
    private MyBottomSheetDialog myBottomSheetDialog;
    private MediaManagerInterface delegate;

    /**
     * These are the action codes each BottomSheetItem carries, matched in doBottomSheetAction;
     * they must stay distinct.
     */
    private static final int BOTTOM_SHEET_CAMERA = 0;
    private static final int BOTTOM_SHEET_GALLERY = 1;
    private static final int BOTTOM_SHEET_CANCEL = 2;
    private static final int BOTTOM_SHEET_VIDEO = 3;
    private static final int BOTTOM_SHEET_CAMERA_VIDEO = 4;

    private Context context;

    public ProcessPhoto(MediaManagerInterface delegate) {
        // The context comes from the delegate's fragment at construction; Fragment.getContext
        // returns null if that fragment is not attached.
        this.context = delegate.getFragment().getContext();
        this.delegate = delegate;
    }

    public ArrayList<BottomSheetItem> getBottomSheetItems(Context context, boolean includeVideo) {
        Resources resources = context.getResources();
        ArrayList<BottomSheetItem> list = new ArrayList<>();

        // The video entries come first when requested. For example, includeVideo false gives three
        // items: camera, gallery and cancel.
        if (includeVideo)
        {
            list.add(new BottomSheetItem(resources.getString(R.string.choose_video_gallery), R.color.colorPrimaryRed, BOTTOM_SHEET_VIDEO));
            list.add(new BottomSheetItem(resources.getString(R.string.take_video), R.color.colorPrimaryRed, BOTTOM_SHEET_CAMERA_VIDEO));
        }

        list.add(new BottomSheetItem(resources.getString(R.string.camera_photo), R.color.colorPrimaryRed, BOTTOM_SHEET_CAMERA));
        list.add(new BottomSheetItem(resources.getString(R.string.choose_from_gallery), R.color.colorPrimaryRed, BOTTOM_SHEET_GALLERY));
        list.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));

        return list;
    }

    public ArrayList<BottomSheetItem> getBottomSheetItemCamera(Context context) {
        Resources resources = context.getResources();
        ArrayList<BottomSheetItem> list = new ArrayList<>();
        list.add(new BottomSheetItem(resources.getString(R.string.camera_photo), R.color.colorPrimaryRed, BOTTOM_SHEET_CAMERA));
        list.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));

        return list;
    }

    public void doBottomSheetAction(int action) {
        switch (action) {
            case BOTTOM_SHEET_CAMERA:
                verifyCameraPermissionsAndThrowCamera();
                break;
            case BOTTOM_SHEET_GALLERY:
                verifyGalleryPermissionsAndThrowCamera();
                break;
            case BOTTOM_SHEET_CANCEL:
                myBottomSheetDialog.dismiss();
                break;
            case BOTTOM_SHEET_VIDEO:
                pickVideoSingle();
                break;
            case BOTTOM_SHEET_CAMERA_VIDEO:
                pickVideoFromCamera();
                break;
        }
    }

    public void openBottomSheet()
    {
        openBottomSheet(false);
    }

    public void openBottomSheet(boolean includeVideo) {
        // Each call builds a new dialog and replaces the field, so cancel and
        // bottomSheetDialogDismiss act on the latest sheet.
        myBottomSheetDialog = new MyBottomSheetDialog(context, getBottomSheetItems(context, includeVideo), "VAGRounded-Light.otf");
        myBottomSheetDialog.setOnClickItem(new OnClickItemFromBottomSheetDialog() {
            @Override
            public void onClick(View view, Object item) {
                BottomSheetItem bottomSheetItem = (BottomSheetItem) item;
                doBottomSheetAction(bottomSheetItem.getAction());
                // The sheet is dismissed after every action, including when permission was
                // requested rather than a picker started.
                bottomSheetDialogDismiss();
            }
        });
        myBottomSheetDialog.show();
    }

    public void openBottomSheetCamera() {
        myBottomSheetDialog = new MyBottomSheetDialog(context, getBottomSheetItemCamera(context), "VAGRounded-Light.otf");
        myBottomSheetDialog.setOnClickItem(new OnClickItemFromBottomSheetDialog() {
            @Override
            public void onClick(View view, Object item) {
                BottomSheetItem bottomSheetItem = (BottomSheetItem) item;
                doBottomSheetAction(bottomSheetItem.getAction());
                bottomSheetDialogDismiss();
            }
        });
        myBottomSheetDialog.show();
    }

    public void bottomSheetDialogDismiss()
    {
        if (myBottomSheetDialog != null)
        {
            myBottomSheetDialog.dismiss();
        }
    }

    private void verifyCameraPermissionsAndThrowCamera()
    {
        // Without permission the delegate requests it, and no picker starts in this call.
        if (!delegate.hasCameraPermissions() )
        {
            delegate.throwRequestCameraPermissions();
        }
        else
        {
            pickImageFromCamera();
        }
    }

    private void verifyGalleryPermissionsAndThrowCamera()
    {
        if (!delegate.hasGalleryPermissions() )
        {
            delegate.throwRequestGalleryPermissions();
        }
        else
        {
            pickImageSingle();
        }
    }

    public void resultImagePickerCamera(Intent data) {
        // When no camera picker is held, one is built with this object as callback before submit.
        // submit reads the result and calls onImagesChosen or onError.
        if (cameraPicker == null) {
            cameraPicker = new CameraImagePicker(delegate.getFragment());
            cameraPicker.setImagePickerCallback(this);
            // Restore the output path of the pending capture
            cameraPicker.reinitialize(pickerPath);
        }
        cameraPicker.submit(data);
    }

    /**
     * A gallery result carries its image in the intent, so no saved output path is needed here.
     */
    public void resultImagePickerDevice(Intent data) {
        //submit result
        if (imagePicker == null) {
            imagePicker = new ImagePicker(delegate.getFragment());
            imagePicker.setImagePickerCallback(this);
        }
        imagePicker.submit(data);
    }

    public void resultVideoPickerDevice(Intent data)
    {
        if (videoPicker == null) {
            videoPicker = new VideoPicker(delegate.getFragment());
            videoPicker.setVideoPickerCallback(this);
        }
        videoPicker.submit(data);
    }

    public void resultVideoPickerCamera(Intent data)
    {
        if (videoCamera == null) {
            videoCamera = new CameraVideoPicker(delegate.getFragment());
            videoCamera.setVideoPickerCallback(this);
            // Restore the output path of the pending capture
            videoCamera.reinitialize(pickerPath);
        }
        videoCamera.submit(data);
    }

    public void pickImageSingle() {
        imagePicker = new ImagePicker(delegate.getFragment());
        // The picker is set to skip metadata and thumbnails, use quality 80 and cap the size at
        // 1200 by 1200 before onImagesChosen receives the image.
        imagePicker.setRequestId(3111);
        imagePicker.setCacheLocation(400);
        imagePicker.setImagePickerCallback(this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setQuality(80);
        imagePicker.ensureMaxSize(1200, 1200);
        imagePicker.pickImage();
    }

    public void pickVideoSingle()
    {
        // This path asks the delegate for no permission, unlike the two photo actions.
        videoPicker = new VideoPicker(delegate.getFragment());
        videoPicker.setRequestId(5333);
        videoPicker.setCacheLocation(400);
        videoPicker.setVideoPickerCallback(this);
        videoPicker.shouldGenerateMetadata(false);
        videoPicker.setQuality(80);
        videoPicker.pickVideo();
    }

    public void pickVideoFromCamera()
    {
        videoCamera = new CameraVideoPicker(delegate.getFragment());
        videoCamera.setCacheLocation(400);
        videoCamera.setVideoPickerCallback(this);
        videoCamera.shouldGenerateMetadata(false);
        // pickVideo returns the capture's output path; resultVideoPickerCamera uses it when the
        // picker has to be rebuilt.
        pickerPath = videoCamera.pickVideo();
    }

    public void pickImageFromCamera() {
        cameraPicker = new CameraImagePicker(delegate.getFragment());
        cameraPicker.setCacheLocation(400);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.shouldGenerateMetadata(false);
        cameraPicker.shouldGenerateThumbnails(false);
        cameraPicker.setQuality(80);
        cameraPicker.ensureMaxSize(1200, 1200);
        // The returned output path is saved for resultImagePickerCamera, which uses it when it
        // builds a new picker.
        pickerPath = cameraPicker.pickImage();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first image is used; a null or empty list leaves the delegate uncalled.
        if (images != null && images.size() > 0)
        {
            pickerPath = images.get(0).getOriginalPath();
            delegate.onPhotoReturned(new File(pickerPath));
        }
    }

    @Override
    public void onError(String s) {
        // Picker errors are only logged, and the delegate is not told.
        Log.e("ProcessPhoto", "Error: " + s);
    }

    @Override
    public void onVideosChosen(List<ChosenVideo> videos) {
        // As with images, only the first video reaches the delegate, and its path replaces
        // pickerPath.
        if (videos != null && videos.size() > 0) {
            pickerPath = videos.get(0).getOriginalPath();
            delegate.onVideoReturned(new File(pickerPath));
        }
    }
}
