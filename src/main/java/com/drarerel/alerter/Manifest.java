/*
 * Holds the app's own map-receive permission name as a string constant.
 */
package com.drarerel.alerter;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.drarerel.alerter.permission.MAPS_RECEIVE";
    }
}
