// Stand-in for the Facebook Audience Network interstitial (obfuscated name): never loaded, never shown.
package com.facebook.ads;

import android.content.Context;

public class g {

    public g(Context context, String placementId) {
    }

    /** setAdListener */
    public void a(i listener) {
    }

    /** loadAd */
    public void a() {
    }

    /** isAdLoaded */
    public boolean b() {
        return false;
    }

    /** show */
    public void c() {
    }
}
