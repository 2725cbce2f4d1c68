package com.zenmevia.api.domain.config;

import com.zenmevia.api.domain.AuthRequest;

/**
 * Request of {@code /config/countries/get}.
 */
public class ConfigGetCountriesRequest extends AuthRequest {
}
