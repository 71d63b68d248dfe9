/*
 * Logs in with a provider name and a token instead of a password by posting both to the token
 * login endpoint in the background, then passes the reply to EntryPage on the main thread. It uses
 * the same one-at-a-time flag and static fields as the password login. A null result from a failed
 * request starts a fresh task with the same provider and token, and the flag is released only when
 * a reply comes back.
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

public class DrarerelLoginWithToken extends AsyncTask<String, Void, LoginMessage>{

	private static String provider;
	private static String token;

	/**
	 * While true, loginIfPossible does nothing, so a different provider or token given during a
	 * running login or its retries is dropped, not queued.
	 */
	private static boolean loginInprogress;

	private DrarerelLoginWithToken(String provider, String token) {
		DrarerelLoginWithToken.provider = provider;
		DrarerelLoginWithToken.token = token;
	}

	public static void loginIfPossible(String provider, String token){
		if(!loginInprogress){
			loginInprogress = true;
			new DrarerelLoginWithToken(provider,token).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override

	protected LoginMessage doInBackground(String... arg0) {

		return login();
	}

	@Override
	protected void onPostExecute(LoginMessage result) {

		if(result != null){
			// Passes true where the password login passes false, with the provider and token in
			// the places of the email and password.
			EntryPage.loginPerformed(provider,token, result,true);
			loginInprogress = false;
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new DrarerelLoginWithToken(provider,token).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	/**
	 * Returns the result returned by the server.
	 * Returns null if any exception occur.
	 */
	private LoginMessage login(){

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("provider", provider));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("responder","false"));

			return (LoginMessage)DrarerelNetworkUtility.postQuery("/common/logInWithToken", nameValuePairs, true,new LoginMessage());
		}
		catch(Exception e){
			// Called for every failed attempt, retries included, before null is returned.
			EntryPage.showSlowInternetMessage();
			return null;
		}
	}
}
