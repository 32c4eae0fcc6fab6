// Stand-in for kbeanie multipicker's PickerManager: starts the system's pick or capture screen
// from a fragment and brings the result into a file of the app (getFilesDir()/multipicker).
// Camera output goes through CaptureFileProvider, which the manifest must declare.
package com.kbeanie.multipicker.core;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PickerManager {
    protected final Fragment fragment;
    protected int requestId;
    /** The path a capture writes to, kept so a new picker can take the result (reinitialize). */
    protected String capturePath;

    protected PickerManager(Fragment fragment, int requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /** Picked files always go to the app's own folder (see folder()); the code is not used. */
    public void setCacheLocation(int cacheLocation) {
    }

    protected abstract void onError(String message);

    protected Context context() {
        return fragment.requireContext();
    }

    protected File folder() {
        File dir = new File(context().getFilesDir(), CaptureFileProvider.FOLDER);
        dir.mkdirs();
        return dir;
    }

    protected boolean start(Intent intent) {
        try {
            fragment.startActivityForResult(intent, requestId);
            return true;
        } catch (ActivityNotFoundException e) {
            onError("No app can handle " + intent.getAction());
            return false;
        }
    }

    /** Starts a camera capture into a new file of the app; returns its path, or null. */
    protected String startCapture(String action, String extension) {
        File out = new File(folder(), "capture_" + System.currentTimeMillis() + extension);
        String authority;
        try {
            authority = context().getPackageManager().getProviderInfo(
                    new ComponentName(context(), CaptureFileProvider.class), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            onError("The manifest declares no " + CaptureFileProvider.class.getName());
            return null;
        }
        capturePath = out.getAbsolutePath();
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://" + authority + "/" + out.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return start(intent) ? capturePath : null;
    }

    /** The picked or captured file: the capture file when the camera wrote it, else a copy of the returned Uri. */
    protected File received(Intent data, String extension) throws IOException {
        if (capturePath != null && new File(capturePath).length() > 0) {
            return new File(capturePath);
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            throw new IOException("Nothing was picked");
        }
        File copy = new File(folder(), "pick_" + System.currentTimeMillis() + extension);
        try (InputStream in = context().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return copy;
    }
}
