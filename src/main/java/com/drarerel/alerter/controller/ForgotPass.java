/*
 * Posts the given email to the forgot-password endpoint in the background and passes the server's
 * string reply to EntryPage. A static flag lets only one request chain run at a time. A null
 * reply, which is what any exception produces, starts a fresh task with the same email right away.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.EntryPage;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p/> The ForgotPass class is an asynchronous task in the android framework for obtaining the user forgot password;
 * control will return to onPostExecute() when the task returns;
 */
public class ForgotPass extends AsyncTask<String, Void, String> {

	private final String email;
	/**
	 * Shared by all instances; cleared only after a non-null reply.
	 */
	private static boolean progressing = false;

	public ForgotPass(String user) {
		this.email = user;
	}

	public static void sendPasswordIfPossible(String user) {
		if (!progressing) {
			progressing = true;
			new ForgotPass(user).executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	protected String doInBackground(String... strings) {
		return sendMePassword();
	}

	@Override
	protected void onPostExecute(String result) {
		// Only a non-null result ends the chain; there is no retry limit or delay.
		if (result != null) {
			EntryPage.sentPassword(result);
			progressing = false;
		} else
			new ForgotPass(email).executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	private String sendMePassword() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("email", email));
			// Any exception, a failed cast included, becomes null and so triggers a retry.
			return (String) DrarerelNetworkUtility.postQuery("/common/forgotPassword", nameValuePairs, false, null, false);
		} catch (Exception e) {
			return null;
		}
	}
}
