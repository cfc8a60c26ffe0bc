// Stand-in for Google Mobile Ads' LoadAdError (not the real library): why an ad failed to load.
// The stand-in ad service never fails, so nothing creates one.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    // No underlying cause is ever recorded.
    public Throwable getCause() {
        return null;
    }
}
