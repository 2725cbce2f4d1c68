package com.zenmevia.api.domain.sms;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /sms/sponsored/send}.
 */
public class SmsSendSponsoredResponse extends Response {
}
