package com.syteto.data.model;

import android.graphics.Bitmap;

/**
 * Plain holder of the default screen's photo, name and number; fields are public, so the accessors
 * are optional.
 */
public class ImageData {
    public Bitmap photo;
    public String name, number;

    public String getName() {
        return name;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
