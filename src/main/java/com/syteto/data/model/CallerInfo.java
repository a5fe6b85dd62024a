package com.syteto.data.model;

/**
 * Holder of caller details. Phone and address have setters but no getters, and title-like fields
 * have no defaults.
 */
public class CallerInfo {
    /**
     * Every field starts null, so readers must allow for missing values.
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
}
