package com.drarerel.common.infrastructure.view.streaming;

/**
 * Where a StreamingPage forwarding target is picked from: a contact's phone number, a contact's
 * email, or the organisation's directory.
 */
public enum ColleagueSource {
    ContactsPhonenumber,
    ContactsEmail,
    DrareRelFromStreamingPage
}
