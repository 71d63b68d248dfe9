/*
 * Sends a call for help with a latitude, a longitude and the forMe flag, together with the stored
 * token, credentials and time zone, and saves a valid returned Alerter in the shared AlerterState.
 * callForHelpIfPossible allows one request at a time. The constructor writes the arguments into
 * static fields that the background call and each retry read. A failed request returns null and is
 * retried with the same location until a reply arrives, while a reply marked invalid is dropped
 * but still ends the attempt.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.AlerterState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Help extends AsyncTask<String, Void, Alerter>{

	private static double latitude;
	private static double longitude;
	private static boolean forMe;

	/**
	 * Set when a call starts and cleared only when a reply comes back, valid or not; until then
	 * new calls are ignored, even ones with a newer position.
	 */
	private static boolean progressing;

	private Help(double latitude,double longitude, boolean forMe) {
		Help.latitude = latitude;
		Help.longitude = longitude;
		Help.forMe = forMe;
	}

	public static void callForHelpIfPossible(double latitude,double longitude, boolean forMe){
		if(!progressing){
			progressing = true;
			new Help(latitude,longitude,forMe).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override

	protected Alerter doInBackground(String... arg0) {

		return help();
	}

	@Override
	protected void onPostExecute(Alerter result) {

		if(result != null){
			// If it is of server error then do nothing. Because there is no need to restart.
			if(result.getValid()){
				AlerterState alerterState = AlerterState.getAlerterState();
				alerterState.setAlerter(result);
			}
			// Reached for invalid replies too, so a rejected call frees the flag without starting
			// a retry.
			progressing = false;
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new Help(latitude,longitude,forMe).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	private Alerter help(){

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			// The token is sent with a fixed prefix in front of it, the same form SendToken uses.
			nameValuePairs.add(new BasicNameValuePair("token" , "***"+DrarerelUtils.getToken()));
			nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
			nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("forMe", String.valueOf(forMe)));
			nameValuePairs.add(new BasicNameValuePair("timeZone", DrarerelUtils.getTimeZone()));

			return (Alerter)DrarerelNetworkUtility.postQuery("/rescuee/help", nameValuePairs, true,new Alerter());
		}
		catch(Exception e){
			// Any exception, from the network or otherwise, becomes null and triggers a retry with
			// the same coordinates.
			return null;
		}
	}
}
