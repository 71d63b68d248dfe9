/*
 * Fetches nearby map info for a position, stores it in the shared AlerterState and notifies
 * whichever screen the static tag selects. A new request cancels the running one, and a null
 * result starts a replacement with the same position right away. The tag is set apart from the
 * task through setTag and read only when a result arrives.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.AlertTab;
import com.drarerel.alerter.NearbyTab;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.alerter.model.MapInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * <p/> The GetNearbyInfo class is an asynchronous task in the
 * android framework for obtaining the nearby info of alerter; control will
 * return to onPostExecute() when the task returns;
 */
public class GetNearbyInfo extends AsyncTask<String, Void, AlerterState> {

	private GeoPoint position;
	/**
	 * 0, the default, routes results to AlertTab and 1 to NearbyTab; any other value stores the
	 * data but notifies no screen.
	 */
	private static int tag;
	private static AsyncTask<String, Void, AlerterState> task;

	private GetNearbyInfo(GeoPoint position) {
		this.position = position;
	}

	/**
	 * Returns true if no task was pending and false if one was cancelled; a new task starts in
	 * both cases.
	 */
	public static boolean getNearbyInfoIfPossible(GeoPoint position) {
		boolean result = true;
		if (task != null) {
			task.cancel(true);
			result = false;
		}
		task = new GetNearbyInfo(position);
		task.executeOnExecutor(THREAD_POOL_EXECUTOR);
		return result;
	}

	protected AlerterState doInBackground(String... strings) {
		List<MapInfo> nearbyInfo = getInfo();
		// A task cancelled for a newer position leaves the shared state to that one.
		if (nearbyInfo != null && !isCancelled()) {
			AlerterState alerterState = AlerterState.getAlerterState();
			// Writes into the shared singleton on the background thread, before onPostExecute
			// runs.
			alerterState.setNearbyInfo(nearbyInfo);
			return alerterState;
		}
		return null;
	}

	@Override
	protected void onPostExecute(AlerterState alerterState) {
		if (alerterState != null) {
			if (tag == 0)
				AlertTab.infoReady(alerterState);
			else if (tag == 1)
				NearbyTab.infoReady(alerterState);
			// Clearing the reference lets the next call report true.
			task = null;
		} else {
			if (task != null)
				task.cancel(true);
			task = new GetNearbyInfo(position);
			task.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	private List<MapInfo> getInfo() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<>(4);
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(position.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(position.getLongitude())));
			return (List<MapInfo>) DrarerelNetworkUtility.postQuery("/common/getExtendedNearbyInfo", nameValuePairs, true, new MapInfo(), true);
		} catch (Exception e) {
			// Any exception turns into null and so into an immediate retry with the same position.
			return null;
		}
	}

	public static void setTag(int tag) {
		GetNearbyInfo.tag = tag;
	}
}
