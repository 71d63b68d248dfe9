/*
 * Holds one alert: the sender's email, token and location, when it was registered, up to three
 * responder emails, the responders who rejected it, a running message log and a call number.
 * Responders and rejections are kept as comma-joined strings for storage, with methods to convert
 * both ways. getValid combines the valid flag with a 15-minute age limit counted from
 * registeredTime.
 */
package com.drarerel.alerter.model;

import java.sql.Timestamp;

import org.joda.time.DateTime;

public class Alerter
{
    private String email = "";
    private GeoPoint location = new GeoPoint();
    private Timestamp registeredTime = null;
    private String[] respondersEmail ;
    private String  rejected = "";
    private boolean valid = true;
    private String token = null;
    private String message =null;
    private String callNumber=null;
    /**
     * Minutes an alert stays valid after registeredTime; used by getValid.
     */
    public static final int SHORT_LIFE_CYCLE = 15;

    /**
     * Instance field, not static. It sizes respondersEmail here and the responder array in
     * AlerterState.
     */
    public final int MAX_RESCUERS =3;

    public Alerter() {
        setRegisteredTime(new Timestamp(System.currentTimeMillis()));
        message = "(Testing) MESSAGING STARTED :\n ---------------------------\n";
        // Every slot starts null; respondersEmailForDB skips null slots.
        respondersEmail = new String[MAX_RESCUERS];
        for( int i = 0; i < MAX_RESCUERS; i++ )
            respondersEmail[i] = null;
    }


    public Alerter(String email, String token, GeoPoint location)
    {
        this.email = email;
        this.token = token;
        this.location = location;
        setRegisteredTime(new Timestamp(System.currentTimeMillis()));
        message = "MESSAGING STARTED :\n ---------------------------\n";
        respondersEmail = new String[MAX_RESCUERS];
        for( int i = 0; i < MAX_RESCUERS; i++ )
            respondersEmail[i] = null;



    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;

    }

    public String[] getRespondersEmail() {
        return respondersEmail;
    }

    /**
     * Example: {"a@x", null, "b@x"} gives "a@x,b@x". All null slots give an empty string.
     */
    public String respondersEmailForDB() {
        String emails = "";

        for( int i = 0; i < respondersEmail.length; i++ ) {
            if (respondersEmail[i]!=null) {
                emails += (emails.isEmpty() ? "" : ",") + respondersEmail[i];
            }
        }
        return emails;
    }


    public void setRespondersEmail(String[] respondersEmail)
    {
        this.respondersEmail = respondersEmail;
    }

    public void setRespondersEmailFromDB(String responders)
    {
        // Input of length 0 or 1 is ignored, and the existing slots stay unchanged.
        if (responders.length()>1)
        {
            String[] strings = responders.split(",");
            for( int i = 0; i < strings.length; i++ )
            {
                // Extra entries are dropped: "a,b,c,d" fills three slots and loses "d". Slots past
                // the end of the input keep their old values.
                if (i<MAX_RESCUERS)
                    respondersEmail[i] = strings[i];
            }

        }
    }


    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public boolean getValid()
    {
        // Example: registered 10 minutes ago, the cutoff (15 minutes ago) is earlier, so compareTo
        // is negative and the alert is valid. At 20 minutes ago it is not.
        Timestamp lastValidityTime = new Timestamp(System.currentTimeMillis()-SHORT_LIFE_CYCLE * 60 * 1000);
        return (valid && lastValidityTime.compareTo(registeredTime)<0);
    }

    public void addToRejected(String responderEmail)
    {
        // Each entry ends with a comma, so adding "a@x" then "b@x" gives "a@x,b@x,".
        rejected += responderEmail + ",";
    }
    public boolean beenRejectedBy(String responderEmail)
    {
        // Whole-entry test against the comma-joined list, so "b@x" is not found in "ab@x,".
        return ("," + rejected + ",").contains("," + responderEmail + ",");
    }
    public String getRejected()
    {
        return rejected;
    }

    public void setRejected(String ignoredEmails)
    {
        this.rejected = ignoredEmails;
    }







    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getMessage() {

        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }



    public void appendMessage(String newEntry)
    {
        // The Joda pattern hh is a 12-hour clock hour with no AM/PM marker.
        message += DateTime.now().toString("hh:mm") + " > " + newEntry +"\n";
    }

    public Timestamp getRegisteredTime() {
        return registeredTime;
    }

    public void setRegisteredTime(Timestamp registeredTime) {
        this.registeredTime = registeredTime;
    }

    @Override
    public String toString() {
        // This changes the stored registeredTime, dropping its fractional seconds before printing.
        registeredTime.setNanos(0);

        return email + " | " + location.getLatitude() + " | " + location.getLongitude() + " | " + respondersEmailForDB() + " | " +
                registeredTime.toString() + " | " + rejected + " | " + valid + " | " + token + " | " + message;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }




}
