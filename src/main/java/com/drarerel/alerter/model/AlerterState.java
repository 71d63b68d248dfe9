/*
 * Process-wide holder for the current alert, setup info, role, responders and nearby map entries.
 * Every field is static, so all instances share the same data. getAlerterState creates the single
 * instance on first call, together with a fresh Alerter and Role.none. initResponders must run
 * before setResponderAt, getResponderAt or getAllResponders give a usable array.
 */
package com.drarerel.alerter.model;

import java.util.List;

public class AlerterState
{
    private static AlerterState alerterState = null;
    private static Alerter alerter;
    private static ExtendedSetupInfo setupInfo;
    private static Role role;
    private static Responder[] responders;

    private static List<MapInfo> nearbyInfo;



    public static AlerterState getAlerterState()
    {
        if (alerterState == null) {
            alerterState = new AlerterState();
            alerter = new Alerter();
            role = Role.none;
        }

        return alerterState;
    }

    public ExtendedSetupInfo getSetupInfo() {
        return setupInfo;
    }
    public void setSetupInfo( ExtendedSetupInfo info) {
        setupInfo = info;
    }

    public Alerter getAlerter() {
        return alerter;
    }

    public void setAlerter(Alerter a) {
        alerter = a;
    }
    public void initResponders()
    {
        // Sized from the current Alerter's MAX_RESCUERS, so it needs the Alerter set first.
        responders = new Responder[alerter.MAX_RESCUERS];
    }

    public void setResponderAt( Responder rescuer, int index )
    {
        // Only the upper bound is checked. A too-large index is ignored, and a negative index
        // throws ArrayIndexOutOfBoundsException.
        if( index < responders.length )
            responders[index] = rescuer;
    }

    public Responder getResponderAt( int index )
    {
        // A too-large index gives null, the same as an empty slot.
        if( index < responders.length )
            return responders[index];
        else return null;
    }

    public Responder[] getAllResponders() { return responders; }

    public List<MapInfo> getNearbyInfo()
    {
        return nearbyInfo;
    }
    public void setNearbyInfo( List<MapInfo> info)
    {
        nearbyInfo = info;
    }


    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        AlerterState.role = role;
    }
}
