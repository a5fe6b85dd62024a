// Stand-in for the obfuscated image loader target name (Picasso's Target, handed on by r).
package com.c.a;

import android.graphics.Bitmap;

public interface y {
    /** onBitmapLoaded */
    void a(Bitmap bitmap, r.d from);

    /** onBitmapFailed */
    void a();
}
