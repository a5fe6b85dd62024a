package com.syteto.data.model;

/**
 * A contact group as GroupFragment lists it. Fields are public and accountType has only a setter,
 * so it is read through the field.
 */
public class ThemeItem {
    public String groupId, title, accountType, accountName;
    /**
     * Starts at 0 until setMemberCount is called.
     */
    public int memberCount;

    public String getGroupId() {
        return groupId;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
