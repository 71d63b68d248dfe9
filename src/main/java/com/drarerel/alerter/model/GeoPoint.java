/*
 * Mutable latitude/longitude pair in degrees, with great-circle distance in metres on a sphere of
 * radius 6371000 m using the haversine formula. Both distance methods go through
 * distanceInRadiansBetween. equals compares exact double values. isValid rejects any point with a
 * zero coordinate, so the default (0, 0) is invalid.
 */
package com.drarerel.alerter.model;

public class GeoPoint
{
    private double latitude = 0.0;
    private double longitude = 0.0;



    public GeoPoint(){}

    public GeoPoint(double latitude, double longitude){

        this.latitude = latitude;
        this.longitude = longitude;

    }

    /**
     * Mean Earth radius in metres; multiplying an angle in radians by it gives metres.
     */
    public static final int EARTH_RADIUS = 6371000;
    public int distanceTo(GeoPoint otherGeoPoint){
        // Rounded to the nearest metre and cast to int; a missing point gives Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, Math.round(this.distanceInRadiansTo(otherGeoPoint) * EARTH_RADIUS));
    }

    public static double distanceBetween(GeoPoint location1,GeoPoint location2){
        // Not rounded. A null point gives Double.MAX_VALUE times the radius, which overflows to
        // positive infinity.
        return distanceInRadiansBetween(location1,location2) * EARTH_RADIUS;
    }
    private double distanceInRadiansTo(GeoPoint otherLocation){
        return distanceInRadiansBetween(this,otherLocation);
    }

    /**
     * angular distance in radians between 2 GeoPoints
     * @param location1 - the first point
     * @param location2 - the second point
     */
    private static double distanceInRadiansBetween(GeoPoint location1, GeoPoint location2){
        if (location1==null || location2 == null)
            return Double.MAX_VALUE;

        double lat1 = Math.toRadians(location1.getLatitude());
        double lat2 = Math.toRadians(location2.getLatitude());
        // Longitudes stay in degrees until their difference is converted.
        double long1 = location1.getLongitude();
        double long2 = location2.getLongitude();
        double dLong = Math.toRadians(long2 - long1);

        double dLat = lat2 - lat1;
        double dLat_half = dLat / 2;
        double dLong_half = dLong / 2;

        // Example: (0,0) to (0,1) gives dLong 0.017453 rad and a = sin²(0.0087266), about
        // 7.615e-5. Then c is about 0.017453, which is about 111195 m.
        double a = Math.sin(dLat_half) * Math.sin(dLat_half)
                + Math.cos(lat1) * Math.cos(lat2)
                * Math.sin(dLong_half) * Math.sin(dLong_half);
        double b = Math.sqrt(1 - a);
        a = Math.sqrt(a);
        // The atan2 form of the haversine stays numerically stable for both tiny and
        // near-antipodal distances.
        double c = 2 * Math.atan2(a, b);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeoPoint geoPoint = (GeoPoint) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Double.compare(geoPoint.latitude, latitude) != 0) return false;
        if (Double.compare(geoPoint.longitude, longitude) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Both +0.0 and -0.0 hash as 0, since -0.0 equals +0.0 under !=.
        temp = latitude != +0.0d ? Double.doubleToLongBits(latitude) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = longitude != +0.0d ? Double.doubleToLongBits(longitude) : 0L;
        // Same 31-multiplier combine as the usual equals/hashCode pattern, so points that are
        // equal share a hash.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public void updateGeoPoint(double latitude, double longitude){

        this.latitude = (latitude);
        this.longitude = (longitude);
        }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isValid()
    {
        // A point on the equator or the prime meridian counts as invalid too.
        return latitude!=0 && longitude !=0;
    }
}
