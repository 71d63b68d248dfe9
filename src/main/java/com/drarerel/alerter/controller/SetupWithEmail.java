/*
 * Registers an account by posting an email, password, first and last name, mobile number and
 * country, then turns the plain-text reply into a LoginMessage for SetupPage. The reply is split
 * on underscores. A first part containing "error" gives role none, anything else gives role
 * alerter, and the part after the first underscore becomes the message. Unlike Setup, the values
 * live in final instance fields, and each retry copies them into a new task. One registration runs
 * at a time, and any exception gives null and another attempt.
 */
package com.drarerel.alerter.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.drarerel.alerter.SetupPage;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.model.LoginMessage;
import com.drarerel.alerter.model.Role;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetupWithEmail extends AsyncTask<String, Void, LoginMessage>{

	private final Context context;
	/**
	 * Held per task and copied into each retry, so a failed attempt resends exactly the values
	 * first given.
	 */
	private final String email,firstName,lastName,password,mobileNumber,country;

	/**
	 * Shared by all instances and cleared only after SetupPage receives a result.
	 */
	private static boolean progressing;

	private SetupWithEmail(Context context, String email, String firstName, String lastName,
			String password, String mobileNumber, String country) {
		this.context = context;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.password = password;
		this.mobileNumber = mobileNumber;
		this.country = country;
	}

	public static void setupIfPossible(Context context, String email, String firstName, String lastName,
									   String password, String mobileNumber, String country){
		if(!progressing){
			progressing = true;
			new SetupWithEmail(context,email,firstName,lastName,password,mobileNumber,country).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override
	protected LoginMessage doInBackground(String... arg0) {

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
			nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
			nameValuePairs.add(new BasicNameValuePair("mobileNumber", mobileNumber));
			nameValuePairs.add(new BasicNameValuePair("country", country));

			LoginMessage loginMessage = new LoginMessage();

			// Unlike the other calls, no model object is passed; the result is cast to String and
			// parsed by hand below.
			String serverResponse = (String)DrarerelNetworkUtility.postQuery("/rescuee/registerWithEmail", nameValuePairs, false,null);

			String[] messageParts = serverResponse.split("_");

			// The match ignores case and can fall anywhere in the first part, so "Error_Email in
			// use" and "serverError_x" both give role none.
			if(messageParts[0].toLowerCase().trim().contains("error")){
				loginMessage.setRole(Role.none.toString());
			}
			else{
				loginMessage.setRole(Role.alerter.toString());
			}

			// Status is false on both success and failure; only the role tells them apart here.
			loginMessage.setStatus(false);

			// A reply with no underscore is shown whole. A null reply throws at split, returns
			// null and causes a retry.
			loginMessage.setMessage(messageParts[messageParts.length > 1 ? 1 : 0]);

			// For "ok_Registered" this holds role alerter and message "Registered". For "a_b_c"
			// the message is only "b", because later parts are dropped.
			return loginMessage;
		}
		catch(Exception e){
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
			new SetupWithEmail(context,email,firstName,lastName,password,mobileNumber,country).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}
}
