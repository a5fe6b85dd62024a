// Stand-in for the Google Mobile Ads listener (obfuscated name); never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** onAdClosed */
    public void c() {
    }
}
