// Stand-in for Google Mobile Ads' LoadAdError: here always "no fill", as there is no ad service.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
