package com.syteto.data.model;

public class LabelInfo {
    /**
     * blurPath and shapePath are plain strings (the PIP screen's blur and shape picture paths).
     * Nothing here parses or validates them, so all fields may be null.
     */
    public String name, number, blurPath, shapePath;

    public String getName() {
        return name;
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

    public String getBlurPath() {
        return blurPath;
    }

    public void setBlurPath(String blurPath) {
        this.blurPath = blurPath;
    }

    public String getShapePath() {
        return shapePath;
    }

    public void setShapePath(String shapePath) {
        this.shapePath = shapePath;
    }
}
