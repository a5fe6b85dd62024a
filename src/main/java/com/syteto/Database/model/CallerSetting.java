package com.syteto.Database.model;

/**
 * Per-contact caller-screen setting. The receivers read enabled as the template mode ("Default",
 * "pci" or a theme) and treat imagePath "1" as "show nothing". position has a setter but no
 * getter.
 */
public class CallerSetting {
	int position;
	String name;
	String number;
	String themePackage;
	String themeStyle;
	String enabled;
	String imagePath;


	public String getName() {
		return this.name;
	}
	public void setPosition(int pos) {
		this.position = pos;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return this.number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getThemePackage() {
		return this.themePackage;
	}
	public void setThemePackage(String pName) {
		this.themePackage = pName;
	}
	public String getThemeStyle() {
		return this.themeStyle;
	}
	public void setThemeStyle(String themeStyle) {
		this.themeStyle = themeStyle;
	}
	public String getEnabled() {
		return this.enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getImagePath() {
		return this.imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
