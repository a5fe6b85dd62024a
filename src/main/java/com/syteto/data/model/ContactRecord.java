/*
 * Holds one contact row for a sectioned list: its ids, name, number, photo id and the section
 * letter shown above it, plus a flag for whether that letter repeats. The two comparison helpers
 * read this record's fields without null checks, so contactId and sectionLetter must be set before
 * either helper is called.
 */
package com.syteto.data.model;

public class ContactRecord {

    private String sectionLetter;
    /**
     * Reads 0 until setPhotoId is called, because long fields default to zero.
     */
    private long photoId;
    private String lookupKey;
    /**
     * Only stored here. Nothing in this class computes it from neighbouring rows.
     */
    private boolean repeatedLetter;
    private String rawContactId;
    private String number;
    private String name;
    /**
     * Compared as an exact string by hasSameContactId, so "12" and "012" count as different
     * contacts.
     */
    private String contactId;


    public String getName() {
        return name;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeatedLetter(boolean repeatedLetter) {
        this.repeatedLetter = repeatedLetter;
    }

    /**
     * Throws NullPointerException when this record's contactId is null or when obj is null.
     */
    public boolean hasSameContactId(ContactRecord obj) {
        return contactId.equals(obj.contactId);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getRawContactId() {
        return rawContactId;
    }

    public void setRawContactId(String rawContactId) {
        this.rawContactId = rawContactId;
    }

    public String getSectionLetter() {
        return sectionLetter;
    }

    public void setSectionLetter(String sectionLetter) {
        this.sectionLetter = sectionLetter;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public boolean isRepeatedLetter() {
        return repeatedLetter;
    }

    /**
     * Compares ignoring case and throws if this record has no section letter. A null argument
     * returns false.
     */
    public boolean matchesSectionLetter(String sectionLetter) {
        return this.sectionLetter.equalsIgnoreCase(sectionLetter);
    }

    public String getLookupKey() {
        return lookupKey;
    }
}
