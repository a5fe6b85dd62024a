// Stand-in for the Facebook Audience Network ad error (obfuscated name).
package com.facebook.ads;

public class b {
}
