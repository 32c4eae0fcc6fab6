/*
 * Compresses a video, checks its size and uploads it to the user's gallery, keeping the fragment's
 * HUD in step. onRun shows a compressing HUD on the UI thread, converts the file into a temp mp4
 * in the cache directory, then switches the HUD to loading and rejects files above 20 MB with code
 * -20. Otherwise it sends the video as a multipart part with the public flag and security params,
 * deletes the temp file, and on code 0 raises the photo count and posts the returned
 * "usuarioFoto". Any throwable cancels the job with code -1.
 */
package com.e510.chill.manager.jobs.backend;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.R;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuarioFotos;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.videocompressor.MediaController;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobUploadGalleryVideo extends JobBase {
    /**
     * Used for the UI thread, the HUD listener, the cache directory and string resources; the job
     * needs the fragment still attached to its activity while it runs.
     */
    private BaseFragment baseFragment;
    /**
     * Replaced by the compressed temp file when conversion succeeds, so later steps read whichever
     * file will be uploaded.
     */
    private File file;
    private int publica;

    public JobUploadGalleryVideo(String senderCode, BaseFragment baseFragment, File file, int publica) {
        super(new Params(VXPriority.MID));
        this.baseFragment = baseFragment;
        this.senderCode = senderCode;
        this.file = file;
        this.publica = publica;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // HUD changes must happen on the UI thread, since onRun runs on the job queue's worker
        // thread.
        baseFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseFragment.mListener != null) {
                    baseFragment.mListener.showHud(R.string.compressing);
                }
            }
        });

        Log.e("devlog1", "file ocupa: " + file.length()/1024/1024 + " MB");

        // Taken once here and reused later for the size-error message.
        Context context = baseFragment.getContext();
        File cacheDir = context.getCacheDir();
        String tmpFileName = "video_" + System.currentTimeMillis();
        // The temp file is created before conversion and exists whether or not conversion
        // succeeds; each later path deletes it.
        File tmpFile = File.createTempFile(tmpFileName, ".mp4", cacheDir);

        boolean success = false;
        success = MediaController.getInstance().convertVideo(file.getAbsolutePath(), tmpFile);
        // On failure the original file is kept, so an uncompressed video is still uploaded if it
        // passes the size check.
        if (success) { // Termino la compresión
            file = tmpFile;
        }

        Activity activity = baseFragment.getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseFragment.mListener != null) {
                    baseFragment.mListener.showHud(R.string.loading);
                }
            }
        });
        // Integer division truncates: 22,020,096 bytes gives 21 and is rejected, while 21,900,000
        // bytes gives 20 and is accepted.
        long size = ((file.length() / 1024) / 1024); // File size in MB
        Log.e("devlog2", "file ocupa: " + size + " MB");

        if (size > 20) {
            // The temp file is deleted on this early return too, so rejected uploads leave nothing
            // in the cache.
            tmpFile.delete();
            // -20 marks a too-large video and carries a localized message, unlike the other codes
            // from this job.
            EventBus.getDefault().post(new VXEventResponse(-20, context.getString(R.string.pickerView_video_big), null, senderCode));
            return;
        }

        HashMap<String, RequestBody> params = new HashMap<>();
        addSecurityparamsBody(params);
        params.put("publica", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(publica)));
        RequestBody fileBody = RequestBody.create(MediaType.parse("video/mp4"), file);
        // The part is named "file" with the fixed file name "abc"; only the body's content and mp4
        // type vary.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "abc", fileBody);
        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .uploadGalleryVideo(body, params);

        VXResponse vXResponse;
        // The finally deletes the temp file only after execute has read it, even if the call
        // throws; deleting earlier would remove the body being uploaded when compression
        // succeeded.
        try {
            vXResponse = VXResponse.mapResponse(post.execute());
        } finally {
            tmpFile.delete();
        }

        // Starts blank so the event payload is never null, even on a non-zero code or a missing
        // "usuarioFoto" key.
        UsuarioFotos usuarioFoto = new UsuarioFotos();
        if (vXResponse.code == 0) {
            updateProfileNumberPhotos(1, true);

            JSONObject jObject = new JSONObject(vXResponse.respObj);
            if (jObject.has("usuarioFoto")) {
                JSONObject jobj = jObject.getJSONObject("usuarioFoto");
                usuarioFoto = (UsuarioFotos) new UsuarioFotos().initWithDictionary(jobj);
            }
        }

        EventBus.getDefault().post(new VXEventResponse(vXResponse.code, vXResponse.description, usuarioFoto, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // No retry: a failure in compression or upload goes straight to onCancel with -1.
        return RetryConstraint.CANCEL;
    }
}
