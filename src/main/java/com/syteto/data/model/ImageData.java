package com.syteto.data.model;

import android.graphics.Bitmap;

/**
 * Plain holder for a bitmap with title and subtitle (the default screen's photo, name and number); fields are public, so the accessors are
 * optional.
 */
public class ImageData {
    public Bitmap image;
    public String title, subtitle;

    public String getName() {
        return title;
    }

    public void setPhoto(Bitmap image) {
        this.image = image;
    }

    public void setName(String title) {
        this.title = title;
    }

    public String getNumber() {
        return subtitle;
    }

    public void setNumber(String subtitle) {
        this.subtitle = subtitle;
    }

    public Bitmap getPhoto() {
        return image;
    }
}
