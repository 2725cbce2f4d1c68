package com.zenmevia.api.domain.remoteSms;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /remote/sms/resend}.
 */
public class RemoteSmsResendResponse extends Response {
}
