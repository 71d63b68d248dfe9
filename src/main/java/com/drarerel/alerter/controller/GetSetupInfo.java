/*
 * Downloads the extended setup information with a GET query that has no parameters, stores it in
 * the given AlerterState and then opens the setup page. getTermsIfPossible starts a task only when
 * none is running and both the context and the state are non-null. A failed request returns null
 * and starts a new task with the same static context and state. The progress flag stays set
 * through these retries, and the page opens only after a reply arrives.
 */
package com.drarerel.alerter.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.drarerel.alerter.EntryPage;
import com.drarerel.alerter.SetupPage;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.ExtendedSetupInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetSetupInfo extends AsyncTask<String, Void, ExtendedSetupInfo>{

	/**
	 * Static, so each retry reuses the context and state from the call that set progressing.
	 */
	private static Context context = null;
	private static AlerterState alerterState = null;

	/**
	 * Cleared only after the setup page has been started, so calls made during a fetch or its
	 * retries are ignored.
	 */
	private static boolean progressing;

	private GetSetupInfo(Context context, AlerterState alerterState) {
		GetSetupInfo.context = context;
		GetSetupInfo.alerterState = alerterState;
	}

	public static void getTermsIfPossible(Context context, AlerterState alerterState){
		if(!progressing && context != null && alerterState != null){
			progressing = true;
			new GetSetupInfo(context,alerterState).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override

	protected ExtendedSetupInfo doInBackground(String... arg0) {

		try{
			return (ExtendedSetupInfo)DrarerelNetworkUtility.getQuery("/common/getExtendedSetupInfo", new ArrayList<NameValuePair>(0), true, new ExtendedSetupInfo());
		}
		catch(Exception e){
			return null;
		}
	}

	@Override
	protected void onPostExecute(ExtendedSetupInfo result) {

		if(result != null){
			EntryPage.hideProgressBar();

			alerterState.setSetupInfo(result);

			Intent setupPageIntent = new Intent(context, SetupPage.class);
			// SINGLE_TOP reuses a setup page already on top, and CLEAR_TOP removes activities
			// above an existing one, so this does not stack a second copy of the page.
			setupPageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(setupPageIntent);

			progressing = false;
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new GetSetupInfo(context,alerterState).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}
}
