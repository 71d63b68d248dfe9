/*
 * Login providers, each with a display string that toString returns. getEnumValue maps a string
 * back by exact, case-sensitive match against facebook, googlePlus and linkedIn. Any other input,
 * including null and "none", gives none.
 */
package com.drarerel.alerter.model;

public enum  LoginProviders
{
    none("none"),
    facebook("Facebook"),
    linkedIn("LinkedIn"),
    googlePlus("GooglePlus");



    private final String provider;

    private LoginProviders(final String s)
    {
        provider = s;
    }

    public String toString()
    {
        return provider;
    }
    public static LoginProviders getEnumValue(String value)
    {

        if (facebook.toString().equals(value))
            return facebook;
        if(googlePlus.toString().equals(value))
            return googlePlus;
        if(linkedIn.toString().equals(value))
            return linkedIn;
        return none;

    }
}
