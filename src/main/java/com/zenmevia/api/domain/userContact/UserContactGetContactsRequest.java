package com.zenmevia.api.domain.userContact;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/contact/contacts/get}.
 */
public class UserContactGetContactsRequest extends AuthRequest {
}
