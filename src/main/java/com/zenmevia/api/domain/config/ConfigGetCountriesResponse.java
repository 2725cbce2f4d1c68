/*
 * Holds the countries as an array that is null until set. The getter hands out the stored array
 * itself, so changes made to it show here.
 */
package com.zenmevia.api.domain.config;

import com.zenmevia.api.domain.Response;

/**
 * Response of {@code /config/countries/get}.
 */
public class ConfigGetCountriesResponse extends Response {

    private ConfigCountry[] countries;

    public ConfigCountry[] getCountries() {
        return countries;
    }

    public void setCountries(ConfigCountry[] countries) {
        this.countries = countries;
    }
}
