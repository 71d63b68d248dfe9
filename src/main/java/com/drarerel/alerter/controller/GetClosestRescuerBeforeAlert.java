/*
 * Asks the server for the rescuer closest to a given position and reports it to AlertTab. Only the
 * latest request is meant to count: starting a new one cancels any running task. The coordinates
 * live in static fields that every instance reads. A null result, which any exception produces,
 * starts a replacement task with the stored coordinates at once.
 */
package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.AlertTab;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.Responder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * <p/> The GetClosestRescuerBeforeAlert class is an asynchronous task in the
 * android framework for obtaining the closest rescuer to the rescuee; control
 * will return to onPostExecute() when the task returns;
 */
public class GetClosestRescuerBeforeAlert extends AsyncTask<String, Void, Responder> {

	/**
	 * Static, so building a new task overwrites the coordinates that a task already running will
	 * send.
	 */
	private static double latitude;
	private static double longitude;
	private static AsyncTask<String, Void, Responder> task;

	private GetClosestRescuerBeforeAlert(double latitude, double longitude) {
		GetClosestRescuerBeforeAlert.latitude = latitude;
		GetClosestRescuerBeforeAlert.longitude = longitude;
	}

	/**
	 * Returns true when no task was pending and false when one was cancelled to make way; either
	 * way a new task starts.
	 */
	public static boolean getClosestRescuerIfPossible(double latitude, double longitude) {
		boolean result = true;
		if (task != null) {
			// cancel(true) interrupts the worker thread, and a cancelled AsyncTask gets
			// onCancelled instead of onPostExecute, so its result is dropped.
			task.cancel(true);
			result = false;
		}
		task = new GetClosestRescuerBeforeAlert(latitude, longitude);
		task.executeOnExecutor(THREAD_POOL_EXECUTOR);
		return result;
	}

	protected Responder doInBackground(String... strings) {
		return getClosest();
	}

	@Override
	protected void onPostExecute(Responder closestRescuer) {
		if (closestRescuer != null) {
			AlertTab.closestObtained(closestRescuer);
			// Clearing the reference lets the next call report true.
			task = null;
		} else {
			if (task != null)
				task.cancel(true);
			task = new GetClosestRescuerBeforeAlert(latitude, longitude);
			task.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	private Responder getClosest() {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
			nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
			return (Responder) DrarerelNetworkUtility.postQuery("/rescuee/getClosest", nameValuePairs, true, new Responder());
		} catch (Exception e) {
			// Any exception, a failed cast included, becomes null and so an immediate retry.
			return null;
		}
	}

}
