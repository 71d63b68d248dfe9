/*
 * Data holder for one defibrillator submission: its location, availability text for all days,
 * transport times, office hours and shopping hours, weekday, Saturday and Sunday entries each with
 * start and end values, an additional note and an image location. Every text field starts as the
 * literal "empty" except imageLocation, which starts null. toString joins the fields with " | " in
 * a fixed order and leaves out imageLocation.
 */
package com.drarerel.alerter.model;

public class Defib {

    /**
     * A fresh Defib sits at (0, 0). GeoPoint.isValid rejects that, so the location is unusable
     * until setLocation is called.
     */
    private GeoPoint location = new GeoPoint(0, 0);
    /**
     * An unset availability field reads as "empty", not null or blank.
     */
    private String allDays = "empty";
    private String transportTimes = "empty";
    private String officeHours = "empty";
    private String shoppingHours = "empty";

    /**
     * Each day group has a value plus start and end strings; the code does not check their format.
     */
    private String weekdays = "empty";
    private String weekdaysStart = "empty";
    private String weekdaysEnd = "empty";
    private String saturdays = "empty";
    private String saturdaysStart = "empty";
    private String saturdaysEnd = "empty";
    private String sundays = "empty";
    private String sundaysStart = "empty";
    private String sundaysEnd = "empty";
    private String additionalNote = "empty";
    /**
     * Null until set, for example by PickPictureStep.onNext with the picked image's location.
     */
    private String imageLocation = null;

    public String getAllDays() {
        return allDays;
    }

    public void setAllDays(String allDays) {
        this.allDays = allDays;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public String getWeekdaysStart() {
        return weekdaysStart;
    }

    public void setWeekdaysStart(String weekdaysStart) {
        this.weekdaysStart = weekdaysStart;
    }

    public String getWeekdaysEnd() {
        return weekdaysEnd;
    }

    public void setWeekdaysEnd(String weekdaysEnd) {
        this.weekdaysEnd = weekdaysEnd;
    }

    public String getSaturdays() {
        return saturdays;
    }

    public void setSaturdays(String saturdays) {
        this.saturdays = saturdays;
    }

    public String getSaturdaysStart() {
        return saturdaysStart;
    }

    public void setSaturdaysStart(String saturdaysStart) {
        this.saturdaysStart = saturdaysStart;
    }

    public String getSaturdaysEnd() {
        return saturdaysEnd;
    }

    public void setSaturdaysEnd(String saturdaysEnd) {
        this.saturdaysEnd = saturdaysEnd;
    }

    public String getSundays() {
        return sundays;
    }

    public void setSundays(String sundays) {
        this.sundays = sundays;
    }

    public String getSundaysStart() {
        return sundaysStart;
    }

    public void setSundaysStart(String sundaysStart) {
        this.sundaysStart = sundaysStart;
    }

    public String getAdditionalNote() {
        return additionalNote;
    }

    public void setAdditionalNote(String additionalNote) {
        this.additionalNote = additionalNote;
    }

    public String getSundaysEnd() {
        return sundaysEnd;
    }

    public void setSundaysEnd(String sundaysEnd) {
        this.sundaysEnd = sundaysEnd;
    }

    public String getTransportTimes() {
        return transportTimes;
    }

    public void setTransportTimes(String transportTimes) {
        this.transportTimes = transportTimes;
    }

    public String getOfficeHours() {
        return officeHours;
    }

    public void setOfficeHours(String officeHours) {
        this.officeHours = officeHours;
    }

    public String getShoppingHours() {
        return shoppingHours;
    }

    public void setShoppingHours(String shoppingHours) {
        this.shoppingHours = shoppingHours;
    }
    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Keeps the passed reference itself, so later changes to that GeoPoint show here too.
     */
    public void setLocation(GeoPoint location) {
        this.location = location;
    }


    @Override
    public String toString() {

        // Output starts with latitude and longitude, then the availability fields, and ends with
        // the additional note.
        return  location.getLatitude() + " | " + location.getLongitude() + " | " + allDays + " | " + transportTimes + " | " + officeHours + " | "
                + shoppingHours  + " | " + weekdays  + " | " + weekdaysStart  + " | " + weekdaysEnd  + " | "
                + saturdays  + " | " + saturdaysStart  + " | " + saturdaysEnd  + " | " + sundays  + " | "
                + sundaysStart  + " | " + sundaysEnd  + " | " + additionalNote;



    }

    public String getImageLocation() {
        return imageLocation;
    }

    public void setImageLocation(String imageLocation) {
        this.imageLocation = imageLocation;
    }
}
