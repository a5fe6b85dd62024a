package com.syteto.Database.model;

/**
 * Per-group caller-screen setting. The receivers read themeName as the template mode, and groupType
 * "0", "1" or "2" selects which stored picture file is used. position has no getter.
 */
public class GroupSetting {
	int position;
	String groupId;
	String photoStatus;
	String themeStatus;
	String themePackage;
	String themeName;
	String groupType;
	public String getGroupId() {
		return this.groupId;
	}
	public void setPosition(int pos) {
		this.position = pos;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getPhotoStatus() {
		return this.photoStatus;
	}
	public void setPhotoStatus(String photoStatus) {
		this.photoStatus = photoStatus;
	}
	public String getThemeStatus() {
		return this.themeStatus;
	}
	public void setThemeStatus(String themeStatus) {
		this.themeStatus = themeStatus;
	}
	public String getThemePackage() {
		return this.themePackage;
	}
	public void setThemePackage(String themePackage) {
		this.themePackage = themePackage;
	}
	public String getThemeName() {
		return this.themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	public String getGroupType() {
		return this.groupType;
	}
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
}
