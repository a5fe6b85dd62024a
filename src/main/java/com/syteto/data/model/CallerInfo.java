/*
 * Carries either a caller's contact details or one catalog theme entry in a single bag of public
 * string fields. Each method only reads or writes one field, so nothing links the two groups or
 * checks any value.
 */
package com.syteto.data.model;

public class CallerInfo {
    /**
     * All start null. Address has only a setter, and phone is read back through getNumber, so
     * readers often use the public fields directly.
     */
    public String name, phone, address, company, email, website, note;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * key is the contact id ("" for an unknown caller). The other fields describe a catalog theme
     * that is not installed.
     */
    public String key, packageName, id, description, iconUrl, bannerUrl, version, likes;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the phone field. There is no getPhone, so setPhone and getNumber form the pair for
     * the number.
     */
    public String getNumber() {
        return phone;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The id, iconUrl and version fields have setters but no getters here, so they are read
     * through the public fields.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    // The banner's image name, as the catalog's image service takes it.
    public String getImageName() {
        return bannerUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }
}
