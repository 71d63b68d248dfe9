/*
 * Logs in with an email and password on a background thread by posting them to the login endpoint,
 * then hands the server's reply to EntryPage on the main thread. loginIfPossible lets only one
 * login run at a time through a static flag. The constructor copies the credentials into static
 * fields, which each retry reads again. A failed request gives null, which starts a new task with
 * the same credentials, and the flag is cleared only once a reply arrives.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.EntryPage;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.model.LoginMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DrarerelLogin extends AsyncTask<String, Void, LoginMessage>{

	private static String username;
	private static String password;

	/**
	 * Set before the first task starts and cleared only in onPostExecute on a non-null reply, so
	 * calls made while a login or any of its retries runs are ignored.
	 */
	private static boolean loginInprogress;

	private DrarerelLogin(String username, String password) {
		DrarerelLogin.username = username;
		DrarerelLogin.password = password;
	}

	public static void loginIfPossible(String username, String password){
		if(!loginInprogress){
			loginInprogress = true;
			new DrarerelLogin(username,password).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override

	protected LoginMessage doInBackground(String... arg0) {

		return login();
	}

	@Override
	protected void onPostExecute(LoginMessage result) {

		if(result != null){
			// The false flag marks a password login; the token login passes true in this place.
			EntryPage.loginPerformed(username,password, result,false);
			loginInprogress = false;
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new DrarerelLogin(username,password).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	/**
	 * Returns the result returned by the server.
	 * Returns null if any exception occur.
	 */
	private LoginMessage login(){

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("email", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("responder","false"));

			return (LoginMessage)DrarerelNetworkUtility.postQuery("/common/logIn", nameValuePairs, true,new LoginMessage());
		}
		catch(Exception e){
			// Runs on the background thread for every failed attempt, so each retry that fails
			// requests the notice again.
			EntryPage.showSlowInternetMessage();
			return null;
		}
	}
}
