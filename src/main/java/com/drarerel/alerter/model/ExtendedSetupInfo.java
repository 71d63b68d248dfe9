package com.drarerel.alerter.model;

/**
 * What the setup page needs from the server: the countries as one comma separated list and the
 * terms of use.
 */
public class ExtendedSetupInfo
{
    private String countries;
    private String terms;

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
