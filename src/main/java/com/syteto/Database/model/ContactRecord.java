package com.syteto.Database.model;

/**
 * Same shape as CallerSetting, except that an int status replaces the enabled string. position can
 * be set but not read through this class.
 */
public class ContactRecord {
	int position;
	String name;
	String number;
	String themePackage;
	String themeStyle;
	String imagePath;
	int status;
	public String getName() {
		return name;
	}
	public void setPosition(int pos) {
		this.position = pos;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getThemePackage() {
		return themePackage;
	}

	public void setThemePackage(String pName) {
		this.themePackage = pName;
	}

	public String getThemeStyle() {
		return themeStyle;
	}

	public void setThemeStyle(String themeStyle) {
		this.themeStyle = themeStyle;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getStatus() {
		return this.status;
	}
}
