/*
 * Returns the address book as an array of UserContact.
 */
package com.zenmevia.api.domain.userContact;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /user/contact/contacts/get}.
 */
public class UserContactGetContactsResponse extends Response {

    /**
     * Null until set; the array itself is returned, not a copy.
     */
    private UserContact[] contacts;

    public UserContact[] getContacts() {
        return contacts;
    }

    public void setContacts(UserContact[] contacts) {
        this.contacts = contacts;
    }
}
