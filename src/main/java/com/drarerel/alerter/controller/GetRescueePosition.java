/*
 * Fetches the alerter's current record from the server, stores it in the shared AlerterState, then
 * notifies MainPage or StatusPage depending on the static tag. A static flag lets one request
 * chain run at a time. A null result, which any exception produces, starts a new task right away
 * and keeps the flag set.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.MainPage;
import com.drarerel.alerter.StatusPage;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.AlerterState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * <p/> The GetRescueePosition class is an asynchronous task in 
 * the android framework for obtaining the position of the alerter; control will
 * return to onPostExecute() when the task returns;
 */
public class GetRescueePosition extends AsyncTask<String, Void, Alerter> {

	private static boolean progress = false;
	/**
	 * 0, the default, selects MainPage and 1 StatusPage; other values only update AlerterState.
	 */
	private static int tag;

	public static void getRescueePositionIfPossible() {
		if (!progress) {
			progress = true;
			new GetRescueePosition().executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	protected Alerter doInBackground(String... strings) {
		return getPosition();
	}

	@Override
	protected void onPostExecute(Alerter result) {
		if (result != null) {
            // The shared state is updated before either page is told, whatever the tag.
            AlerterState.getAlerterState().setAlerter(result);
            if (tag == 0)
				MainPage.alerterObtained(result);
			else if (tag == 1)
				StatusPage.alerterObtained(result);
			progress = false;
		} else
			new GetRescueePosition().executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	private Alerter getPosition() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<>(2);
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
			return (Alerter) DrarerelNetworkUtility.postQuery("/rescuee/getRescueePosition", nameValuePairs, true, new Alerter());
		} catch (Exception e) {
			// Any exception, a failed cast included, becomes null and so an immediate retry.
			return null;
		}
	}

	/**
	 * Read only in onPostExecute, so a change while a request is in flight decides where that
	 * result goes.
	 */
	public static void setTag(int tag) {
		GetRescueePosition.tag = tag;
	}
}
