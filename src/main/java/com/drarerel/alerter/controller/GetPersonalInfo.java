/*
 * Loads the user's profile once, caches it in a static field and hands it to IDTab. A static flag
 * allows one request chain at a time. A null profile, from an exception or a null reply, restarts
 * the task at once. logOut drops the cache so the next run fetches again.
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

/**
 * <p/> The GetPersonalInfo class is an asynchronous task in the android framework for obtaining the user's personal info;
 * control will return to onPostExecute() when the task returns;
 */
public class GetPersonalInfo extends AsyncTask<String, Void, UserDetail> {

	/**
	 * Cache reused by every later task until logOut.
	 */
	private static UserDetail info;
	private static boolean processing = false;

	public static void getPersonalInfoIfPossible() {
		if (!processing) {
			processing = true;
			new GetPersonalInfo().executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	protected UserDetail doInBackground(String... strings) {
		try {
			if (info == null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
				nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
				info = (UserDetail) DrarerelNetworkUtility.postQuery("/rescuee/getProfile", nameValuePairs, true, new UserDetail(), false);
			}
			// With a cached profile this returns without any network call.
			return info;
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(UserDetail result) {
		if (result != null) {
			IDTab.personalInfoObtained(result, false);
			processing = false;
		} else
			new GetPersonalInfo().executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * The processing flag is left untouched.
	 */
	public static void logOut() {
		info = null;
	}

}
