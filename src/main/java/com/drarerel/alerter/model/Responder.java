/*
 * Holds the state of one responder: email, position, the email in alerterEmail, last update time,
 * call and valid flags, and a token. The setters replace fields one at a time, and nothing here
 * checks them. toString turns the whole record into one line separated by " | ".
 */
package com.drarerel.alerter.model;

import java.sql.Timestamp;

public class Responder
{
    public static final int LONG_LIFE_CYCLE = 720;

    private String email = "";
    /**
     * A fresh GeoPoint lets toString read latitude and longitude on an object made with the
     * no-argument constructor.
     */
    private GeoPoint location = new GeoPoint();
    /**
     * This field, lastUpdate and token stay null, and both flags stay false, until a setter runs.
     * Neither constructor sets them.
     */
    private String alerterEmail = null;
    private Timestamp lastUpdate = null;
    private boolean call = false;
    private boolean valid = false;
    private String token = null;

    public Responder()
    {}

    /**
     * The location is stored as given. If it is null, toString throws a NullPointerException when
     * it reads the latitude.
     */
    public Responder(String email, String token, GeoPoint location)
    {
        this.email = email;
        this.token = token;
        this.location = location;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public GeoPoint getLocation()
    {
        return location;
    }

    public void setLocation(GeoPoint location)
    {
        this.location = location;
    }

    public String getAlerterEmail()
    {
        return alerterEmail;
    }

    public void setAlerterEmail(String alerterEmail)
    {
        this.alerterEmail = alerterEmail;
    }

    public void setCall(boolean call)
    {
        this.call = call;
    }

    public boolean getCall()
    {
        return call;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public boolean getValid()
    {
        return valid;
    }

    public void setLastUpdate(Timestamp lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public Timestamp getLastUpdate()
    {
        return lastUpdate;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    @Override
    public String toString()
    {
        // setNanos(0) changes the stored lastUpdate itself, so later getLastUpdate calls see it
        // with whole seconds. While lastUpdate is still null, its default, it shows as null.
        if (lastUpdate != null) lastUpdate.setNanos(0);
        return email + " | " + location.getLatitude() + " | " + location.getLongitude()
                + " | " + alerterEmail + " | " + lastUpdate
                + " | " + call + " | " + valid + " | " + token;
    }
}
