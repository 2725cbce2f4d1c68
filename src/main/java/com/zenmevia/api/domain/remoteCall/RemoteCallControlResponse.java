package com.zenmevia.api.domain.remoteCall;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /remote/call/control}.
 */
public class RemoteCallControlResponse extends Response {
}
