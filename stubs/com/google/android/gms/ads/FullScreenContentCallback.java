// Stand-in for Google Mobile Ads' FullScreenContentCallback (not the real library): callbacks
// for a full-screen ad being shown and dismissed; empty unless overridden.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
