/*
 * Posts a mobile number and a country, with the stored email and password, to the changeRole
 * endpoint and passes the reply to SetupPage on the main thread. setupIfPossible runs one request
 * at a time. The values are kept in static fields, so every retry of a failed request, which
 * returns null, resends the same number and country. The flag is cleared only after SetupPage has
 * received a reply.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.SetupPage;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.LoginMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Setup extends AsyncTask<String, Void, LoginMessage>{

	private static String mobileNumber;
	private static String country;

	/**
	 * While true, any new number or country passed in is dropped and does not replace the one
	 * being sent.
	 */
	private static boolean progressing;

	private Setup(String mobileNumber, String country) {
		Setup.mobileNumber = mobileNumber;
		Setup.country = country;
	}

	public static void setupIfPossible(String mobileNumber, String country){
		if(!progressing){
			progressing = true;
			new Setup(mobileNumber,country).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override

	protected LoginMessage doInBackground(String... arg0) {

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("mobileNumber", mobileNumber));
			nameValuePairs.add(new BasicNameValuePair("country", country));
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));

			return (LoginMessage)DrarerelNetworkUtility.postQuery("/rescuee/changeRole", nameValuePairs, true,new LoginMessage());
		}
		catch(Exception e){
			// Any exception becomes null, and onPostExecute answers that with another attempt,
			// with no limit on attempts.
			return null;
		}
	}

	@Override
	protected void onPostExecute(LoginMessage result) {

		if(result != null){

			SetupPage.setupPerformed(result);
			progressing = false;
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new Setup(mobileNumber,country).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}
}
