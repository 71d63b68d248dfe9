/*
 * Holds a person's email, image and the two parts of their name.
 */
package com.drarerel.alerter.chat.model;

public class Identity {
    public String email;
    public String image;
    public String firstName;
    public String lastName;

    public String getFullName() {
        // A null part prints as "null", and an empty last name leaves a trailing space.
        return firstName + " " + lastName;
    }
}
