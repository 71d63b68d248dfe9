/*
 * Holds a user's contact, medical and emergency-contact details as a plain bean: a no-argument
 * constructor plus one getter and setter per field, the shape a mapper such as Jackson reads and
 * writes by property name. No setter checks, trims or converts its value, so null, empty or badly
 * formed text is kept exactly as given and handed back unchanged by the matching getter.
 */
package com.drarerel.alerter.model;

/**
 * The user's personal and medical details shown on the Me tab; every field is free text.
 */
public class UserDetail
{
    private String phoneNumber;
    /**
     * Age is text, not a number, so nothing here bounds it or rejects a value such as an empty
     * string; any range check has to happen where it is entered or used.
     */
    private String age;
    private String allergies;
    private String currentDiagnoses;
    private String currentMedications;
    private String pastMedicalHistory;
    /**
     * The three emergency-contact fields are independent of one another: any may be set without
     * the others, so a reader cannot assume that a name implies an email or a mobile number.
     */
    private String emergencyContactFullName;
    private String emergencyContactEmail;
    private String emergencyContactMobileNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public String getCurrentDiagnoses() {
        return currentDiagnoses;
    }

    public void setCurrentDiagnoses(String currentDiagnoses) {
        this.currentDiagnoses = currentDiagnoses;
    }

    public String getCurrentMedications() {
        return currentMedications;
    }

    public void setCurrentMedications(String currentMedications) {
        this.currentMedications = currentMedications;
    }

    public String getPastMedicalHistory() {
        return pastMedicalHistory;
    }

    public void setPastMedicalHistory(String pastMedicalHistory) {
        this.pastMedicalHistory = pastMedicalHistory;
    }

    public String getEmergencyContactFullName() {
        return emergencyContactFullName;
    }

    public void setEmergencyContactFullName(String emergencyContactFullName) {
        this.emergencyContactFullName = emergencyContactFullName;
    }

    public String getEmergencyContactEmail() {
        return emergencyContactEmail;
    }

    public void setEmergencyContactEmail(String emergencyContactEmail) {
        this.emergencyContactEmail = emergencyContactEmail;
    }

    public String getEmergencyContactMobileNumber() {
        return emergencyContactMobileNumber;
    }

    public void setEmergencyContactMobileNumber(String emergencyContactMobileNumber) {
        this.emergencyContactMobileNumber = emergencyContactMobileNumber;
    }
}
