// Stand-in for the theme catalog library's Campaign model (promoted apps); the catalog server sends none.
package com.catalog.model;

public class Campaign {
    private String appId, packageName, imageName;

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageName() {
        return imageName;
    }
}
