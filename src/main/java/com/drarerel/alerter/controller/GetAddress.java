package com.drarerel.alerter.controller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.drarerel.alerter.AlertTab;

import java.util.List;
import java.util.Locale;

/*
 * <p/> The GetAddress class is an asynchronous task in the
 * android framework for obtaining the address of a location; control will
 * return to onPostExecute() when the task returns;
 */
public class GetAddress extends AsyncTask<Location, Void, String[]> {

	private double latitude;
	private double longitude;
	private Context context;
	/**
	 * Holds the most recently started lookup. A cancelled task never reaches onPostExecute, so
	 * only the newest location reports back.
	 */
	private static AsyncTask<Location, Void, String[]> task;

	public GetAddress(Context context, double latitude, double longitude) {
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Returns false when an earlier lookup was still pending and got cancelled.
	 */
	public static boolean getAddressIfPossible(Context context, double latitude, double longitude) {
		boolean result = true;
		if (task != null) {
			task.cancel(true);
			result = false;
		}
		task = new GetAddress(context, latitude, longitude);
		task.executeOnExecutor(THREAD_POOL_EXECUTOR);
		return result;
	}

	protected String[] doInBackground(Location... locations) {
		Geocoder myLocation = new Geocoder(context, Locale.getDefault());
		List<Address> myLocationDetails;
		try {
			// Asks for at most one match.
			myLocationDetails = myLocation.getFromLocation(latitude, longitude, 1);
			if (myLocationDetails != null) {
				if (myLocationDetails.size() > 0) {
					Address addressInfo = myLocationDetails.get(0);
					// getMaxAddressLineIndex() is -1 when there are no address lines
					String address = addressInfo.getMaxAddressLineIndex() >= 0 ? addressInfo.getAddressLine(0) : "";
					// Locality and country name may be null.
					return new String[] { address, addressInfo.getLocality(), addressInfo.getCountryName() };
				}
			}
			// No match gives an empty address, which leaves the label hidden.
			return new String[] { "", null, null };
		} catch (Exception e) {
		}
		// A geocoder error yields null, which triggers a retry.
		return null;
	}

	@Override
	protected void onPostExecute(String[] address) {
		if (address != null) {
			AlertTab.addressObtained(address);
			task = null;
		} else {
			if (task != null)
				task.cancel(true);
			// Retries the same coordinates immediately after a geocoder error.
			task = new GetAddress(context, latitude, longitude);
			task.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

}
