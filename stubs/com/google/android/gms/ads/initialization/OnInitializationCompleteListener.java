// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (not the real library):
// told when the stand-in ad service has finished initializing.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
