/*
 * Maps each role to the "ROLE_" string that toString returns, and maps those strings back through
 * getEnumValue.
 */
package com.drarerel.alerter.model;

public enum Role
{
    none("ROLE_None"),
    setup("ROLE_Setup"),
    alerter("ROLE_Alerter"),
    responder("ROLE_Responder"),
    organisation("ROLE_Org"),
    admin("ROLE_Admin");

    private final String role;

    Role(String role) {
        this.role = role;
    }

    @Override
    public String toString() {
        return role;
    }

    /**
     * Matching is exact and case-sensitive. Null, unknown text and "ROLE_None" all give none,
     * because "...".equals(null) is false.
     */
    public static Role getEnumValue(String roleName) {
        if ("ROLE_Alerter".equals(roleName))
            return alerter;
        if ("ROLE_Responder".equals(roleName))
            return responder;
        if ("ROLE_Setup".equals(roleName))
            return setup;
        if ("ROLE_Org".equals(roleName))
            return organisation;
        if ("ROLE_Admin".equals(roleName))
            return admin;
        return none;
    }
}
