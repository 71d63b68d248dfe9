package com.drarerel.alerter.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.defibrillator.DefibrillatorFragmentTab;
import com.drarerel.alerter.model.Defib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers a defibrillator with its opening times and photo, then passes the server reply to the
 * defibrillator tab.
 */
public class SendDefib extends AsyncTask<String, Void, String> {

	private Context context;
	private Defib defib;
	/**
	 * Shared by all instances; true from a successful start until a non-null reply arrives.
	 */
	private static final AtomicBoolean progressing = new AtomicBoolean();

	public SendDefib(Context context,Defib defib) {
		this.context = context;
		this.defib = defib;
	}

	/**
	 * Returns true if a task was started, and false if one is already running, in which case this
	 * defib is not sent.
	 */
	public static boolean sendDefibIfPossible(Context context,Defib defib){
		if (progressing.get() == false) {
			progressing.set(true);
			new SendDefib(context,defib).executeOnExecutor(THREAD_POOL_EXECUTOR, "");
			return true;
		}
		return false;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// A network error becomes null and leads to a retry. Any other exception, such as one from
		// a defib without a location or a missing photo, fails the same way again, so it gives an
		// empty reply, which shows the generic error.
		try{
			return sendDefib();
		}
		catch(IOException e){
			return null;
		}
		catch(Exception e){
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null){
			DefibrillatorFragmentTab.onDataSent(result);
			progressing.set(false);
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new SendDefib(context,defib).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	/**
	 * Returns the result returned by the server.
	 * @throws java.io.IOException
	 */
	private String sendDefib() throws IOException{

		// The initial capacity of 2 only sizes the list; eighteen pairs are added.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
		nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
		nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(defib.getLocation().getLatitude())));
		nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(defib.getLocation().getLongitude())));
		nameValuePairs.add(new BasicNameValuePair("allDays", defib.getAllDays()));
		nameValuePairs.add(new BasicNameValuePair("transportTimes", defib.getTransportTimes()));
		nameValuePairs.add(new BasicNameValuePair("officeHours", defib.getOfficeHours()));
		nameValuePairs.add(new BasicNameValuePair("shoppingHours", defib.getShoppingHours()));
		nameValuePairs.add(new BasicNameValuePair("weekdays", defib.getWeekdays()));
		nameValuePairs.add(new BasicNameValuePair("weekdaysStart", defib.getWeekdaysStart()));
		nameValuePairs.add(new BasicNameValuePair("weekdaysEnd", defib.getWeekdaysEnd()));
		nameValuePairs.add(new BasicNameValuePair("saturdays", defib.getSaturdays()));
		nameValuePairs.add(new BasicNameValuePair("saturdaysStart", defib.getSaturdaysStart()));
		nameValuePairs.add(new BasicNameValuePair("saturdaysEnd", defib.getSaturdaysEnd()));
		nameValuePairs.add(new BasicNameValuePair("sundays", defib.getSundays()));
		nameValuePairs.add(new BasicNameValuePair("sundaysStart", defib.getSundaysStart()));
		nameValuePairs.add(new BasicNameValuePair("sundaysEnd", defib.getSundaysEnd()));
		nameValuePairs.add(new BasicNameValuePair("additionalNote", defib.getAdditionalNote()));

		// The reply is cast to String and passed on unchanged.
		return (String)DrarerelNetworkUtility.uploadImageToServer(nameValuePairs, defib.getImageLocation(),"/common/registerDefib",false,null);
	}
}
