// Stand-in for Google Mobile Ads' InitializationStatus (not the real library): the stand-in ad
// service has no adapters, so the status map is always empty.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
