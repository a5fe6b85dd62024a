package com.syteto.Database.model;

/**
 * A tbl_theme row: name, package, catalog app id, like and favourite status ("1"/"0") and the like
 * count as an int. position can be set but not read through this class.
 */
public class ContactRecord {
	int position;
	String name;
	String packageName;
	String appId;
	String likeStatus;
	String favouriteStatus;
	int likeCount;
	public String getName() {
		return name;
	}
	public void setPosition(int pos) {
		this.position = pos;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getLikeStatus() {
		return likeStatus;
	}

	public void setLikeStatus(String likeStatus) {
		this.likeStatus = likeStatus;
	}

	public String getFavouriteStatus() {
		return favouriteStatus;
	}

	public void setFavouriteStatus(String favouriteStatus) {
		this.favouriteStatus = favouriteStatus;
	}
	public int getLikeCount() {
		return this.likeCount;
	}
}
