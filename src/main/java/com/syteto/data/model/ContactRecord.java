package com.syteto.data.model;

/**
 * Keys and phone numbers are not set by any constructor, so both stay null until their setters
 * run.
 */
public class ContactRecord {

    private String phoneNumber;
    private long timestamp;
    private String note;
    private boolean blocked;
    private String address;
    private String nickname;
    private String name;
    private String key;


    public String getName() {
        return name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * Throws NullPointerException when this record's key is null or when obj is null.
     */
    public boolean hasSameKey(ContactRecord obj) {
        return key.equals(obj.key);
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Compares ignoring case and throws if this record has no phone number. A null argument
     * returns false.
     */
    public boolean matchesPhone(String phoneNumber) {
        return this.phoneNumber.equalsIgnoreCase(phoneNumber);
    }

    public String getNote() {
        return note;
    }
}
