package com.drarerel.alerter.model;

/**
 * The server's answer to a login or setup request: whether it succeeded, the account's role and a
 * message for the user (for a token login, the "email:password" of the account).
 */
public class LoginMessage
{
    private boolean status;
    private String role;
    private String message;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
