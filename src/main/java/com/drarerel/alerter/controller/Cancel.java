/*
 * Sends a cancel request for the signed-in user on the AsyncTask thread pool and keeps resending
 * until one goes through. A static flag stops a second chain from starting while one runs. The
 * flag clears only after a request succeeds.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * <p/> The Cancel class is an asynchronous task in the
 * android framework for cancelling a rescuee; control will return to
 * onPostExecute() when the task returns;
 */
public class Cancel extends AsyncTask<String, Void, Boolean> {

	/**
	 * Shared by all instances, so at most one retry chain starts from cancelIfPossible.
	 */
	private static boolean progressing = false;

	public static void cancelIfPossible() {
		if (!progressing) {
			progressing = true;
			new Cancel().executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	protected Boolean doInBackground(String... strings) {
		return cancelAlert();
	}

	@Override
	protected void onPostExecute(Boolean check) {
		// On failure a new task starts at once with no delay. The flag stays set, so retries go on
		// until a post succeeds.
		if (check.booleanValue())
			progressing = false;
		else
			new Cancel().executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	private Boolean cancelAlert() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<>(2);
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
			DrarerelNetworkUtility.postQuery("/rescuee/cancel", nameValuePairs, false, null);
			// Success means postQuery returned without throwing; its result is ignored.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
