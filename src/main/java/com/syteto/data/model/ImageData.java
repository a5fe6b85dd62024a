package com.syteto.data.model;

import android.graphics.Bitmap;

/**
 * Plain holder for a bitmap with title and subtitle; fields are public, so the accessors are
 * optional.
 */
public class ImageData {
    public Bitmap image;
    public String title, subtitle;

    public String getTitle() {
        return title;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Bitmap getImage() {
        return image;
    }
}
