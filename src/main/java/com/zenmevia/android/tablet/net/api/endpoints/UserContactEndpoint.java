/*
 * Static wrappers for two contact lookups that take no arguments: each builds an empty request
 * object and passes the service path, that request and the expected response class to Api.request,
 * returning whatever it yields.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.userContact.UserContactGetA2aMsisdnsRequest;
import com.zenmevia.api.domain.userContact.UserContactGetA2aMsisdnsResponse;
import com.zenmevia.api.domain.userContact.UserContactGetContactsRequest;
import com.zenmevia.api.domain.userContact.UserContactGetContactsResponse;

public class UserContactEndpoint {
    
    public static UserContactGetA2aMsisdnsResponse getA2aMsisdns() {
        return Api.request("/user/contact/msisdns/a2a/get", new UserContactGetA2aMsisdnsRequest(), UserContactGetA2aMsisdnsResponse.class);
    }
    
    public static UserContactGetContactsResponse getContacts() {
        return Api.request("/user/contact/contacts/get", new UserContactGetContactsRequest(), UserContactGetContactsResponse.class);
    }
}
