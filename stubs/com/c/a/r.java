// Stand-in for the obfuscated image loader name: hands on to Picasso 2.5.2 (com.squareup.picasso).
package com.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class r {

    /** Picasso.LoadedFrom */
    public enum d {MEMORY, DISK, NETWORK}

    /** Picasso holds targets weakly; these stay reachable until their answer comes. */
    private static final Set<Target> pending = new HashSet<>();

    private final Picasso picasso;

    private r(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.with */
    public static r a(Context context) {
        return new r(Picasso.with(context));
    }

    /** load */
    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** into(Target) */
        public void a(final y target) {
            Target bridge = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pending.remove(this);
                    target.a(bitmap, d.valueOf(from.name()));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    pending.remove(this);
                    target.a();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            pending.add(bridge);
            creator.into(bridge);
        }
    }
}
