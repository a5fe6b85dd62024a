/*
 * Describes one selectable shape or theme: the paths of its frame, mask, thumbnail and full image,
 * a display order, an in-memory preview bitmap, and package and like data for installed themes.
 * Every member is a public field or a one-line accessor, so it only holds values and never loads
 * files or validates them.
 */
package com.syteto.data.model;

import android.graphics.Bitmap;

public class ShapeItem {
    /**
     * Paths are plain strings and are not checked to exist. Description and fullPath have setters
     * only, so they are read through the fields.
     */
    public String name, description, framePath, maskPath, thumbPath, fullPath, category;
    /**
     * Reads 0 until setOrder is called, and nothing here keeps orders unique across items.
     */
    public int order;
    /**
     * Held by reference, so the bitmap stays in memory for as long as this item is reachable.
     */
    public Bitmap preview;

    public String getName() {
        return name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getOrder() {
        return order;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Set for installed theme packages: the package, the catalog's theme id, the like status
     * ("1" liked) and the like count as tbl_theme stores them.
     */
    public String packageName, themeId, likeStatus;
    /**
     * Unlike the string likeStatus, the count is an int, and it reads 0 until setLikeCount is
     * called.
     */
    public int likeCount;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
