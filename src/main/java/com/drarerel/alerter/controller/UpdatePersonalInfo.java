/*
 * Sends the user's profile and medical details to the server in the background, along with the
 * stored credentials. The server's reply goes to IDTab. A static processing flag lets only one
 * update chain run at a time: updatePersonalInfoIfPossible sets the flag and starts a task. A
 * failed task starts a new one with the same details, and only a successful reply clears the flag.
 * Calls made while a chain is running are dropped, not queued.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.IDTab;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.UserDetail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdatePersonalInfo extends AsyncTask<String, Void, String> {
    private final UserDetail info;
    /**
     * Shared by all instances, it is set before the first task starts and cleared only in
     * onPostExecute after a non-null reply.
     */
    private static boolean processing = false;

    public static void updatePersonalInfoIfPossible(UserDetail info) {
        if (!processing) {
            processing = true;
            new UpdatePersonalInfo(info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Private, so tasks come only from the static entry point or from the retry in onPostExecute.
     */
    private UpdatePersonalInfo(UserDetail info) {
        this.info = info;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The capacity of 2 is only an initial size, and the list grows to eleven pairs.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
            nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));

            nameValuePairs.add(new BasicNameValuePair("phoneNumber", info.getPhoneNumber()));
            // The age is sent as text, so an age of 42 goes out as "42".
            nameValuePairs.add(new BasicNameValuePair("age", String.valueOf(info.getAge())));
            nameValuePairs.add(new BasicNameValuePair("allergies", info.getAllergies()));
            nameValuePairs.add(new BasicNameValuePair("currentDiagnosis", info.getCurrentDiagnoses()));
            nameValuePairs.add(new BasicNameValuePair("currentMedications", info.getCurrentMedications()));
            nameValuePairs.add(new BasicNameValuePair("pastMedicalHistory", info.getPastMedicalHistory()));
            nameValuePairs.add(new BasicNameValuePair("emergencyContactFullName", info.getEmergencyContactFullName()));
            nameValuePairs.add(new BasicNameValuePair("emergencyContactEmail", info.getEmergencyContactEmail()));
            nameValuePairs.add(new BasicNameValuePair("emergencyContactMobileNumber", info.getEmergencyContactMobileNumber()));

            return (String) DrarerelNetworkUtility.postQuery("/rescuee/updateProfile", nameValuePairs, false, null, false);

        } catch (Exception e) {
            // A null result is the failure signal that onPostExecute turns into another attempt.
            return null;
        }
    }

    /**
     * Runs on the UI thread, so the flag is changed and the retry is started from there. The retry
     * reuses the same UserDetail object.
     */
    @Override
    protected void onPostExecute(String feed) {
        if (feed != null) {
            IDTab.dataSent(feed);
            processing = false;
        } else {
            // Retry until the update succeeds
            new UpdatePersonalInfo(info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
