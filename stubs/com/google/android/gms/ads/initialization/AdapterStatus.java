// Stand-in for Google Mobile Ads' AdapterStatus (not the real library): the status of one ad
// adapter. The stand-in ad service has none, so nothing implements it.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    String getDescription();

    int getLatency();
}
