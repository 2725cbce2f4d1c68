/*
 * Fetches the country configuration by sending an empty request to the countries path through
 * Api.request and returning the typed response.
 */
package com.zenmevia.android.tablet.net.api.endpoints;

import com.zenmevia.android.tablet.net.api.Api;
import com.zenmevia.api.domain.config.ConfigGetCountriesRequest;
import com.zenmevia.api.domain.config.ConfigGetCountriesResponse;

public class ConfigEndpoint {
	
	public static ConfigGetCountriesResponse getCountries() {
		ConfigGetCountriesRequest request = new ConfigGetCountriesRequest();
		
		return Api.request("/config/countries/get", request, ConfigGetCountriesResponse.class);
	}

}
