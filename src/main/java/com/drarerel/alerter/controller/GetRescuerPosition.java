/*
 * Fetches the current position of one responder, named by email, and stores it in the shared
 * AlerterState slot given by index. Each request carries the user's stored email and password plus
 * the responder's email. A reply marked valid fills the slot, an invalid one clears it to null,
 * and a failed request (null) starts an identical task again. There is no in-progress flag, so
 * overlapping calls for the same slot all run, and the last reply to arrive decides what the slot
 * holds.
 */
package com.drarerel.alerter.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.Responder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetRescuerPosition extends AsyncTask<String, Void, Responder>{

	private Context context = null;
	private String responderEmail = "";
	/**
	 * Slot in AlerterState that this task's reply fills or clears; retries keep the same slot.
	 */
	private int index = 0;

	private GetRescuerPosition(Context context,String responderEmail,int index) {
		this.context = context;
		this.responderEmail = responderEmail;
		this.index = index;
	}

	/**
	 * Starts the task if a responder email is given.
	 * When the task fails, it starts the next task itself, so retrying is managed in the task itself not outside it.
	 */
	public static void getRescuerPosition(Context context,String responderEmail,int index){
		// A null email starts nothing, while an empty string is still sent.
		if(responderEmail != null)
			new GetRescuerPosition(context,responderEmail,index).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
	}

	@Override
	protected Responder doInBackground(String... arg0) {

		return getPosition();
	}

	@Override
	protected void onPostExecute(Responder result) {

		if(result != null){

			AlerterState alerterState = AlerterState.getAlerterState();
			if(result.getValid()){
				alerterState.setResponderAt(result,index);
			}
			else{
				// An invalid reply empties the slot, so an earlier position stored there does not
				// stay.
				alerterState.setResponderAt(null,index);
			}
		}
		else{
			new GetRescuerPosition(context,responderEmail,index).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	/**
	 * Returns the position of responder, or null if any exception occurs.
	 */
	private Responder getPosition(){

		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("responderEmail", responderEmail));

			return (Responder)DrarerelNetworkUtility.postQuery("/rescuee/getRescuerPosition", nameValuePairs, true,new Responder());
		}
		catch(Exception e){
			// Any failure, including a reply that cannot be cast to Responder, becomes null and so
			// a retry.
			return null;
		}
	}
}
