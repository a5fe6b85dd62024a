// Stand-in for the Facebook Audience Network interstitial listener (obfuscated name); never called, as no ad loads.
package com.facebook.ads;

public interface i {
    void e(a_2 ad);

    void d(a_2 ad);

    void c(a_2 ad);

    void b(a_2 ad);

    void a(a_2 ad, b error);

    void a(a_2 ad);
}
