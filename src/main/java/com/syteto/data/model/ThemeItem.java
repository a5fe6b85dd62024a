package com.syteto.data.model;

/**
 * Fields are public and thumbnailPath has only a setter, so it is read through the field.
 */
public class ThemeItem {
    public String label, folder, thumbnailPath, assetPath;
    /**
     * Starts at 0 until setCount is called.
     */
    public int count;

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getCount() {
        return count;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
