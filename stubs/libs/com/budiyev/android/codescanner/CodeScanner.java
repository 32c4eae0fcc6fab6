// Stand-in for budiyev code-scanner's CodeScanner: a camera device, which cannot run here. It
// keeps the preview state the app sets; a code read (decoded(Result), called by the host in place
// of the camera) reaches the decode callback only while the preview runs.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.Result;

public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewing;

    public CodeScanner(Context context, CodeScannerView view) {
        view.setCodeScanner(this);
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    public void startPreview() {
        previewing = true;
    }

    public void releaseResources() {
        previewing = false;
    }

    /** What the camera would do on reading a code; false when no preview is running. */
    public boolean decoded(Result result) {
        if (!previewing || decodeCallback == null) {
            return false;
        }
        decodeCallback.onDecoded(result);
        return true;
    }
}
