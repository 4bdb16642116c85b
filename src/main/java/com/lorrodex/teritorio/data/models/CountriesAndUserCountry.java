/*
 * Bundles the Retrofit responses for the country list and for the user's own country so both can
 * be passed on as one value. The caller inspects each response's status and body.
 */
package com.lorrodex.teritorio.data.models;

import java.util.List;

import retrofit2.Response;

public class CountriesAndUserCountry {

    private Response<List<Country>> countriesResponse;

    private Response<Country> userCountryResponse;

    public CountriesAndUserCountry(Response<List<Country>> countriesResponse, Response<Country> userCountryResponse) {
        this.countriesResponse = countriesResponse;
        this.userCountryResponse = userCountryResponse;
    }

    public Response<List<Country>> getCountriesResponse() {
        return countriesResponse;
    }

    public Response<Country> getUserCountryResponse() {
        return userCountryResponse;
    }
}
