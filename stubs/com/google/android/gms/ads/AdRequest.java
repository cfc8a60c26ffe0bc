// Stand-in for Google Mobile Ads' AdRequest (not the real library): an empty ad request made
// by its Builder; it carries no targeting data.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
