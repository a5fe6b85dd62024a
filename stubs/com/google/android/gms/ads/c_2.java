// Stand-in for the Google Mobile Ads request (obfuscated name): carries nothing.
package com.google.android.gms.ads;

public class c_2 {

    /** Builder */
    public static class a {
        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
