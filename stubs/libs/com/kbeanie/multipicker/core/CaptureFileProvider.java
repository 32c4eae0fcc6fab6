// Part of the kbeanie multipicker stand-in: lets the camera app write a capture into the app's
// folder (getFilesDir()/multipicker). Needs a manifest entry:
// <provider android:name="com.kbeanie.multipicker.core.CaptureFileProvider"
//     android:authorities="<any unique name>" android:exported="false" android:grantUriPermissions="true" />
package com.kbeanie.multipicker.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class CaptureFileProvider extends ContentProvider {
    static final String FOLDER = "multipicker";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File dir = new File(getContext().getFilesDir(), FOLDER);
        dir.mkdirs();
        return ParcelFileDescriptor.open(new File(dir, new File(uri.getPath()).getName()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
