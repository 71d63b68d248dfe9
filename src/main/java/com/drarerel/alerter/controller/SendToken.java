package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers the device token with the server; the result only tells whether the call threw.
 */
public class SendToken extends AsyncTask<String, Void, Boolean>{

	/**
	 * Read once when the task is first started; retries reuse these values even if the stored ones
	 * change.
	 */
	private final String email,password,token;
	private static boolean progressing;

	private SendToken(String email,String password,String token) {
		this.email = email;
		this.password = password;
		this.token = token;
	}

	/**
	 * Sends the token to the server only if there is no other sendToken task running.
	 * Should be called instead of calling sendToken function by itself.
	 * This method will take care that if there is one task running, new one must not get started.
	 * Provided there is good service, there will not be any loss of data sent;
	 * this is because the task calling itself repeatedly until it gets the desired result not doing it outside.
	 */
	public static void sendTokenIfPossible(){
		if(!progressing){
			progressing = true;
			new SendToken(DrarerelUtils.getUsername(),DrarerelUtils.getPassword(),DrarerelUtils.getToken()).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		return sendToken();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// sendToken returns only true or false, never null.
		if(result){
			progressing = false;
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new SendToken(email,password,token).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	/**
	 * Tries to send the token to the server. If any exception occur, no action requires to be performed;
	 * if token is not sent, the task will get called again until it gets sent successfully.
	 */
	private Boolean sendToken(){

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			// The token gets the same "***" prefix as in Help and Simulate.
			nameValuePairs.add(new BasicNameValuePair("token" , "***"+token));

			// The reply is ignored; getting past this call without an exception counts as success.
			DrarerelNetworkUtility.postQuery("/rescuee/regToken", nameValuePairs, false,null);
		}
		catch(Exception e){
			return false;
		}

		return true;
	}
}
