// Stand-in for the ad network's offer model (exit-screen offers); no ad service fills it.
package com.ads.model;

public class Offer {
    private String appName, description, packageName, iconImage, bannerImage, trackingName;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getTrackingName() {
        return trackingName;
    }
}
