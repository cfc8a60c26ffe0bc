// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (not the real library): told
// whether an interstitial ad loaded; both callbacks are empty unless overridden.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
