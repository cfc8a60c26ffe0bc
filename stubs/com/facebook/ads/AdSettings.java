// Stand-in for Facebook Audience Network's AdSettings (not the real library): registering a
// test device does nothing.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
