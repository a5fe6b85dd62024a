// Stand-in for the theme catalog library's RemoteTheme model: one theme as the catalog server sends it.
package com.catalog.model;

public class RemoteTheme {
    private final String id, name, packageName, description, iconUrl, bannerUrl, version, likes;

    public RemoteTheme(String id, String name, String packageName, String description, String iconUrl, String bannerUrl, String version, String likes) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.description = description;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.version = version;
        this.likes = likes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getLikes() {
        return likes;
    }
}
