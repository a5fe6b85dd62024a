// Stand-in for the Facebook Audience Network ad type (obfuscated name).
package com.facebook.ads;

public class a_2 {
}
