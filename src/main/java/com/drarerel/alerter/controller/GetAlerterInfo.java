/*
 * Loads the alerter's identity string from the server once and hands it, with double quotes
 * stripped, to IDTab. The reply is cached in a static field, so later runs reuse it until logOut
 * clears it. A static flag keeps a single request chain at a time. A null or empty result restarts
 * the task immediately.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.IDTab;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p/> The GetAlerterInfo class is an asynchronous task in the android framework for obtaining the alerter's identity;
 * control will return to onPostExecute() when the task returns;
 */
public class GetAlerterInfo extends AsyncTask<String, Void, String> {

	/**
	 * Cache shared across tasks; null means not yet loaded or cleared by logOut.
	 */
	private static String info;
	private static boolean processing = false;

	public static void getAlerterInfoNow() {
		if (!processing) {
			processing = true;
			new GetAlerterInfo().executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	protected String doInBackground(String... strings) {
		String result = null;
		try {
			if (info == null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
				nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
				info = (String) DrarerelNetworkUtility.postQuery("/common/getIdentity", nameValuePairs, false, null, false);
			}
			// Either the value just fetched or the one cached by an earlier run.
			result = info;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// An empty string counts as failure, like null. Example: a reply of "Ann" in quotes
		// reaches IDTab as Ann.
		if (result != null && result.length() > 0) {
			IDTab.responderInfoObtained(result.replace("\"", ""), false);
			processing = false;
		} else
			new GetAlerterInfo().executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * Clears only the cache and leaves the processing flag as it is.
	 */
	public static void logOut() {
		info = null;
	}

}
