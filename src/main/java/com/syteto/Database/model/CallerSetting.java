package com.syteto.Database.model;

/**
 * Per-contact caller-screen setting. The receivers read themeName as the template mode ("Default",
 * "pci" or a theme) and treat usedAndroid "1" as "show nothing". position has a setter but no
 * getter.
 */
public class CallerSetting {
	int position;
	String contactId;
	String photoStatus;
	String themeStatus;
	String themePackage;
	String themeName;
	String usedAndroid;


	public String getContactId() {
		return this.contactId;
	}
	public void setPosition(int pos) {
		this.position = pos;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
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
	public String getUsedAndroid() {
		return this.usedAndroid;
	}
	public void setUsedAndroid(String usedAndroid) {
		this.usedAndroid = usedAndroid;
	}

}
