package com.zenmevia.api.domain.userContact;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /user/contact/msisdns/a2a/get}.
 */
public class UserContactGetA2aMsisdnsRequest extends AuthRequest {
}
