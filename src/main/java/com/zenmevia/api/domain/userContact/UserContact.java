/*
 * Describes one address book contact with a name, number strings, number type strings, group names
 * and an avatar URL.
 */
package com.zenmevia.api.domain.userContact;

/**
 * A contact of the user's address book.
 */
public class UserContact {

    private int contactId;
    private String name;
    /**
     * Strings rather than longs, so formatted numbers fit; stored by reference.
     */
    private String[] msisdns;
    /**
     * A separate array; nothing here ties its length or order to msisdns.
     */
    private String[] msisdnsType;
    /**
     * Group names as strings, not the int ids used by the group requests.
     */
    private String[] contactGroups;
    /**
     * Null unless set; not validated as a URL.
     */
    private String avatarUrl;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getMsisdns() {
        return msisdns;
    }

    public void setMsisdns(String[] msisdns) {
        this.msisdns = msisdns;
    }

    public String[] getMsisdnsType() {
        return msisdnsType;
    }

    public void setMsisdnsType(String[] msisdnsType) {
        this.msisdnsType = msisdnsType;
    }

    public String[] getContactGroups() {
        return contactGroups;
    }

    public void setContactGroups(String[] contactGroups) {
        this.contactGroups = contactGroups;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
