package com.syteto.data.model;

public class LabelInfo {
    /**
     * Color and icon are plain strings (the PIP screen's blur and shape picture paths). Nothing here parses or validates them, so all fields may
     * be null.
     */
    public String title, subtitle, color, icon;

    public String getName() {
        return title;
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

    public String getBlurPath() {
        return color;
    }

    public void setBlurPath(String color) {
        this.color = color;
    }

    public String getShapePath() {
        return icon;
    }

    public void setShapePath(String icon) {
        this.icon = icon;
    }
}
